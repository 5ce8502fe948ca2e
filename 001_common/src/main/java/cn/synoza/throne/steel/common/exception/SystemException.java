/*
 * Runtime exception that carries a ready-made RestfulResponse together with its HTTP status and
 * optional arguments. Four constructors take a code, message and status, build the response from
 * them and set the base message to code:message. The fifth takes only a message and cause, and
 * leaves response and http_status null. getMessage returns the response's text when there is one.
 */
package cn.synoza.throne.steel.common.exception;

import cn.synoza.throne.steel.common.http.RestfulResponse;

import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.http.HttpStatus;

@ToString
public class SystemException extends RuntimeException {

    private static final long serialVersionUID = -4988549158498271515L;

    @Getter
    @Setter
    private RestfulResponse<?> response;

    /**
     * HTTP status code
     */
    @Getter
    @Setter
    private HttpStatus http_status;

    @Getter
    @Setter
    private Object[] arguments;

    public SystemException(String code, String message, HttpStatus http_status) {
        // For code "E01" and message "bad", the base message becomes "E01:bad".
        super(code + ":" + message);
        response = new RestfulResponse<>(http_status, code, message);
        this.http_status = http_status;
    }

    public SystemException(String code, String message, HttpStatus http_status, Throwable e) {
        super(code + ":" + message, e);
        response = new RestfulResponse<>(http_status, code, message);
        this.http_status = http_status;
    }

    /**
     * A call with only three arguments, or with a Throwable as the fourth, picks a non-varargs
     * constructor, so arguments stays null in that case.
     */
    public SystemException(String code, String message, HttpStatus http_status, Object... arguments) {
        super(code + ":" + message);
        response = new RestfulResponse<>(http_status, code, message);
        this.http_status = http_status;
        this.arguments = arguments;
    }

    public SystemException(String code, String message, HttpStatus http_status, Throwable e, Object... arguments) {
        super(code + ":" + message, e);
        response = new RestfulResponse<>(http_status, code, message);
        this.http_status = http_status;
        this.arguments = arguments;
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessage() {
        // the (message, cause) constructor leaves no response
        return response == null ? super.getMessage() : response.toString();
    }
}
