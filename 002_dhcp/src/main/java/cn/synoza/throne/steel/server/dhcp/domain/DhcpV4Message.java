package cn.synoza.throne.steel.server.dhcp.domain;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.base.DhcpOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4MsgTypeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4OptionFactory;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ParamRequestOption;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A DHCPv4 packet (RFC 2131): the fixed BOOTP fields, then the magic cookie and the options (RFC
 * 2132) up to the end option.
 */
@Getter
@Setter
public class DhcpV4Message implements DhcpMessage {

    /**
     * These four bytes follow the fixed fields and mark the start of the options; decode rejects a
     * packet without them.
     */
    private static final int MAGIC_COOKIE = 0x63825363;

    private static final int CHADDR_LENGTH = 16;

    private static final int SNAME_LENGTH = 64;

    private static final int FILE_LENGTH = 128;

    /**
     * a BOOTP packet is never shorter than this
     */
    private static final int MIN_PACKET_LENGTH = 300;

    /**
     * Fixed at construction and never written into the encoded bytes.
     */
    private final InetSocketAddress localAddress;

    private final InetSocketAddress remoteAddress;

    private short op;
    private short htype;
    private short hlen;
    private short hops;
    /**
     * Held as a long so the unsigned 32-bit value stays non-negative; encode casts it back to int,
     * which keeps the same bits.
     */
    private long transactionId;
    private int secs;
    private int flags;
    private InetAddress ciAddr = zeroAddress();
    private InetAddress yiAddr = zeroAddress();
    private InetAddress siAddr = zeroAddress();
    private InetAddress giAddr = zeroAddress();
    /**
     * After decode this holds only the first hlen bytes of the 16-byte field, capped at 16.
     */
    private byte[] chAddr;
    private String sName;
    private String file;

    @Getter(lombok.AccessLevel.NONE)
    @Setter(lombok.AccessLevel.NONE)
    private final Map<Integer, DhcpOption> dhcpOptions = new LinkedHashMap<>();

    public DhcpV4Message(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    public void putDhcpOption(DhcpOption dhcpOption) {
        dhcpOptions.put(dhcpOption.getCode(), dhcpOption);
    }

    @Override
    public DhcpOption getDhcpOption(int optionCode) {
        return dhcpOptions.get(optionCode);
    }

    public boolean hasOption(int optionCode) {
        return dhcpOptions.containsKey(optionCode);
    }

    @Override
    public short getMessageType() {
        DhcpOption option = getDhcpOption(DhcpV4OptionEnum.V4OPTION_MESSAGE_TYPE.getCode());
        // Gives 0 when the option is missing or is not a message type option.
        return option instanceof DhcpV4MsgTypeOption ? ((DhcpV4MsgTypeOption) option).getUnsignedByte() : 0;
    }

    @Override
    public void setMessageType(short messageType) {
        putDhcpOption(new DhcpV4MsgTypeOption(messageType));
    }

    @Override
    public List<Integer> getRequestedOptionCodes() {
        List<Integer> codes = new ArrayList<>();
        DhcpOption option = getDhcpOption(DhcpV4OptionEnum.V4OPTION_PARAM_REQUEST_LIST.getCode());
        // The result stays an empty list when the client sent no parameter request list.
        if (option instanceof DhcpV4ParamRequestOption && ((DhcpV4ParamRequestOption) option).getUnsignedByteList() != null) {
            for (Short code : ((DhcpV4ParamRequestOption) option).getUnsignedByteList()) {
                codes.add(code.intValue());
            }
        }
        return codes;
    }

    public void decode(ByteBuffer buffer) throws IOException {
        // 240 is the 236 bytes of fixed BOOTP fields (1+1+1+1+4+2+2+4×4+16+64+128) plus the 4-byte
        // magic cookie, so a shorter packet cannot hold them.
        if (buffer.remaining() < 240) {
            throw new IOException("DHCPv4 packet too short: " + buffer.remaining());
        }
        // Each byte and short is masked so that high values come out positive; for example, byte
        // 0xff gives 255.
        op = (short) (buffer.get() & 0xff);
        htype = (short) (buffer.get() & 0xff);
        hlen = (short) (buffer.get() & 0xff);
        hops = (short) (buffer.get() & 0xff);
        transactionId = buffer.getInt() & 0xffffffffL;
        secs = buffer.getShort() & 0xffff;
        flags = buffer.getShort() & 0xffff;
        ciAddr = readAddress(buffer);
        yiAddr = readAddress(buffer);
        siAddr = readAddress(buffer);
        giAddr = readAddress(buffer);
        byte[] chAddrField = new byte[CHADDR_LENGTH];
        buffer.get(chAddrField);
        // hlen says how many chaddr bytes are used, so Ethernet's hlen 6 keeps 6 bytes. The cap at
        // 16 keeps a larger hlen from overrunning the field.
        chAddr = new byte[Math.min(hlen, CHADDR_LENGTH)];
        System.arraycopy(chAddrField, 0, chAddr, 0, chAddr.length);
        sName = readString(buffer, SNAME_LENGTH);
        file = readString(buffer, FILE_LENGTH);
        if (buffer.getInt() != MAGIC_COOKIE) {
            throw new IOException("DHCPv4 packet without the magic cookie");
        }
        // Reading stops when the buffer runs out or when the factory returns no option for a code.
        // Each option's decode moves the position past its length byte and its data.
        while (buffer.hasRemaining()) {
            int code = buffer.get() & 0xff;
            if (code == 0) {
                // pad
                continue;
            }
            DhcpOption option = DhcpV4OptionFactory.getDhcpOption(code);
            if (option == null) {
                // end option
                break;
            }
            option.decode(buffer);
            putDhcpOption(option);
        }
    }

    public ByteBuffer encode() throws IOException {
        List<ByteBuffer> options = new ArrayList<>();
        // This counts 240 bytes of fixed fields and cookie plus 1 for the end code, and each
        // option then adds its encoded size.
        int length = 240 + 1;
        for (DhcpOption option : dhcpOptions.values()) {
            ByteBuffer encoded = option.encode();
            options.add(encoded);
            length += encoded.remaining();
        }
        // The buffer is sized to the content or to 300 bytes, whichever is larger; for example,
        // 241 + 20 option bytes = 261 becomes 300.
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(length, MIN_PACKET_LENGTH));
        buffer.put((byte) op);
        buffer.put((byte) htype);
        buffer.put((byte) hlen);
        buffer.put((byte) hops);
        buffer.putInt((int) transactionId);
        buffer.putShort((short) secs);
        buffer.putShort((short) flags);
        // Each IPv4 address gives four bytes, which keeps every later field at its fixed offset.
        buffer.put(ciAddr.getAddress());
        buffer.put(yiAddr.getAddress());
        buffer.put(siAddr.getAddress());
        buffer.put(giAddr.getAddress());
        // writeBytes advances by the full field width, so a null or short value still leaves later
        // fields at their offsets, and a longer value is cut.
        writeBytes(buffer, chAddr, CHADDR_LENGTH);
        writeBytes(buffer, sName == null ? null : sName.getBytes(StandardCharsets.US_ASCII), SNAME_LENGTH);
        writeBytes(buffer, file == null ? null : file.getBytes(StandardCharsets.US_ASCII), FILE_LENGTH);
        buffer.putInt(MAGIC_COOKIE);
        for (ByteBuffer option : options) {
            buffer.put(option);
        }
        buffer.put((byte) DhcpV4OptionEnum.V4OPTION_EOF.getCode());
        // the rest up to the minimum length stays zero: pad options
        buffer.position(0);
        return buffer;
    }

    public String toStringWithOptions() {
        StringBuilder s = new StringBuilder();
        s.append("DhcpV4Message: local=").append(localAddress).append(" remote=").append(remoteAddress)
                .append(" op=").append(op).append(" htype=").append(htype).append(" hlen=").append(hlen)
                .append(" hops=").append(hops).append(" xid=").append(transactionId).append(" secs=").append(secs)
                .append(" flags=").append(flags).append(" ciaddr=").append(ciAddr.getHostAddress())
                .append(" yiaddr=").append(yiAddr.getHostAddress()).append(" siaddr=").append(siAddr.getHostAddress())
                .append(" giaddr=").append(giAddr.getHostAddress()).append(" chaddr=").append(CommonUtils.toHexString(chAddr))
                .append(" sname=").append(sName).append(" file=").append(file);
        for (DhcpOption option : dhcpOptions.values()) {
            s.append("\n\t").append(option);
        }
        return s.toString();
    }

    private static InetAddress zeroAddress() {
        // A newly allocated buffer is all zeros, which reads as 0.0.0.0.
        return readAddress(ByteBuffer.allocate(4));
    }

    private static InetAddress readAddress(ByteBuffer buffer) {
        byte[] address = new byte[4];
        buffer.get(address);
        try {
            return InetAddress.getByAddress(address);
        } catch (java.net.UnknownHostException e) {
            // four bytes are always a valid IPv4 address
            throw new IllegalStateException(e);
        }
    }

    private static String readString(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        int end = 0;
        // The scan stops at the first zero byte, so trailing padding is dropped, and a field with
        // no zero byte is read in full.
        while (end < length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }

    private static void writeBytes(ByteBuffer buffer, byte[] bytes, int length) {
        int written = bytes == null ? 0 : Math.min(bytes.length, length);
        if (written > 0) {
            buffer.put(bytes, 0, written);
        }
        // Skips the unwritten rest of the field; for example, a 10-byte file name skips 118 more
        // bytes, which stay zero.
        buffer.position(buffer.position() + length - written);
    }
}
