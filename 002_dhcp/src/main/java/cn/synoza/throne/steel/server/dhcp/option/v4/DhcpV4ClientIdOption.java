/*
 * DHCPv4 option 61 wrapping opaque client identifier bytes. The constructor sets code 61, the name
 * "Option-61(ClientID)" and the IPv4 flag.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueData;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueDataOption;

public class DhcpV4ClientIdOption extends BaseOpaqueDataOption {
    /**
     * The no-argument form, used by the option factory, passes a null BaseOpaqueData to the
     * superclass.
     */
    public DhcpV4ClientIdOption() {
        this(null);
    }

    public DhcpV4ClientIdOption(BaseOpaqueData baseOpaqueData) {
        super(baseOpaqueData);
        setCode(DhcpV4OptionEnum.V4OPTION_CLIENT_ID.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_CLIENT_ID.getDesc() + ")");
        setV4(true);
    }
}
