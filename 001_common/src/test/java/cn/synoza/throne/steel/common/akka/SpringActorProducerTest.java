/*
 * Checks that SpringActorProducer builds each actor from a Spring bean. The test creates two
 * actors from the same Props, sends each "hi" and compares the replies. Each reply carries the
 * identity hash of the instance that answered, so equal replies would mean one shared instance.
 */
package cn.synoza.throne.steel.common.akka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

class SpringActorProducerTest {

    /**
     * Replies to any String with that text plus its own identity hash, so replies from different
     * instances differ.
     */
    public static class EchoActor extends AbstractActor {
        @Override
        public Receive createReceive() {
            return receiveBuilder().match(String.class, s -> getSender().tell(s + " from " + System.identityHashCode(this), getSelf())).build();
        }
    }

    @Configuration
    public static class Config {
        /**
         * Prototype scope makes the context return a new EchoActor on every lookup.
         */
        @Bean
        @Scope("prototype")
        public EchoActor echoActor() {
            return new EchoActor();
        }
    }

    @Test
    void makesAnActorFromASpringBean() throws Exception {
        ActorSystem system = ActorSystem.create("test");
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
            // Props passes the context and the actor class to SpringActorProducer's constructor,
            // and each actorOf call asks the producer for an instance.
            Props props = Props.create(SpringActorProducer.class, context, EchoActor.class);
            ActorRef first = system.actorOf(props);
            ActorRef second = system.actorOf(props);

            String first_reply = ask(first);
            String second_reply = ask(second);

            // split removes the " from <hash>" suffix so the echoed text can be checked.
            assertEquals("hi", first_reply.split(" from ")[0]);
            // each actor is a bean of its own
            assertNotEquals(first_reply, second_reply);
        } finally {
            // terminate sits in finally, so a failed assertion still stops the actor system.
            system.terminate();
        }
    }

    private static String ask(ActorRef actor) throws Exception {
        // Both the ask timeout and the wait on the future are five seconds, so an actor that never
        // answers fails the test instead of hanging it.
        return (String) Patterns.ask(actor, "hi", Duration.ofSeconds(5)).toCompletableFuture().get(5, TimeUnit.SECONDS);
    }
}
