/*
 * Lets Akka obtain actors from a Spring ApplicationContext: produce fetches a bean of the given
 * actor class each time Akka asks, and actorClass reports that same class.
 */
package cn.synoza.throne.steel.common.akka;

import akka.actor.Actor;
import akka.actor.IndirectActorProducer;

import org.springframework.context.ApplicationContext;

/**
 * 实现akka actor与spring的对接
 *
 */
public class SpringActorProducer implements IndirectActorProducer {

    private ApplicationContext application_context;
    private Class<? extends Actor> actor_clazz;

    public SpringActorProducer(ApplicationContext applicationContext, Class<? extends Actor> actor_clazz) {
        this.application_context = applicationContext;
        this.actor_clazz = actor_clazz;
    }

    @Override
    public Actor produce() {
        // Whether this returns a new instance or a shared one depends on the bean's scope in the
        // context.
        return application_context.getBean(actor_clazz);
    }

    @Override
    public Class<? extends Actor> actorClass() {
        return actor_clazz;
    }

}
