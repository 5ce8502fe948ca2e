/*
 * Wraps a string value as the TFTP server name option, presetting its code, display name and v4
 * flag; the name is built from getCode(), so setCode must run first.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseStringOption;

/**
 * Dhcp tftp server name option
 */
public class DhcpV4TftpServerNameOption extends BaseStringOption {

    public DhcpV4TftpServerNameOption() {
        this(null);
    }

    public DhcpV4TftpServerNameOption(String v4TftpServerName) {
        super(v4TftpServerName);
        setCode(DhcpV4OptionEnum.V4OPTION_TFTP_SERVER_NAME.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_TFTP_SERVER_NAME.getDesc() + ")");
        setV4(true);
    }

}
