/*
 * DHCPv4 option 44 holding a list of NetBIOS name server address strings. It is named
 * "Option-44(NetBiosNameServers)" and flagged IPv4 by the constructor.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressListOption;

import java.util.List;

public class DhcpV4NetbiosNameServersOption extends BaseIpAddressListOption {

    /**
     * Used by the option factory; the list passed to the superclass is null.
     */
    public DhcpV4NetbiosNameServersOption() {
        this(null);
    }

    public DhcpV4NetbiosNameServersOption(List<String> v4NetbiosNameServers) {
        super(v4NetbiosNameServers);
        setCode(DhcpV4OptionEnum.V4OPTION_NETBIOS_NAME_SERVERS.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_NETBIOS_NAME_SERVERS.getDesc() + ")");
        setV4(true);
    }
}
