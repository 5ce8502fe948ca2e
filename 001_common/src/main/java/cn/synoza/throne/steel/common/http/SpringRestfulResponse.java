/*
 * Wraps either a result or an error, stamped with the current request id, as a Gson-serialized
 * response body, and compatible() copies it into a RestfulResponse.
 */
package cn.synoza.throne.steel.common.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.HttpStatus;

@Data
@NoArgsConstructor
public class SpringRestfulResponse<T> {
    @Expose
    @SerializedName("requestId")
    private String request_id = RequestContext.getRequestId();
    @Expose
    @SerializedName("x-openstack-request-id")
    private String x_openstack_request_id = request_id;
    @Expose
    private T result;
    @Expose
    private SpringRestfulError error;

    public SpringRestfulResponse(T result) {
        this.result = result;
    }

    public SpringRestfulResponse(HttpStatus status, String code, String message) {
        error = new SpringRestfulError(status.value(), code, message);
    }

    public RestfulResponse<T> compatible() {
        RestfulResponse<T> response = new RestfulResponse<T>(result);
        response.setRequest_id(request_id);
        response.setX_openstack_request_id(x_openstack_request_id);
        response.setResult(result);
        if(error != null) {
            // Only an error marks the converted response unsuccessful, and its title is
            // upper-cased on the way.
            response.setError(new RestfulError(error.getCode(), error.getTitle().toUpperCase(), error.getMessage()));
            response.setSuccess(false);
        }
        return response;
    }
}
