/*
 * Wraps a list of time server addresses as an IP address list option; the no-argument constructor
 * passes a null list, and the constructor then presets code, name and v4 flag.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressListOption;

import java.util.List;

/**
 * Dhcp time servers option
 */
public class DhcpV4TimeServersOption extends BaseIpAddressListOption {

    public DhcpV4TimeServersOption() {
        this(null);
    }

    public DhcpV4TimeServersOption(List<String> v4TimeServers) {
        super(v4TimeServers);
        setCode(DhcpV4OptionEnum.V4OPTION_TIME_SERVERS.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_TIME_SERVERS.getDesc() + ")");
        setV4(true);
    }
}
