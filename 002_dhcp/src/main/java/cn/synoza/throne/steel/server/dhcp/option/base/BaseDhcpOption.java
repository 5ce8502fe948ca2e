package cn.synoza.throne.steel.server.dhcp.option.base;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Common part of every option: the code and name, and the code-length-data framing on the wire.
 * Subclasses give the length of their data and read and write it.
 */
public abstract class BaseDhcpOption implements DhcpOption {

    private int code;

    private String name;

    private boolean v4;

    protected abstract void encodeData(ByteBuffer buffer);

    protected abstract void decodeData(ByteBuffer data);

    protected abstract Object getValue();

    @Override
    public ByteBuffer encode() throws IOException {
        int length = getLength();
        // The length byte holds 0 to 255, so longer data cannot be framed.
        if (length > 255) {
            throw new IOException(getName() + " too long: " + length);
        }
        // The 2 covers the code and length bytes. For example, two IPv4 addresses make a 10-byte
        // option.
        ByteBuffer buffer = ByteBuffer.allocate(2 + length);
        buffer.put((byte) code);
        buffer.put((byte) length);
        encodeData(buffer);
        // flip() leaves the buffer reading from the code byte through the last data byte.
        buffer.flip();
        return buffer;
    }

    /**
     * Reads the length byte at the buffer's position, then that many bytes of data
     */
    @Override
    public void decode(ByteBuffer buffer) throws IOException {
        if (!buffer.hasRemaining()) {
            throw new IOException(getName() + " has no length");
        }
        // The length is read as unsigned, 0 to 255.
        int length = buffer.get() & 0xff;
        // A length running past the end of the packet is refused rather than read into whatever
        // follows.
        if (length > buffer.remaining()) {
            throw new IOException(getName() + " length " + length + " passes the end of the packet");
        }
        // The slice limits decodeData to this option's bytes, and the outer buffer moves past them
        // whatever decodeData reads.
        ByteBuffer data = buffer.slice(buffer.position(), length);
        buffer.position(buffer.position() + length);
        decodeData(data);
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getName() {
        // An option without a name shows as, for example, "Option-6".
        return name != null ? name : "Option-" + code;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isV4() {
        return v4;
    }

    public void setV4(boolean v4) {
        this.v4 = v4;
    }

    @Override
    public String toString() {
        return getName() + ": " + getValue();
    }
}
