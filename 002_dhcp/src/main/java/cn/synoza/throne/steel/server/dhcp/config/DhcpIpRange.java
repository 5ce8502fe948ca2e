package cn.synoza.throne.steel.server.dhcp.config;

import lombok.Data;

/**
 * DHCP ipRange Config: the addresses from start to end, cut into subnets of prefix_length bits
 */
@Data
public class DhcpIpRange {
    private String start;
    private String end;
    /**
     * This is boxed, so it is null when the configuration leaves it out.
     */
    private Integer prefix_length;
}
