/*
 * Carries the subnet mask as a single IP address option; BaseDhcpV4Processor takes the mask from
 * the DhcpIpInfo that the configuration maps to the request's giAddr.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressOption;

/**
 * Dhcp subnet mask option
 */
public class DhcpV4SubnetMaskOption extends BaseIpAddressOption {

    public DhcpV4SubnetMaskOption() {
        this(null);
    }

    public DhcpV4SubnetMaskOption(String v4SubnetMask) {
        super(v4SubnetMask);
        setCode(DhcpV4OptionEnum.V4OPTION_SUBNET_MASK.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_SUBNET_MASK.getDesc() + ")");
        setV4(true);
    }
}
