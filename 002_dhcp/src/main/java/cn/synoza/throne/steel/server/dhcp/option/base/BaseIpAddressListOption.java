/*
 * Carries a list of dotted IPv4 addresses as an option's data, four bytes per address in
 * ByteBuffer's default big-endian order; decode replaces the list with the addresses read from the
 * data.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import cn.synoza.throne.steel.common.network.ipaddress.IPv4Base;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BaseIpAddressListOption extends BaseDhcpOption {

    private List<String> ipAddressList;

    public BaseIpAddressListOption(List<String> ipAddressList) {
        this.ipAddressList = ipAddressList;
    }

    public List<String> getIpAddressList() {
        return ipAddressList;
    }

    @Override
    public int getLength() {
        // For example, two addresses give a length of 8, and a null list encodes as an option with
        // no data.
        return ipAddressList == null ? 0 : ipAddressList.size() * 4;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        if (ipAddressList != null) {
            for (String ipAddress : ipAddressList) {
                // The low 32 bits of the parsed value are written; masking on decode turns them
                // back into a non-negative long.
                buffer.putInt((int) IPv4Base.parseAddress(ipAddress));
            }
        }
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        ipAddressList = new ArrayList<>();
        // A remainder of fewer than 4 bytes at the end is ignored.
        while (data.remaining() >= 4) {
            ipAddressList.add(IPv4Base.formatIPAddress(data.getInt() & 0xffffffffL));
        }
    }

    @Override
    protected Object getValue() {
        return ipAddressList;
    }
}
