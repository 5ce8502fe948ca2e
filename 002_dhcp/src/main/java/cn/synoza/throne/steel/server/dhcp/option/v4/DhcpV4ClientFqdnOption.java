/*
 * Gives the inherited opaque-byte handling the client FQDN option's code and a name of the form
 * Option-<code>(<desc>), marking it as a v4 option.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueData;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueDataOption;

/**
 * Dhcp client fqdn option, its flags, rcodes and name kept as opaque data
 */
public class DhcpV4ClientFqdnOption extends BaseOpaqueDataOption {

    public DhcpV4ClientFqdnOption() {
        this(null);
    }

    public DhcpV4ClientFqdnOption(BaseOpaqueData baseOpaqueData) {
        super(baseOpaqueData);
        // The code must be set before the name is built, because the name reads it back through
        // getCode.
        setCode(DhcpV4OptionEnum.V4OPTION_CLIENT_FQDN.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_CLIENT_FQDN.getDesc() + ")");
        setV4(true);
    }
}
