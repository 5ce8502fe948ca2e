/*
 * Exception that carries an error code, fallback message, HTTP status, optional cause and message
 * arguments, all handed unchanged to SystemException. RestfulErrorHandler catches it, localizes
 * its response code with the arguments and replies with the carried status.
 */
package cn.synoza.throne.steel.common.http;

import cn.synoza.throne.steel.common.exception.SystemException;

import org.springframework.http.HttpStatus;

public class RestfulException extends SystemException {
    private static final long serialVersionUID = -4988549158498271515L;

    public RestfulException(String code, String message, HttpStatus http_status) {
        super(code, message, http_status);
    }

    public RestfulException(String code, String message, HttpStatus http_status, Object... arguments) {
        super(code, message, http_status, arguments);
    }

    public RestfulException(String code, String message, HttpStatus http_status, Throwable e, Object... arguments) {
        super(code, message, http_status, e, arguments);
    }

    public RestfulException(String code, String message, HttpStatus http_status, Throwable e) {
        super(code, message, http_status, e);
    }

    /**
     * Fixed text: the code, message and status do not appear when the exception is printed this
     * way.
     */
    @Override
    public String toString() {
        return "RestfulException()";
    }
}
