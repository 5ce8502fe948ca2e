/*
 * Dispatches each decoded request by message type to a processor bean fetched from the Spring
 * context, then encodes that processor's reply into a datagram. It is marked sharable so one
 * instance can sit in the pipeline of every channel, and it keeps no state of its own.
 */
package cn.synoza.throne.steel.server.dhcp.netty;

import cn.synoza.throne.steel.server.dhcp.domain.DhcpV4Message;
import cn.synoza.throne.steel.server.dhcp.request.DhcpV4DeclineProcessor;
import cn.synoza.throne.steel.server.dhcp.request.DhcpV4DiscoverProcessor;
import cn.synoza.throne.steel.server.dhcp.request.DhcpV4MessageProcessor;
import cn.synoza.throne.steel.server.dhcp.request.DhcpV4ReleaseProcessor;
import cn.synoza.throne.steel.server.dhcp.request.DhcpV4RequestProcessor;
import cn.synoza.throne.steel.server.dhcp.util.SpringContextUtils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each request to the processor of its message type and sends the reply back as RFC 2131
 * 4.1 says: to the relay agent, else to the client's address, else broadcast.
 */
@ChannelHandler.Sharable
public class DhcpV4ChannelHandler extends SimpleChannelInboundHandler<DhcpV4Message> {
    private static final Logger log = LoggerFactory.getLogger(DhcpV4ChannelHandler.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DhcpV4Message request) throws Exception {
        Class<? extends DhcpV4MessageProcessor> processor_class;
        // In RFC 2132, codes 1, 3, 4 and 7 are DISCOVER, REQUEST, DECLINE and RELEASE. Any other
        // type is logged and dropped, including 0, which a message without a type option reports.
        switch (request.getMessageType()) {
            case 1:
                processor_class = DhcpV4DiscoverProcessor.class;
                break;
            case 3:
                processor_class = DhcpV4RequestProcessor.class;
                break;
            case 4:
                processor_class = DhcpV4DeclineProcessor.class;
                break;
            case 7:
                processor_class = DhcpV4ReleaseProcessor.class;
                break;
            default:
                log.warn("DhcpV4ChannelHandler drops message type {} from {}", request.getMessageType(), request.getRemoteAddress());
                return;
        }
        // A zero giaddr means the client sits on a directly attached link, so the address the
        // packet arrived on identifies that link; otherwise the relay's giaddr does.
        InetAddress client_link_address = request.getGiAddr().isAnyLocalAddress()
                ? request.getLocalAddress().getAddress() : request.getGiAddr();
        DhcpV4Message reply = SpringContextUtils.getBean(processor_class).processMessage(request, client_link_address);
        // A null reply means nothing is sent back.
        if (reply == null) {
            return;
        }
        InetSocketAddress recipient;
        // The reply's giaddr is checked, not the request's, so the processor's reply decides
        // whether the answer goes to a relay on server port 67; direct answers go to client port
        // 68.
        if (!reply.getGiAddr().isAnyLocalAddress()) {
            recipient = new InetSocketAddress(reply.getGiAddr(), 67);
        } else if (!request.getCiAddr().isAnyLocalAddress()) {
            recipient = new InetSocketAddress(request.getCiAddr(), 68);
        } else {
            recipient = new InetSocketAddress("255.255.255.255", 68);
        }
        // encode returns the buffer at position 0 with its full length, so the whole padded packet
        // is wrapped and sent.
        ctx.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(reply.encode()), recipient));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Only logs the failure, without closing the channel.
        log.error("DhcpV4ChannelHandler failed on a request", cause);
    }
}
