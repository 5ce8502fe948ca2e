/*
 * Contract for a DHCP message: get and set its type, look up an option by code, and list the
 * requested option codes.
 */
package cn.synoza.throne.steel.server.dhcp.domain;

import cn.synoza.throne.steel.server.dhcp.option.base.DhcpOption;

import java.util.List;

public interface DhcpMessage {

    void setMessageType(short messageType);

    short getMessageType();

    DhcpOption getDhcpOption(int optionCode);

    List<Integer> getRequestedOptionCodes();
}
