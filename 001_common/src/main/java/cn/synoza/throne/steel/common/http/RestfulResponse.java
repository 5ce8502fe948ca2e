/*
 * JSON envelope for API replies, written by Gson through its @Expose fields. A result sets success
 * to true and fills result; an error sets success to false and a RestfulError from the status
 * value, code and message.
 */
package cn.synoza.throne.steel.common.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpStatus;

@Data
@NoArgsConstructor
public class RestfulResponse<T> {
    @Expose
    @SerializedName("requestId")
    private String request_id = RequestContext.getRequestId();

    /**
     * Field initializers run in order, so this copies the request id read just above from
     * RequestContext.
     */
    @Expose
    @SerializedName("x-openstack-request-id")
    private String x_openstack_request_id = request_id;

    @Expose
    private Boolean success;

    @Expose
    private T result;

    @Expose
    private RestfulError error;

    public RestfulResponse(T result) {
        this.result = result;
        this.success = true;
    }

    public RestfulResponse(HttpStatus status, String code, String message) {
        this.error = new RestfulError(status.value(), code, message);
        this.success = false;
    }
}
