/*
 * Wraps vendor specific data held in a BaseOpaqueData as an option under the V4OPTION_VENDOR_INFO
 * code, with display name and v4 flag preset; the no-argument constructor passes a null holder.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueData;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueDataOption;

/**
 * DHCP vendor specific option
 */
public class DhcpV4VendorSpecificOption extends BaseOpaqueDataOption {

    public DhcpV4VendorSpecificOption() {
        this(null);
    }

    public DhcpV4VendorSpecificOption(BaseOpaqueData baseOpaqueData) {
        super(baseOpaqueData);
        setCode(DhcpV4OptionEnum.V4OPTION_VENDOR_INFO.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_VENDOR_INFO.getDesc() + ")");
        setV4(true);
    }

}
