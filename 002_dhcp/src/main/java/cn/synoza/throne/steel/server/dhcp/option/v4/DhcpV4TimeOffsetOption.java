/*
 * Stores the time offset as an unsigned int option with its code, display name and v4 flag preset;
 * the no-argument constructor starts the value at 0.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedIntOption;

/**
 * Dhcp time offset option
 */
public class DhcpV4TimeOffsetOption extends BaseUnsignedIntOption {

    public DhcpV4TimeOffsetOption() {
        this(0L);
    }

    public DhcpV4TimeOffsetOption(long v4TimeOffset) {
        super(v4TimeOffset);
        setCode(DhcpV4OptionEnum.V4OPTION_TIME_OFFSET.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_TIME_OFFSET.getDesc() + ")");
        setV4(true);
    }
}
