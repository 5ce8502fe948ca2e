/*
 * Option holder for codes with no dedicated class, carrying raw opaque bytes.
 */
package cn.synoza.throne.steel.server.dhcp.option;

import cn.synoza.throne.steel.server.dhcp.option.base.BaseOpaqueDataOption;

public class DhcpUnknownOption extends BaseOpaqueDataOption {
    protected int code;
}
