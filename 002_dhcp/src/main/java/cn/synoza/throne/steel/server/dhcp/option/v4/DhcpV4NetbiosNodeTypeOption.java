/*
 * DHCPv4 option 46 holding the NetBIOS node type as a short through BaseUnsignedByteOption. It is
 * named "Option-46(NetBiosNodeType)" and flagged IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedByteOption;

public class DhcpV4NetbiosNodeTypeOption extends BaseUnsignedByteOption {

    /**
     * The cast selects the short constructor; the factory's instances start at 0.
     */
    public DhcpV4NetbiosNodeTypeOption() {
        this((short)0);
    }

    public DhcpV4NetbiosNodeTypeOption(short v4NetbiosNodeType) {
        super(v4NetbiosNodeType);
        setCode(DhcpV4OptionEnum.V4OPTION_NETBIOS_NODE_TYPE.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_NETBIOS_NODE_TYPE.getDesc() + ")");
        setV4(true);
    }
}
