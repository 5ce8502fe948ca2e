/*
 * Contract for producing an object's byte form as a ByteBuffer.
 */
package cn.synoza.throne.steel.server.dhcp.option.base;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Encodable {
    ByteBuffer encode() throws IOException;
}
