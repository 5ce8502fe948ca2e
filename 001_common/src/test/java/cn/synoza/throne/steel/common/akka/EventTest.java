/*
 * Round-trips an Event through JSON. The test wraps a CreateInstanceCallbackMessage, rebuilds the
 * event with Event.fromJson, and checks that the event, its message and the message's action all
 * survive.
 */
package cn.synoza.throne.steel.common.akka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.synoza.throne.steel.common.event.CreateInstanceCallbackMessage;

import org.junit.jupiter.api.Test;

class EventTest {

    @Test
    void wrapsAndRebuildsAMessage() throws ClassNotFoundException {
        CreateInstanceCallbackMessage message = new CreateInstanceCallbackMessage("region-1", "az-1", "i-1", "198.51.100.7");
        Event<CreateInstanceCallbackMessage> event = new Event<>(message);

        // fromJson returns an Event with a wildcard message type, so the message is cast below to
        // read its action.
        Event<? extends Message> rebuilt = Event.fromJson(event.toJson());

        assertEquals(event, rebuilt);
        assertEquals(message, rebuilt.getMessage());
        // The constructor call is never given an action, so CREATE has to come from the message
        // class itself and survive the JSON.
        assertEquals("CREATE", ((CreateInstanceCallbackMessage) rebuilt.getMessage()).getAction());
    }
}
