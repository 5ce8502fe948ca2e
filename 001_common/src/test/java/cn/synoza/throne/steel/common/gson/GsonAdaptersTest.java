/*
 * Tests the three Gson adapters of this package. DateToStringTypeAdapter and IntegerTypeAdapter
 * are checked on writing, trimming, blank and null input, and bad text whose error must name the
 * field. DateToLongTypeAdapter is checked on epoch milliseconds and null.
 */
package cn.synoza.throne.steel.common.gson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class GsonAdaptersTest {

    static class Item {
        Integer count;
        Date created;
    }

    @Test
    void dateToStringAndIntegerAdaptersReadAndWrite() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // SimpleDateFormat uses the default time zone, so UTC is set to fix the expected strings
        // and restored in finally so that other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateToStringTypeAdapter("yyyy-MM-dd HH:mm:ss"))
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter()).create();
            Item item = new Item();
            item.count = 3;
            // 86400000 ms is one day after the epoch, which in UTC is 1970-01-02 00:00:00.
            item.created = new Date(86400000L);
            assertEquals("{\"count\":3,\"created\":\"1970-01-02 00:00:00\"}", gson.toJson(item));

            // The count text " 12 " is trimmed before parsing and reads as 12.
            Item read = gson.fromJson("{\"count\":\" 12 \",\"created\":\"1970-01-02 00:00:00\"}", Item.class);
            assertEquals(12, read.count);
            assertEquals(86400000L, read.created.getTime());
            // An empty count string and a null date both read as null.
            read = gson.fromJson("{\"count\":\"\",\"created\":null}", Item.class);
            assertNull(read.count);
            assertNull(read.created);

            // The reader's path at count is $.count, yet the exception's field is the bare name
            // count.
            JsonParseException e = assertThrows(JsonParseException.class, () -> gson.fromJson("{\"count\":\"many\"}", Item.class));
            assertEquals("count", e.getField());
            e = assertThrows(JsonParseException.class, () -> gson.fromJson("{\"created\":\"yesterday\"}", Item.class));
            assertEquals("created", e.getField());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void dateToLongAdapterWritesEpochMilliseconds() {
        // serializeNulls makes the null count appear in the output; without it the field would be
        // left out.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateToLongTypeAdapter()).serializeNulls().create();
        Item item = new Item();
        item.created = new Date(1234L);

        // Integer has no custom adapter here, so count is written by Gson's own rules as null.
        assertEquals("{\"count\":null,\"created\":1234}", gson.toJson(item));
        assertEquals(1234L, gson.fromJson("{\"created\":1234}", Item.class).created.getTime());
        // A JSON null reads back as a null Date rather than failing in nextLong.
        assertNull(gson.fromJson("{\"created\":null}", Item.class).created);
    }
}
