/*
 * Tests RequestHeader.generateRequestHeaderCheck, which reads the request headers into a
 * RequestHeader and refuses a required one that is missing. It also tests
 * RequestContextClientHttpRequestInterceptor, which copies the request id of the current
 * RequestContext onto outgoing RestTemplate calls.
 */
package cn.synoza.throne.steel.common.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

class RequestHeaderTest {

    /**
     * RequestContext.set leaves state in place beyond the test that set it, so it is cleared after
     * each test.
     */
    @AfterEach
    void reset() {
        RequestContext.reset();
    }

    @Test
    void generateRequestHeaderCheckRefusesAMissingHeader() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(RequestHeader.HEADER_X_SYNOZA_REGION, "region-1");

        // Only the region header is present; with these flags the call fails on the AZ header with
        // MISSING_HEADER, and the header's name is passed as the error's argument.
        RestfulException e = assertThrows(RestfulException.class, () -> RequestHeader.generateRequestHeaderCheck(request, true, false));
        assertEquals("MISSING_HEADER", e.getResponse().getError().getCode());
        assertArrayEquals(new Object[] {RequestHeader.HEADER_X_SYNOZA_AZ}, e.getArguments());

        request.addHeader(RequestHeader.HEADER_X_SYNOZA_AZ, "az-1");
        // With the second flag true the auth token is also required, so once AZ is present the
        // token is the header reported missing.
        e = assertThrows(RestfulException.class, () -> RequestHeader.generateRequestHeaderCheck(request, true, true));
        assertArrayEquals(new Object[] {RequestHeader.HEADER_X_AUTH_TOKEN}, e.getArguments());

        request.addHeader(RequestHeader.HEADER_X_AUTH_TOKEN, "token-1");
        // The operation-user header is percent-encoded UTF-8, and the check is expected to decode
        // it into the accented name asserted below.
        request.addHeader(RequestHeader.HEADER_X_OPERATION_USER, "J%C3%B6rg");
        RequestHeader header = RequestHeader.generateRequestHeaderCheck(request, true, true);
        assertEquals("az-1", header.getAz());
        assertEquals("Jörg", header.getOperation_user());
    }

    @Test
    void interceptorAddsTheRequestIdToOutgoingCalls() {
        RequestContext context = new RequestContext();
        context.setRequest_id("rid-9");
        RequestContext.set(context);
        RestTemplate rest = new RestTemplate();
        rest.getInterceptors().add(new RequestContextClientHttpRequestInterceptor());
        MockRestServiceServer server = MockRestServiceServer.bindTo(rest).build();
        server.expect(header(RequestHeader.HEADER_X_SYNOZA_REQUEST_ID, "rid-9")).andRespond(withSuccess("done", null));

        assertEquals("done", rest.getForObject("http://127.0.0.1/x", String.class));
        // verify fails unless the one expected request, with the request-id header, was actually
        // sent.
        server.verify();
    }
}
