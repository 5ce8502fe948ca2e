/*
 * Holds one unsigned byte in a short; it is always one byte long on the wire, and an empty payload
 * decodes as 0.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;

public class BaseUnsignedByteOption extends BaseDhcpOption {

    private short unsignedByte;

    public BaseUnsignedByteOption(short unsignedByte) {
        this.unsignedByte = unsignedByte;
    }

    public short getUnsignedByte() {
        return unsignedByte;
    }

    @Override
    public int getLength() {
        return 1;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        // The cast keeps only the low eight bits.
        buffer.put((byte) unsignedByte);
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        // The mask maps byte 0xff to 255 instead of -1.
        unsignedByte = data.hasRemaining() ? (short) (data.get() & 0xff) : 0;
    }

    @Override
    protected Object getValue() {
        return unsignedByte;
    }
}
