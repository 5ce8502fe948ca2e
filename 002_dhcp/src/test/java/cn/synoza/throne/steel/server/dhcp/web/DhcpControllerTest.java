/*
 * Exercises the DHCP web endpoint over real HTTP, where the action query parameter picks the
 * operation. Tests set state directly through dhcpService and dynoJedisClient from
 * DhcpServerTestBase, call the endpoint, then check the JSON envelope (success, requestId, result
 * or error) and the Redis keys and pool left behind.
 */
package cn.synoza.throne.steel.server.dhcp.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.synoza.throne.steel.common.util.RedisUtils;
import cn.synoza.throne.steel.server.dhcp.DhcpServerTestBase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

class DhcpControllerTest extends DhcpServerTestBase {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void queryAllAvailableIpsReturnsTheFreeAddressesWithTheRequestId() {
        HttpHeaders headers = new HttpHeaders();
        // The server is expected to echo this header back as requestId in the body.
        headers.set("X-SYNOZA-REQUEST-ID", "test-request-1");

        ResponseEntity<String> response = rest.exchange("/?action=QueryAllAvailableIps", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        assertEquals(200, response.getStatusCodeValue());
        JsonObject body = JsonParser.parseString(response.getBody()).getAsJsonObject();
        assertTrue(body.get("success").getAsBoolean());
        assertEquals("test-request-1", body.get("requestId").getAsString());
        // Compared as JSON trees, so the returned array must match ALL_IPS in both contents and
        // order.
        assertEquals(new Gson().toJsonTree(ALL_IPS), body.getAsJsonObject("result").get("ips"));
    }

    @Test
    void resetIpPoolDropsBindingsAndOffersAndRebuildsThePool() {
        // One bound address and one pending offer give the reset both a binding key and a discover
        // key to remove.
        assertTrue(dhcpService.bingIp(RELAY, "10.20.0.12", "0a0000000001"));
        String offered = dhcpService.discoverIp(RELAY, "0a0000000002");

        ResponseEntity<String> response = rest.getForEntity("/?action=ResetIpPool", String.class);

        assertEquals(200, response.getStatusCodeValue());
        // These patterns cover every binding key and every pending-offer key, so both must be
        // empty after a reset.
        assertTrue(RedisUtils.keys("steel:dhcp:ip:mac-*", dynoJedisClient).isEmpty());
        assertTrue(RedisUtils.keys("steel:dhcp:discover:ip:mac-*", dynoJedisClient).isEmpty());
        assertEquals(ALL_IPS, pool());
        // The offered address is one of ALL_IPS, and the pool equals ALL_IPS again, so the rebuild
        // does not hold offered addresses back.
        assertTrue(ALL_IPS.contains(offered));
    }

    @Test
    void unbingIpFreesABoundAddressIntoItsPool() {
        assertTrue(dhcpService.bingIp(RELAY, "10.20.0.12", "0a0000000001"));
        // Binding takes the address out of the pool, which gives the unbind check something to
        // restore.
        assertFalse(pool().contains("10.20.0.12"));

        // Only relay and ip are sent; the mac-bearing binding key checked below must still be
        // removed.
        ResponseEntity<String> response = rest.exchange("/?action=UnbingIp&relay=" + RELAY + "&ip=10.20.0.12", HttpMethod.PUT, null, String.class);

        assertEquals(200, response.getStatusCodeValue());
        assertTrue(pool().contains("10.20.0.12"));
        assertNull(dynoJedisClient.get(bindingKey("10.20.0.12", "0a0000000001")));
    }

    @Test
    void aWrongCallAnswersInJson() {
        assertError(rest.getForEntity("/?action=Nothing", String.class), 400, "INVALID_ACTION");
        // A missing action gets the same INVALID_ACTION answer as an unknown one.
        assertError(rest.getForEntity("/", String.class), 400, "INVALID_ACTION");
        // Without ip the call is rejected as INVALID_ARGUMENT rather than as an unknown action.
        assertError(rest.exchange("/?action=UnbingIp&relay=" + RELAY, HttpMethod.PUT, null, String.class), 400, "INVALID_ARGUMENT");
        assertError(rest.postForEntity("/?action=ResetIpPool", null, String.class), 405, "UNSUPPORTED_HTTP_REQUEST_METHOD");
    }

    /**
     * Requires the error's http_status field to equal the real response status.
     */
    private static void assertError(ResponseEntity<String> response, int status, String code) {
        assertEquals(status, response.getStatusCodeValue());
        JsonObject body = JsonParser.parseString(response.getBody()).getAsJsonObject();
        assertFalse(body.get("success").getAsBoolean());
        JsonObject error = body.getAsJsonObject("error");
        assertEquals(code, error.get("code").getAsString());
        assertEquals(status, error.get("http_status").getAsInt());
        // the message comes from the bundles, not the code itself
        assertFalse(error.get("message").getAsString().equals(code));
    }
}
