/*
 * Contract for filling an object from bytes read out of a ByteBuffer.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Decodable {
    void decode(ByteBuffer buffer) throws IOException;
}
