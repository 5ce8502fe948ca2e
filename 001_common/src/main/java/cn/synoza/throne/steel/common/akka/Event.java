package cn.synoza.throne.steel.common.akka;

import cn.synoza.throne.steel.common.gson.DateToLongTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class Event<T extends Message> {

    @Expose
    private final String event_uuid;

    @Expose
    private final String clazz_name;

    @Expose
    private final String body;

    @Expose
    private Date time;

    public Event(T t) {
        event_uuid = UUID.randomUUID().toString();
        time = new Date();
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

    @lombok.Generated
    public String getEvent_uuid() {
        return this.event_uuid;
    }

    @lombok.Generated
    public String getClazz_name() {
        return this.clazz_name;
    }

    @lombok.Generated
    public String getBody() {
        return this.body;
    }

    @lombok.Generated
    public Date getTime() {
        return this.time;
    }

    @lombok.Generated
    public void setTime(final Date time) {
        this.time = time;
    }

    @Override
    @lombok.Generated
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        final Event<?> other = (Event<?>) o;
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this_event_uuid = this.getEvent_uuid();
        final Object other_event_uuid = other.getEvent_uuid();
        if (this_event_uuid == null ? other_event_uuid != null : !this_event_uuid.equals(other_event_uuid)) {
            return false;
        }
        final Object this_clazz_name = this.getClazz_name();
        final Object other_clazz_name = other.getClazz_name();
        if (this_clazz_name == null ? other_clazz_name != null : !this_clazz_name.equals(other_clazz_name)) {
            return false;
        }
        final Object this_body = this.getBody();
        final Object other_body = other.getBody();
        if (this_body == null ? other_body != null : !this_body.equals(other_body)) {
            return false;
        }
        final Object this_time = this.getTime();
        final Object other_time = other.getTime();
        if (this_time == null ? other_time != null : !this_time.equals(other_time)) {
            return false;
        }
        return true;
    }

    @lombok.Generated
    protected boolean canEqual(final Object other) {
        return other instanceof Event;
    }

    @Override
    @lombok.Generated
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object event_uuid_value = this.getEvent_uuid();
        result = result * PRIME + (event_uuid_value == null ? 43 : event_uuid_value.hashCode());
        final Object clazz_name_value = this.getClazz_name();
        result = result * PRIME + (clazz_name_value == null ? 43 : clazz_name_value.hashCode());
        final Object body_value = this.getBody();
        result = result * PRIME + (body_value == null ? 43 : body_value.hashCode());
        final Object time_value = this.getTime();
        result = result * PRIME + (time_value == null ? 43 : time_value.hashCode());
        return result;
    }
}
