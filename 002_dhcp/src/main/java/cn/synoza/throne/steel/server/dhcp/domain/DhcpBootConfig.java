package cn.synoza.throne.steel.server.dhcp.domain;

import lombok.Data;

/**
 * DHCP boot Config: the boot file of a client system architecture (option 93)
 */
@Data
public class DhcpBootConfig {
    private String arch;
    private String file;
    /**
     * This is boxed, so an entry without it leaves it null rather than false.
     */
    private Boolean isDefault;
}
