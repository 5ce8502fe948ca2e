package cn.synoza.throne.steel.server.dhcp.option.base;

import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

/**
 * Raw bytes of an option whose content is kept as it came
 */
public class BaseOpaqueData {

    /**
     * The array is held as given, not copied, so later changes by the caller show here.
     */
    private byte[] data;

    public BaseOpaqueData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return CommonUtils.toHexString(data);
    }
}
