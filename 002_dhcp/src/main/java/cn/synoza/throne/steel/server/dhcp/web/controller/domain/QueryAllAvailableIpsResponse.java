/*
 * Response body with one list of addresses, exposed to Gson; Lombok writes the accessors and the
 * constructor.
 */
package cn.synoza.throne.steel.server.dhcp.web.controller.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class QueryAllAvailableIpsResponse {
    @Expose
    private List<String> ips;
}
