/*
 * Holds a list of unsigned bytes, each kept as a Short in 0..255, with one byte per element on the
 * wire; the length is the element count, and a null list encodes nothing.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BaseUnsignedByteListOption extends BaseDhcpOption {

    private List<Short> unsignedByteList;

    public BaseUnsignedByteListOption(List<Short> unsignedByteList) {
        this.unsignedByteList = unsignedByteList;
    }

    public List<Short> getUnsignedByteList() {
        return unsignedByteList;
    }

    @Override
    public int getLength() {
        return unsignedByteList == null ? 0 : unsignedByteList.size();
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        if (unsignedByteList != null) {
            for (Short unsignedByte : unsignedByteList) {
                // Only the low eight bits are written, so 300 would go out as 44.
                buffer.put(unsignedByte.byteValue());
            }
        }
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        unsignedByteList = new ArrayList<>();
        while (data.hasRemaining()) {
            // Masking turns byte -1 into 255 rather than -1.
            unsignedByteList.add((short) (data.get() & 0xff));
        }
    }

    @Override
    protected Object getValue() {
        return unsignedByteList;
    }
}
