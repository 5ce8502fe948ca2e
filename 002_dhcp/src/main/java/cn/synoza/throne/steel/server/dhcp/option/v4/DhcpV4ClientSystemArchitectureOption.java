/*
 * DHCPv4 option 93 holding an int value through BaseUnsignedShortOption. The constructor names it
 * "Option-93(ClientSystemArchitecture)" and flags it as IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedShortOption;

public class DhcpV4ClientSystemArchitectureOption extends BaseUnsignedShortOption {

    /**
     * The option factory uses this form, which starts the value at 0.
     */
    public DhcpV4ClientSystemArchitectureOption() {
        this(0);
    }

    public DhcpV4ClientSystemArchitectureOption(int clientSystemArchitecture) {
        super(clientSystemArchitecture);
        setCode(DhcpV4OptionEnum.V4OPTION_CLIENT_SYSTEM_ARCHITECTURE.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_CLIENT_SYSTEM_ARCHITECTURE.getDesc() + ")");
        setV4(true);
    }
}
