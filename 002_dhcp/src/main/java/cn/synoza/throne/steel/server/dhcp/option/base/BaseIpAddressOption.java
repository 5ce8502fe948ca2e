/*
 * Carries one IPv4 address option as dotted text, turned into four bytes on encode and back into
 * text on decode; a null address has length 0 and encodes nothing.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import cn.synoza.throne.steel.common.network.ipaddress.IPv4Base;

import java.nio.ByteBuffer;

public class BaseIpAddressOption extends BaseDhcpOption {

    private String ipAddress;

    public BaseIpAddressOption(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public int getLength() {
        return ipAddress == null ? 0 : 4;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        if (ipAddress != null) {
            buffer.putInt((int) IPv4Base.parseAddress(ipAddress));
        }
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        // Fewer than four bytes left decodes as null; the mask keeps high addresses such as 192.x
        // positive before formatting.
        ipAddress = data.remaining() < 4 ? null : IPv4Base.formatIPAddress(data.getInt() & 0xffffffffL);
    }

    @Override
    protected Object getValue() {
        return ipAddress;
    }
}
