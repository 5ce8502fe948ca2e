/*
 * Gson adapter for String values that trims whitespace on read and on write. Each direction can be
 * switched on or off through the two-flag constructor, and the no-arg constructor trims both ways.
 */
package cn.synoza.throne.steel.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTrimmerTypeAdapter extends TypeAdapter<String> {
    private Boolean read_trim = true;
    private Boolean write_trim = true;

    public StringTrimmerTypeAdapter() {
    }

    public StringTrimmerTypeAdapter(Boolean read_trim, Boolean write_trim) {
        this.read_trim = read_trim;
        this.write_trim = write_trim;
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken peek = in.peek();
        // A JSON null has to be consumed with nextNull so the reader moves past it; it yields a
        // null String.
        if (peek == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A JSON boolean is accepted for a String and becomes "true" or "false", with no trimming
        // needed.
        if (peek == JsonToken.BOOLEAN) {
            return Boolean.toString(in.nextBoolean());
        }
        String value = in.nextString();
        if (read_trim) {
            value = value == null ? value : value.trim();
        }
        return value;
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (write_trim) {
            value = value == null ? value : value.trim();
        }
        out.value(value);
    }
}
