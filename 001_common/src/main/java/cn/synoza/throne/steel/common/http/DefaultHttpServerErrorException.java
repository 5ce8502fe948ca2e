/*
 * Exception for HTTP 5xx server errors whose message carries the status, the status text and the
 * response body text.
 */
package cn.synoza.throne.steel.common.http;

import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

public class DefaultHttpServerErrorException extends HttpServerErrorException {

    private static final long serialVersionUID = 1017078349754207354L;

    public DefaultHttpServerErrorException(HttpStatus statusCode, String statusText, HttpHeaders responseHeaders,
            byte[] responseBody, Charset responseCharset) {
        super(statusCode, statusText, responseHeaders, responseBody, responseCharset);
    }

    /**
     * The message joins status code, status text and response body with " : ", so logs show the
     * body of the failed response.
     */
    @Override
    public String getMessage() {
        return String.format("%s : %s : %s", this.getStatusCode(), this.getStatusText(), this.getResponseBodyAsString());
    }
}
