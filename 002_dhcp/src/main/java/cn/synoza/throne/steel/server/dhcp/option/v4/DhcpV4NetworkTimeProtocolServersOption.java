/*
 * DHCPv4 option 42 holding a list of time server address strings in BaseIpAddressListOption. The
 * constructor names it "Option-42(NetworkTimeProtocolServers)" and sets the IPv4 flag.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressListOption;

import java.util.List;

public class DhcpV4NetworkTimeProtocolServersOption extends BaseIpAddressListOption {
    /**
     * This is the form the option factory calls, passing a null list up to the superclass.
     */
    public DhcpV4NetworkTimeProtocolServersOption() {
        this(null);
    }

    public DhcpV4NetworkTimeProtocolServersOption(List<String> v4NetworkTimeProtocolServers) {
        super(v4NetworkTimeProtocolServers);
        setCode(DhcpV4OptionEnum.V4OPTION_NETWORK_TIME_PROTOCOL_SERVERS.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_NETWORK_TIME_PROTOCOL_SERVERS.getDesc() + ")");
        setV4(true);
    }
}
