/*
 * Gson adapter that stores a Date as a JSON number of milliseconds since the epoch, so new
 * Date(1234) writes as 1234 and 1234 reads back as the same instant.
 */
package cn.synoza.throne.steel.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a Date as epoch milliseconds and reads it back; null stays null.
 */
public class DateToLongTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value.getTime());
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // The null token has to be consumed before returning, or the reader would still sit on it
        // and the enclosing object read would fail on the next call.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextLong also accepts a string that holds a whole number, such as "1234".
        return new Date(in.nextLong());
    }
}
