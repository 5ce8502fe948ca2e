/*
 * Gson deserializer that turns a JSON string into a Date using the pattern given at construction.
 * Empty text maps to null. Text the pattern cannot parse is logged and rethrown as Gson's
 * JsonParseException, with the ParseException as its cause.
 */
package cn.synoza.throne.steel.common.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateDeserializer implements JsonDeserializer<Date> {
    private static final Logger log = LoggerFactory.getLogger(DateDeserializer.class);

    private String pattern;

    public DateDeserializer(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws com.google.gson.JsonParseException {
        // A new SimpleDateFormat on each call means no instance is shared between calls, since
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String dateStr = json.getAsString();

        // Null and "" both return null; whitespace such as " " is not empty and goes on to parse.
        if (StringUtils.isEmpty(dateStr)) {
            return null;
        }

        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            log.error("parse date " + dateStr, e);
            throw new com.google.gson.JsonParseException("invalid date " + dateStr, e);
        }
    }
}
