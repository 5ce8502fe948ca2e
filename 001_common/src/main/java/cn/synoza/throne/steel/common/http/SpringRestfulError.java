package cn.synoza.throne.steel.common.http;

import com.google.gson.annotations.Expose;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error part of a SpringRestfulResponse, where code is the numeric HTTP status and title the error
 * code.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpringRestfulError {
    /**
     * A numeric HTTP status such as 409, unlike RestfulError where code is text.
     */
    @Expose
    private int code;

    @Expose
    private String title;

    @Expose
    private String message;
}
