package cn.synoza.throne.steel.server.dhcp.domain;

import lombok.Data;

/**
 * One Dynomite node of the dynomite.dynos list
 */
@Data
public class DynoJedisConfig {
    private String host;
    private String ip;
    private String rack;
    private int port;
    private String dc;
    /**
     * This is boxed and stays null when a node leaves it out.
     */
    private Long token;
}
