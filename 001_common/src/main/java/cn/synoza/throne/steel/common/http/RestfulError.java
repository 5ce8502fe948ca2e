package cn.synoza.throne.steel.common.http;

import com.google.gson.annotations.Expose;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error part of a RestfulResponse: the HTTP status, the API error code and its message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RestfulError {
    /**
     * The snake-case name is the JSON key itself, read as $.error.http_status.
     */
    @Expose
    private int http_status;

    @Expose
    private String code;

    @Expose
    private String message;
}
