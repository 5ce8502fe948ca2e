/*
 * Wraps a Message for transport as JSON. The constructor records a random id, the current time,
 * the message's runtime class name and the message serialized to a JSON string, and getMessage
 * reverses this by loading that class by name and parsing body into it. Every conversion uses a
 * new Gson from getGson, which reads only @Expose fields and handles Date values with
 * DateToLongTypeAdapter, so a message's own fields need @Expose to appear in body.
 */
package cn.synoza.throne.steel.common.akka;

import cn.synoza.throne.steel.common.gson.DateToLongTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@EqualsAndHashCode
public class Event<T extends Message> {

    @Expose
    private final String event_uuid;

    @Expose
    private final String clazz_name;

    @Expose
    private final String body;

    @Expose
    @Setter
    private Date time;

    public Event(T t) {
        event_uuid = UUID.randomUUID().toString();
        time = new Date();
        // The runtime class is recorded rather than T, so a subclass is parsed back as that
        // subclass.
        this.clazz_name = t.getClass().getName();
        this.body = getGson().toJson(t);
    }

    public Message getMessage() throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<Message> clazz = (Class<Message>) Class.forName(clazz_name);
        return getGson().fromJson(body, clazz);
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    @Override
    public String toString() {
        return getGson().toJson(this);
    }

    public static Event<? extends Message> fromJson(String event) {
        return getGson().fromJson(event, Event.class);
    }

    public static Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new DateToLongTypeAdapter())
                .create();
    }
}
