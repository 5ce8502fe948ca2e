/*
 * Checks DhcpV4Message decoding and encoding on bytes built by hand, without Spring or sockets. A
 * relayed DISCOVER is decoded field by field, a reply built from it survives an encode-decode
 * round trip with both typed and unknown options, and malformed packets are refused with
 * IOException.
 */
package cn.synoza.throne.steel.server.dhcp.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4BootFileNameOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ClientSystemArchitectureOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4DomainServersOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4LeaseTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ServerIdOption;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class DhcpV4MessageTest {

    private static final byte[] MAC = {0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};

    /**
     * Option 82 with length 6, wrapping sub-option 1 of four bytes; the code and length bytes are
     * included so the array can be compared with encode() output.
     */
    private static final byte[] RELAY_INFO = {82, 6, 1, 4, 0x11, 0x22, 0x33, 0x44};

    /**
     * A relayed DISCOVER as RFC 2131 lays it out, with pads between the options.
     */
    private static ByteBuffer discover() {
        ByteBuffer b = ByteBuffer.allocate(300);
        b.put((byte) 1).put((byte) 1).put((byte) 6).put((byte) 1); // op, htype, hlen, hops
        b.putInt(0xdeadbeef); // xid
        b.putShort((short) 0).putShort((short) 0x8000); // secs, flags
        // Skips ciaddr, yiaddr and siaddr at offsets 12 to 23, leaving them zero, so giaddr lands
        // at 24 and chaddr follows at 28.
        b.position(24);
        b.put(new byte[] {(byte) 192, 0, 2, 1}); // giaddr
        b.put(MAC);
        // The rest of chaddr, sname and file stay zero; the magic cookie sits at 236 and options
        // start at 240.
        b.position(236);
        b.putInt(0x63825363);
        // Option 53 of length 1 with message type 1, DISCOVER.
        b.put(new byte[] {53, 1, 1});
        // A pad byte, which the decoder must skip.
        b.put((byte) 0);
        // Parameter request list asking for options 1, 3, 6 and 67.
        b.put(new byte[] {55, 4, 1, 3, 6, 67});
        // Option 93 with the two-byte value 7.
        b.put(new byte[] {93, 2, 0, 7});
        b.put(RELAY_INFO);
        // End option, at offset 262.
        b.put((byte) 0xff);
        b.flip();
        // flip cuts the limit to the 263 bytes written; raising it back to 300 keeps zero padding
        // after the end option.
        b.limit(300);
        return b;
    }

    @Test
    void decodesARelayedDiscover() throws IOException {
        DhcpV4Message message = new DhcpV4Message(null, null);
        message.decode(discover());

        assertEquals(1, message.getMessageType());
        assertEquals(0xdeadbeefL, message.getTransactionId());
        assertArrayEquals(MAC, message.getChAddr());
        assertEquals("192.0.2.1", message.getGiAddr().getHostAddress());
        assertEquals(0x8000, message.getFlags());
        // Option 55's payload comes back as the list of codes it asked for.
        assertEquals(List.of(1, 3, 6, 67), message.getRequestedOptionCodes());
        assertEquals(7, ((DhcpV4ClientSystemArchitectureOption) message.getDhcpOption(93)).getUnsignedShort());
        assertEquals("Option-55(ParamRequestList)", message.getDhcpOption(55).getName());
    }

    @Test
    void aReplyEncodedAndDecodedKeepsItsFieldsAndOptions() throws IOException {
        DhcpV4Message request = new DhcpV4Message(null, null);
        request.decode(discover());
        DhcpV4Message reply = new DhcpV4Message(null, null);
        reply.setOp((short) 2);
        reply.setHtype((short) 1);
        reply.setHlen((short) 6);
        reply.setTransactionId(request.getTransactionId());
        reply.setYiAddr(InetAddress.getByName("192.0.2.50"));
        reply.setSiAddr(InetAddress.getByName("192.0.2.2"));
        reply.setGiAddr(request.getGiAddr());
        reply.setChAddr(request.getChAddr());
        reply.setFile("bootx64.efi");
        reply.setMessageType((short) 2);
        reply.putDhcpOption(new DhcpV4ServerIdOption("192.0.2.2"));
        // 0xfffffff0 is above Integer.MAX_VALUE, so the round trip checks that the lease time is
        // read back unsigned.
        reply.putDhcpOption(new DhcpV4LeaseTimeOption(0xfffffff0L));
        reply.putDhcpOption(new DhcpV4DomainServersOption(List.of("192.0.2.8", "192.0.2.9")));
        reply.putDhcpOption(new DhcpV4BootFileNameOption("pxelinux.0"));
        // The decoded option 82 object is put into the reply as it is.
        reply.putDhcpOption(request.getDhcpOption(82));

        ByteBuffer encoded = reply.encode();
        // The encoded reply must be exactly 300 bytes long.
        assertEquals(300, encoded.remaining());
        DhcpV4Message decoded = new DhcpV4Message(null, null);
        decoded.decode(encoded);

        assertEquals(2, decoded.getOp());
        assertEquals(2, decoded.getMessageType());
        assertEquals(0xdeadbeefL, decoded.getTransactionId());
        assertEquals("192.0.2.50", decoded.getYiAddr().getHostAddress());
        assertEquals("192.0.2.2", decoded.getSiAddr().getHostAddress());
        assertEquals("192.0.2.1", decoded.getGiAddr().getHostAddress());
        assertArrayEquals(MAC, decoded.getChAddr());
        assertEquals("bootx64.efi", decoded.getFile());
        assertEquals("192.0.2.2", ((DhcpV4ServerIdOption) decoded.getDhcpOption(54)).getIpAddress());
        assertEquals(0xfffffff0L, ((DhcpV4LeaseTimeOption) decoded.getDhcpOption(51)).getUnsignedInt());
        assertEquals(List.of("192.0.2.8", "192.0.2.9"), ((DhcpV4DomainServersOption) decoded.getDhcpOption(6)).getIpAddressList());
        assertEquals("pxelinux.0", ((DhcpV4BootFileNameOption) decoded.getDhcpOption(67)).getString());
        // the relay agent information, an option of unknown code, comes back out unchanged
        assertArrayEquals(RELAY_INFO, decoded.getDhcpOption(82).encode().array());
    }

    @Test
    void rejectsPacketsThatAreNotDhcp() {
        ByteBuffer too_short = ByteBuffer.allocate(100);
        // 100 bytes is shorter than the 236-byte fixed header, so decode must fail.
        assertThrows(IOException.class, () -> new DhcpV4Message(null, null).decode(too_short));

        ByteBuffer no_cookie = discover();
        // Zeroing offset 236 removes the magic cookie.
        no_cookie.putInt(236, 0);
        assertThrows(IOException.class, () -> new DhcpV4Message(null, null).decode(no_cookie));

        ByteBuffer option_past_end = discover();
        // Offset 245 is option 55's length byte: 240, plus three bytes of option 53, one pad byte
        // and one code byte; a length of 200 runs past the packet's end.
        option_past_end.put(240 + 3 + 1 + 1, (byte) 200); // length of option 55
        assertThrows(IOException.class, () -> new DhcpV4Message(null, null).decode(option_past_end));
    }
}
