/*
 * DHCPv4 option 51 keeping the lease time as a long in BaseUnsignedIntOption. It is named
 * "Option-51(LeaseTime)" and marked IPv4.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedIntOption;

public class DhcpV4LeaseTimeOption extends BaseUnsignedIntOption {

    /**
     * The option factory calls this form; the int 0 widens to the long constructor.
     */
    public DhcpV4LeaseTimeOption() {
        this(0);
    }

    public DhcpV4LeaseTimeOption(long v4LeaseTime) {
        super(v4LeaseTime);
        setCode(DhcpV4OptionEnum.V4OPTION_LEASE_TIME.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_LEASE_TIME.getDesc() + ")");
        setV4(true);
    }
}
