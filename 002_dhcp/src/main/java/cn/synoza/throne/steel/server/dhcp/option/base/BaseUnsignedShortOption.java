/*
 * Holds a 16-bit unsigned value in an int, two bytes on the wire; fewer than two bytes decode as
 * 0.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;

public class BaseUnsignedShortOption extends BaseDhcpOption {

    private int unsignedShort;

    public BaseUnsignedShortOption(int unsignedShort) {
        this.unsignedShort = unsignedShort;
    }

    public int getUnsignedShort() {
        return unsignedShort;
    }

    @Override
    public int getLength() {
        return 2;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        buffer.putShort((short) unsignedShort);
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        // The mask maps short -1 to 65535, so values above 32767 survive a round trip.
        unsignedShort = data.remaining() < 2 ? 0 : data.getShort() & 0xffff;
    }

    @Override
    protected Object getValue() {
        return unsignedShort;
    }
}
