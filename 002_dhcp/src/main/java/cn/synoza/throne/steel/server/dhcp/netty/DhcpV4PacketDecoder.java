/*
 * Netty datagram decoder that records each packet's sender on the wrapped DhcpV4ChannelDecoder,
 * then hands the packet to DatagramPacketDecoder, which passes its content to that same decoder.
 */
package cn.synoza.throne.steel.server.dhcp.netty;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.DatagramPacketDecoder;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class DhcpV4PacketDecoder extends DatagramPacketDecoder {
    private static final Logger log = LoggerFactory.getLogger(DhcpV4PacketDecoder.class);
    DhcpV4ChannelDecoder dhcpV4ChannelDecoder;

    public DhcpV4PacketDecoder(DhcpV4ChannelDecoder dhcpV4ChannelDecoder) {
        super(dhcpV4ChannelDecoder);
        this.dhcpV4ChannelDecoder = dhcpV4ChannelDecoder;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj) throws Exception {
        log.info("DhcpV4PacketDecoder channelRead obj:{}", obj);
        // A message that is not a DatagramPacket is neither decoded nor passed on. The sender is
        // set before super.channelRead so the wrapped decoder can read it while decoding this
        // packet.
        if(obj instanceof DatagramPacket) {
            dhcpV4ChannelDecoder.setRemoteSocketAddress((InetSocketAddress) ((DatagramPacket)obj).sender());
            super.channelRead(ctx, obj);
        }
    }
}
