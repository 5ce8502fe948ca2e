/*
 * Exposes the IP pool operations over HTTP on the root path. The handler is chosen by the action
 * query parameter. Each handler delegates to DhcpService and wraps the outcome in a
 * RestfulResponse, which the configured Gson converter writes as JSON.
 */
package cn.synoza.throne.steel.server.dhcp.web.controller;

import cn.synoza.throne.steel.common.http.NoQueryResponse;
import cn.synoza.throne.steel.common.http.RestfulResponse;
import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.web.controller.domain.QueryAllAvailableIpsResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping(value = "/", produces = "application/json")
public class DhcpController {

    private static final Logger log = LoggerFactory.getLogger(DhcpController.class);

    @Autowired
    private DhcpService dhcpService;

    /**
     * All handlers share "/", so the action parameter alone picks one. A request with no matching
     * action value maps to none of them.
     */
    @GetMapping(params = "action=ResetIpPool")
    public RestfulResponse<NoQueryResponse> resetIpPool() {
        dhcpService.resetIpPool();
        return new RestfulResponse<>();
    }

    @GetMapping(params = "action=QueryAllAvailableIps")
    public RestfulResponse<QueryAllAvailableIpsResponse> queryAllAvailableIps() {
        // The whole list is logged at info level on every call.
        List<String> allIps = dhcpService.queryAllAvailableIps();
        log.info("DhcpController QueryAllAvailableIps allIps:{}", allIps);
        return new RestfulResponse<>(new QueryAllAvailableIpsResponse(allIps));
    }

    /**
     * Both relay and ip are required. If either is missing, Spring rejects the request before the
     * service is called.
     */
    @PutMapping(params = "action=UnbingIp")
    public RestfulResponse<NoQueryResponse> unbingIp(@RequestParam("relay") String relay, @RequestParam("ip") String ip) {
        dhcpService.unbingIp(relay, ip);
        return new RestfulResponse<>();
    }

}
