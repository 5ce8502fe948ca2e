package cn.synoza.throne.steel.server.dhcp.netty;

import cn.synoza.throne.steel.server.dhcp.domain.DhcpV4Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Decodes the content of a datagram into a DhcpV4Message that carries the address it came in on
 * and the sender, which DhcpV4PacketDecoder sets before each packet.
 */
public class DhcpV4ChannelDecoder extends MessageToMessageDecoder<ByteBuf> {

    private final InetSocketAddress localSocketAddress;

    /**
     * This is not final: it is set before each packet, so a decoder instance must not be shared
     * between channels.
     */
    private InetSocketAddress remoteSocketAddress;

    public DhcpV4ChannelDecoder(InetSocketAddress localSocketAddress) {
        this.localSocketAddress = localSocketAddress;
    }

    public void setRemoteSocketAddress(InetSocketAddress remoteSocketAddress) {
        this.remoteSocketAddress = remoteSocketAddress;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) throws Exception {
        DhcpV4Message message = new DhcpV4Message(localSocketAddress, remoteSocketAddress);
        // A decode failure is raised out of this method, so the packet produces no message and the
        // failure reaches the handler's exceptionCaught.
        message.decode(buf.nioBuffer());
        out.add(message);
    }
}
