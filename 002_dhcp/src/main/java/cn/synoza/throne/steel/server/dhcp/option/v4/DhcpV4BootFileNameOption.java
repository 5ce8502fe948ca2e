/*
 * DHCPv4 option 67 holding a string value. The constructor fixes its code, names it
 * "Option-67(BootFileName)" and flags it as IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseStringOption;

public class DhcpV4BootFileNameOption extends BaseStringOption {

    /**
     * Used by the option factory; the string value starts as null.
     */
    public DhcpV4BootFileNameOption() {
        this(null);
    }

    public DhcpV4BootFileNameOption(String v4BootFileName) {
        super(v4BootFileName);
        setCode(DhcpV4OptionEnum.V4OPTION_BOOT_FILE_NAME.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_BOOT_FILE_NAME.getDesc() + ")");
        setV4(true);
    }
}
