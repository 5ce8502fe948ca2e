/*
 * Holds one address pool: the relay key, the start and end addresses, and the subnet mask.
 */
package cn.synoza.throne.steel.server.dhcp.config;

import lombok.Data;

/**
 * DHCP ipInfo Config
 */
@Data
public class DhcpIpInfo {
    private String relay;
    private String start;
    private String end;
    private String subnet_mask;


}
