/*
 * Carries a list of router addresses as an IP address list option; BaseDhcpV4Processor fills it
 * with the single client link address, which doubles as the default gateway.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseIpAddressListOption;

import java.util.List;

/**
 * Dhcp routers option
 */
public class DhcpV4RoutersOption extends BaseIpAddressListOption {

    public DhcpV4RoutersOption() {
        this(null);
    }

    public DhcpV4RoutersOption(List<String> v4Routers) {
        super(v4Routers);
        setCode(DhcpV4OptionEnum.V4OPTION_ROUTERS.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_ROUTERS.getDesc() + ")");
        setV4(true);
    }
}
