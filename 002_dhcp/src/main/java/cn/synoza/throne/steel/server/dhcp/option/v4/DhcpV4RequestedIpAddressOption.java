/*
 * Holds the IP address a client asks for as a single-address option, with code, display name and
 * v4 flag preset; DhcpV4DeclineProcessor reads it from a decline message to learn which address to
 * withdraw.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressOption;

/**
 * Dhcp requested ip address option
 */
public class DhcpV4RequestedIpAddressOption extends BaseIpAddressOption {

    public DhcpV4RequestedIpAddressOption() {
        this(null);
    }

    public DhcpV4RequestedIpAddressOption(String v4RequestedIpAddress) {
        super(v4RequestedIpAddress);
        setCode(DhcpV4OptionEnum.V4OPTION_REQUESTED_IP.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_REQUESTED_IP.getDesc() + ")");
        super.setV4(true);
    }
}
