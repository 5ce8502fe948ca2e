/*
 * Gson parse exception that also carries the JSON path where parsing failed.
 */
package cn.synoza.throne.steel.common.gson;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class JsonParseException extends com.google.gson.JsonParseException {
    private String json_path;

    public JsonParseException(String json_path, String msg) {
        super(msg);
        this.json_path = json_path;
    }

    public String getField() {
        // For "user.address.city" the last dot is at 12, so the result is "city"; with no dot, -1
        // + 1 keeps the whole path.
        int last_dot_index = json_path.lastIndexOf(".");
        return json_path.substring(last_dot_index + 1);
    }
}
