package cn.synoza.throne.steel.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads an Integer from a JSON number or a numeric string; null and blank strings give null, and
 * anything else fails with the field's path.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The path is read before nextString advances, so the error names this field.
        String path = in.getPath();
        // nextString also accepts a JSON number token, so 3 and "3" both arrive as text here.
        String value = in.nextString();
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // " 12 " reads as 12; decimals and values past the int range throw.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new JsonParseException(path, "invalid integer " + value);
        }
    }
}
