/*
 * Holds a 32-bit unsigned value in a long, four bytes on the wire; fewer than four bytes decode as
 * 0.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;

public class BaseUnsignedIntOption extends BaseDhcpOption {

    private long unsignedInt;

    public BaseUnsignedIntOption(long unsignedInt) {
        this.unsignedInt = unsignedInt;
    }

    public long getUnsignedInt() {
        return unsignedInt;
    }

    @Override
    public int getLength() {
        return 4;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        buffer.putInt((int) unsignedInt);
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        // The mask maps int -16 back to 4294967280 (0xfffffff0) rather than a negative number.
        unsignedInt = data.remaining() < 4 ? 0 : data.getInt() & 0xffffffffL;
    }

    @Override
    protected Object getValue() {
        return unsignedInt;
    }
}
