/*
 * Keeps an option's payload as raw bytes wrapped in BaseOpaqueData, so options with no typed
 * decoding pass through as they came: decode copies whatever bytes remain, and encode writes them
 * back.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.nio.ByteBuffer;

public class BaseOpaqueDataOption extends BaseDhcpOption {

    private BaseOpaqueData baseOpaqueData;

    public BaseOpaqueDataOption() {
        this(null);
    }

    public BaseOpaqueDataOption(BaseOpaqueData baseOpaqueData) {
        this.baseOpaqueData = baseOpaqueData;
    }

    @Override
    public int getLength() {
        // Zero when there is no wrapper or no array, which also makes encodeData write nothing.
        return baseOpaqueData == null || baseOpaqueData.getData() == null ? 0 : baseOpaqueData.getData().length;
    }

    @Override
    protected void encodeData(ByteBuffer buffer) {
        if (getLength() > 0) {
            buffer.put(baseOpaqueData.getData());
        }
    }

    @Override
    protected void decodeData(ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        baseOpaqueData = new BaseOpaqueData(bytes);
    }

    @Override
    protected Object getValue() {
        return baseOpaqueData;
    }
}
