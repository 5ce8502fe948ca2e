/*
 * DHCPv4 option 6 holding a list of server address strings in BaseIpAddressListOption. It is named
 * "Option-6(DomainServers)" and flagged IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressListOption;

import java.util.List;

public class DhcpV4DomainServersOption extends BaseIpAddressListOption {
    /**
     * Option factory entry point; the address list passed up is null.
     */
    public DhcpV4DomainServersOption() {
        this(null);
    }

    public DhcpV4DomainServersOption(List<String> v4DomainServers) {
        super(v4DomainServers);
        setCode(DhcpV4OptionEnum.V4OPTION_DOMAIN_SERVERS.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_DOMAIN_SERVERS.getDesc() + ")");
        setV4(true);
    }
}
