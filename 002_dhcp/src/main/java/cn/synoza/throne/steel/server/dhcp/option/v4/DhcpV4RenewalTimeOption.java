/*
 * Builds the renewal time option as an unsigned int value with its code, display name and v4 flag
 * preset; BaseDhcpV4Processor sets it to half the lease time, e.g. 1800 for 3600.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedIntOption;

/**
 * Dhcp renewal time option
 */
public class DhcpV4RenewalTimeOption extends BaseUnsignedIntOption {

    public DhcpV4RenewalTimeOption() {
        this(0L);
    }

    public DhcpV4RenewalTimeOption(long v4RenewalTime) {
        super(v4RenewalTime);
        setCode(DhcpV4OptionEnum.V4OPTION_RENEWAL_TIME.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_RENEWAL_TIME.getDesc() + ")");
        setV4(true);
    }
}
