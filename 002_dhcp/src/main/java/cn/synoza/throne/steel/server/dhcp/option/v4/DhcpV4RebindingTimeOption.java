/*
 * Builds the rebinding time option as an unsigned int value with its code, display name and v4
 * flag preset; BaseDhcpV4Processor fills it with seven eighths of the lease time.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedIntOption;

/**
 * Dhcp rebinding time option
 */
public class DhcpV4RebindingTimeOption extends BaseUnsignedIntOption {

    public DhcpV4RebindingTimeOption() {
        this(0L);
    }

    public DhcpV4RebindingTimeOption(long v4RebindingTime) {
        super(v4RebindingTime);
        setCode(DhcpV4OptionEnum.V4OPTION_REBINDING_TIME.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_REBINDING_TIME.getDesc() + ")");
        setV4(true);
    }
}
