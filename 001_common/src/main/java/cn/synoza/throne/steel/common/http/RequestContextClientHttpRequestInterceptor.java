/*
 * Stamps every outgoing client HTTP request with the current thread's request id, runs it, and
 * then logs it as a replayable curl command together with its elapsed time. The id comes from
 * RequestContext, so calls made outside a request context get a new random id each time.
 */
package cn.synoza.throne.steel.common.http;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class RequestContextClientHttpRequestInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(RequestContextClientHttpRequestInterceptor.class);

    @Override
    public ClientHttpResponse intercept(final HttpRequest request, final byte[] body, final ClientHttpRequestExecution execution)
            throws IOException {
        final String request_id = RequestContext.getRequestId();
        // set replaces any request id header already present on the request.
        request.getHeaders().set(RequestHeader.HEADER_X_SYNOZA_REQUEST_ID, request_id);
        long begin_time = System.currentTimeMillis();
        ClientHttpResponse response = null;
        try {
            response = execution.execute(request, body);
        } finally {
            long end_time = System.currentTimeMillis();
            long exec_time = end_time - begin_time;
            log(request, body, exec_time);
        }
        return response;
    }

    /**
     * Builds a curl command that replays the request: the method, then the body for JSON or form
     * content, then every header, then the URL.
     */
    private void log(HttpRequest request, byte[] body, Long exec_time) {
        URI url = request.getURI();
        HttpMethod method = request.getMethod();
        HttpHeaders headers = request.getHeaders();
        StringBuilder s = new StringBuilder();
        s.append("\ncurl ").append("-X ").append(method).append(" ");
        MediaType content_type = headers.getContentType();
        // equals also compares media type parameters, so application/json;charset=UTF-8 does not
        // match and its body is left out. The form branch compares only type and subtype.
        if (MediaType.APPLICATION_JSON.equals(content_type)) {
            s.append("-d '").append(new String(body)).append("' ");
        } else if (MediaType.APPLICATION_FORM_URLENCODED.equalsTypeAndSubtype(content_type)) {
            // Form bodies are URL-decoded as UTF-8 so that the logged fields are readable.
            s.append("-d \"").append(URLDecoder.decode(new String(body, StandardCharsets.UTF_8))).append("\" ");
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            List<String> values = entry.getValue();
            for (String value : values) {
                // keep the auth token out of the log
                String shown = RequestHeader.HEADER_X_AUTH_TOKEN.equalsIgnoreCase(name) ? "******" : value;
                s.append("-H \"").append(name).append(": ").append(shown).append("\" ");
            }
        }
        s.append(" ").append(url);
        log.info(s.toString());
        log.info("[{}] {} cost {}ms", method, url, exec_time);
    }
}
