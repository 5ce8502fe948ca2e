/*
 * Wraps vendor class data held in a BaseOpaqueData as an option, presetting its code, display name
 * and v4 flag; the no-argument constructor passes a null holder on to the base class.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueData;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueDataOption;

/**
 * Dhcp vendor class option
 */
public class DhcpV4VendorClassOption extends BaseOpaqueDataOption {

    public DhcpV4VendorClassOption() {
        this(null);
    }

    public DhcpV4VendorClassOption(BaseOpaqueData baseOpaqueData) {
        super(baseOpaqueData);
        setCode(DhcpV4OptionEnum.V4OPTION_VENDOR_CLASS.getCode());
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_VENDOR_CLASS.getDesc() + ")");
        setV4(true);
    }
}
