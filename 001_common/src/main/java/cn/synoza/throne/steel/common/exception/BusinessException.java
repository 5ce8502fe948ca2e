package cn.synoza.throne.steel.common.exception;

import org.springframework.http.HttpStatus;

/**
 * Business-level SystemException that adds no state of its own; each of its four constructors
 * passes the status, message, HTTP status and any cause or arguments straight to the matching
 * parent constructor, which builds the response.
 */
public class BusinessException extends SystemException {
    private static final long serialVersionUID = -4462391041784474979L;


    public BusinessException(String status, String message, HttpStatus http_status) {
        super(status,message, http_status);
    }

    public BusinessException(String status, String message, HttpStatus http_status, Object... arguments) {
        super(status,message, http_status, arguments);
    }

    public BusinessException(String status, String message, HttpStatus http_status, Throwable e, Object... arguments) {
        super(status,message, http_status, e, arguments);
    }

    public BusinessException(String status, String message, HttpStatus http_status, Throwable e) {
        super(status,message, http_status, e);
    }
}
