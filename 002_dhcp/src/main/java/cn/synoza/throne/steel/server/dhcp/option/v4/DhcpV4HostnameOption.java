/*
 * DHCPv4 option 12 storing a host name string. It is named "Option-12(HostName)" and marked IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseStringOption;

public class DhcpV4HostnameOption extends BaseStringOption {

    /**
     * The option factory calls this form; the string starts as null.
     */
    public DhcpV4HostnameOption() {
        this(null);
    }

    public DhcpV4HostnameOption(String v4Hostname) {
        super(v4Hostname);
        setCode(DhcpV4OptionEnum.V4OPTION_HOSTNAME.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_HOSTNAME.getDesc() + ")");
        setV4(true);
    }
}
