package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BaseStringOption extends BaseDhcpOption {

    private String string;

    public BaseStringOption(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    @Override
    public int getLength() {
        return string == null ? 0 : string.getBytes(StandardCharsets.US_ASCII).length;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        if (string != null) {
            buffer.put(string.getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * A trailing NUL, which some clients send, is not part of the text
     */
    @Override
    protected void decodeData(ByteBuffer data) {
        string = StandardCharsets.US_ASCII.decode(data).toString().replaceAll("\u0000+$", "");
    }

    @Override
    protected Object getValue() {
        return string;
    }
}
