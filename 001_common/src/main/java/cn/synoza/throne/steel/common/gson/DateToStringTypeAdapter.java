package cn.synoza.throne.steel.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes a Date as text in the given SimpleDateFormat pattern and reads it back; null and blank
 * text give null, text that does not fit the pattern fails with the field's path.
 */
public class DateToStringTypeAdapter extends TypeAdapter<Date> {

    private String pattern;

    public DateToStringTypeAdapter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own rather than sharing one
        // across threads.
        out.value(new SimpleDateFormat(pattern).format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The path is taken before nextString moves the reader past the value, so the error names
        // this field.
        String path = in.getPath();
        String value = in.nextString();
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // Parsed in the JVM default time zone, after surrounding spaces are trimmed.
            return new SimpleDateFormat(pattern).parse(value.trim());
        } catch (ParseException e) {
            throw new JsonParseException(path, "invalid date " + value);
        }
    }
}
