/*
 * Carries the server identifier as a single IP address option; BaseDhcpV4Processor puts it on each
 * reply it builds, before process() runs, using the configured DHCP IPv4 address.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressOption;

/**
 * DHCP server identifier option
 */
public class DhcpV4ServerIdOption extends BaseIpAddressOption {

    public DhcpV4ServerIdOption() {
        this(null);
    }

    public DhcpV4ServerIdOption(String serverId) {
        super(serverId);
        setCode(DhcpV4OptionEnum.V4OPTION_SERVERID.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_SERVERID.getDesc() + ")");
        setV4(true);
    }

}
