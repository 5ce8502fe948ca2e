/*
 * Carries the caller's identity and routing data taken from incoming HTTP headers, and builds
 * headers for outgoing calls. generateRequestHeader copies the request id, region, az, token and
 * operation user from a servlet request, taking the id (when absent) and the locale from
 * RequestContext. generateRequestHeaderCheck adds checks that fail with BAD_REQUEST when required
 * headers are missing. The Expose-marked fields are the ones Gson includes when it is set to
 * serialize only annotated fields.
 */
package cn.synoza.throne.steel.common.http;

import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

@Data
public class RequestHeader {

    private static final Logger log = LoggerFactory.getLogger(RequestHeader.class);

    public static final String HEADER_X_SYNOZA_REQUEST_ID = "X-SYNOZA-REQUEST-ID";

    public static final String HEADER_X_SYNOZA_REGION = "X-SYNOZA-REGION";

    public static final String HEADER_X_SYNOZA_AZ = "X-SYNOZA-AZ";

    public static final String HEADER_X_SYNOZA_LANGUAGE = "X-SYNOZA-LANGUAGE";

    public static final String HEADER_X_AUTH_TOKEN = "X-Auth-Token";


    public static final String HEADER_X_OPERATION_USER = "X-Operation-User";


    public static final String PROFILE_INNER = "INNER";

    public static final String PROFILE_CONSOLE = "CONSOLE";

    // from X-SYNOZA-REQUEST-ID
    @Expose
    private String request_id;

    @Expose
    private String tenant;

    @Expose
    private String tenant_name;

    @Expose
    private String user_id;

    // from X-SYNOZA-REGION
    @Expose
    private String region;

    // from X-SYNOZA-AZ
    @Expose
    private String az;

    // from X-Auth-Token
    @Expose
    private String token;

    @Expose
    private String admin_token;

    @Expose
    private Boolean is_admin;

    @Expose
    private Boolean is_admin_read_only;

    @Expose
    private Locale locale;

    @Expose
    private String operation_user;

    /**
     * requestId -> X-SYNOZA-REQUEST-ID
     * content type -> application/json
     *
     * @return http headers
     */
    public HttpHeaders createHttpHeaders() {
        // Only the content type and the request id are set; region, az and token are not
        // forwarded.
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        if (StringUtils.isNotBlank(this.request_id)) {
            headers.set(HEADER_X_SYNOZA_REQUEST_ID, this.request_id);
        }

        return headers;
    }

    public static RequestHeader generateRequestHeader(HttpServletRequest request) {
        RequestHeader requestHeader = new RequestHeader();

        String requestId = request.getHeader(HEADER_X_SYNOZA_REQUEST_ID);
        // A missing or blank id falls back to the thread's context, or to a new random UUID when
        // no context is set.
        if (StringUtils.isBlank(requestId)) {
            requestId = RequestContext.getRequestId();
            log.info("RequestHeader synoza request id is null, set request_id :{}", requestId);
        }
        requestHeader.setRequest_id(requestId);

        String region = request.getHeader(HEADER_X_SYNOZA_REGION);
        // A blank header leaves the field null rather than empty; the same rule applies to az,
        // token and operation user.
        if (StringUtils.isNotBlank(region)) {
            requestHeader.region = region;
        }

        String az = request.getHeader(HEADER_X_SYNOZA_AZ);
        if (StringUtils.isNotBlank(az)) {
            requestHeader.az = az;
        }

        String token = request.getHeader(HEADER_X_AUTH_TOKEN);
        if (StringUtils.isNotBlank(token)) {
            requestHeader.token = token;
        }

        String operation_user = request.getHeader(HEADER_X_OPERATION_USER);
        if (StringUtils.isNotBlank(operation_user)) {
            // The header value is URL-decoded as UTF-8. A malformed escape such as a stray %
            // raises IllegalArgumentException, which is logged and leaves operation_user null.
            try {
                requestHeader.operation_user = URLDecoder.decode(operation_user, "UTF-8");
            }catch (UnsupportedEncodingException | IllegalArgumentException e){
                log.error("RequestHeader generateRequestHeader decode operation_user error");
            }
        }

        // the token itself is not written to the log
        String loggedToken = StringUtils.isBlank(token) ? token : "******";
        log.info("RequestHeader generateRequestHeader request_id:{}, region:{}, az:{}, token:{}", requestId, region, az, loggedToken);

        // The locale comes from the thread's context, not from X-SYNOZA-LANGUAGE, and is
        // Locale.CHINA when no context is set.
        requestHeader.locale = RequestContext.getLocale();

        return requestHeader;
    }

    /**
     * Both flags are unboxed, so passing null throws NullPointerException. The checks run region,
     * then az, then token, and the first blank one raises MISSING_HEADER naming that header.
     */
    public static RequestHeader generateRequestHeaderCheck(HttpServletRequest request, Boolean checkRegionAz, Boolean checkToken) {
        RequestHeader requestHeader = RequestHeader.generateRequestHeader(request);
        if (checkRegionAz) {
            if (StringUtils.isBlank(requestHeader.getRegion())) {
                throw new RestfulException("MISSING_HEADER",
                        "miss header " + HEADER_X_SYNOZA_REGION, HttpStatus.BAD_REQUEST, HEADER_X_SYNOZA_REGION);
            }

            if (StringUtils.isBlank(requestHeader.getAz())) {
                throw new RestfulException("MISSING_HEADER",
                        "miss header " + HEADER_X_SYNOZA_AZ, HttpStatus.BAD_REQUEST, HEADER_X_SYNOZA_AZ);
            }
        }

        if (checkToken) {
            if (StringUtils.isBlank(requestHeader.getToken())){
                throw new RestfulException("MISSING_HEADER",
                        "miss header " + HEADER_X_AUTH_TOKEN, HttpStatus.BAD_REQUEST, HEADER_X_AUTH_TOKEN);
            }
        }

        return requestHeader;
    }
}
