/*
 * Binds a list of unsigned byte values to the parameter request list option; the constructor fixes
 * its code, display name and v4 flag.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.BaseUnsignedByteListOption;

import java.util.List;

/**
 * Dhcp parameter request list option
 */
public class DhcpV4ParamRequestOption extends BaseUnsignedByteListOption {

    public DhcpV4ParamRequestOption() {
        this(null);
    }

    public DhcpV4ParamRequestOption(List<Short> paramRequest) {
        super(paramRequest);
        setCode(DhcpV4OptionEnum.V4OPTION_PARAM_REQUEST_LIST.getCode());
        // Must follow setCode, since the name embeds getCode().
        setName("Option-" + getCode() + "(" + DhcpV4OptionEnum.V4OPTION_PARAM_REQUEST_LIST.getDesc() + ")");
        setV4(true);
    }
}
