/*
 * DHCPv4 option 15 storing a domain name string. It is labelled "Option-15(DomainName)" and marked
 * IPv4 at construction.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseStringOption;

public class DhcpV4DomainNameOption extends BaseStringOption {

    /**
     * Starts with a null string; the option factory creates it this way.
     */
    public DhcpV4DomainNameOption() {
        this(null);
    }

    public DhcpV4DomainNameOption(String v4DomainName) {
        super(v4DomainName);
        setCode(DhcpV4OptionEnum.V4OPTION_DOMAIN_NAME.getCode());
        setName("Option-" + this.getCode() + "(" + DhcpV4OptionEnum.V4OPTION_DOMAIN_NAME.getDesc() + ")");
        setV4(true);
    }
}
