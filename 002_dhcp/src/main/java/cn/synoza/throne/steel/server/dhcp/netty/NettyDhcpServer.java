package cn.synoza.throne.steel.server.dhcp.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds a UDP channel on each address at the port, and one on the wildcard address for the
 * broadcasts of clients on the interface's own link. The processors keep the request they work on
 * in their fields, so one thread handles every channel.
 */
public class NettyDhcpServer {
    private static final Logger log = LoggerFactory.getLogger(NettyDhcpServer.class);

    private final List<InetAddress> addresses;

    private final NetworkInterface networkInterface;

    private final int port;

    /**
     * A single thread serves every channel. Processors keep the current request in their fields,
     * so two requests must never run at once.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);

    /**
     * The same handler instance is added to every channel.
     */
    private final DhcpV4ChannelHandler handler = new DhcpV4ChannelHandler();

    public NettyDhcpServer(List<InetAddress> addresses, NetworkInterface networkInterface, int port) {
        this.addresses = addresses;
        this.networkInterface = networkInterface;
        this.port = port;
    }

    /**
     * Returns once every channel is bound.
     */
    public void start() throws InterruptedException {
        for (InetAddress address : addresses) {
            // A channel bound to a specific address reports that same address as its local one.
            bind(new InetSocketAddress(address, port), new InetSocketAddress(address, port));
        }
        if (networkInterface != null && !addresses.isEmpty()) {
            // The wildcard channel reports the first address as local, so broadcasts are handled
            // as if they arrived on it. It is bound only when an interface is given and there is
            // at least one address.
            bind(new InetSocketAddress(port), new InetSocketAddress(addresses.get(0), port));
        }
    }

    private void bind(InetSocketAddress bind_address, InetSocketAddress local_address) throws InterruptedException {
        new Bootstrap().group(group)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .option(ChannelOption.SO_REUSEADDR, true)
                .handler(new ChannelInitializer<DatagramChannel>() {
                    @Override
                    protected void initChannel(DatagramChannel channel) {
                        // Each channel gets its own decoder, because the decoder holds the sender
                        // of the packet being decoded.
                        channel.pipeline().addLast(new DhcpV4PacketDecoder(new DhcpV4ChannelDecoder(local_address)), handler);
                    }
                })
                .bind(bind_address).sync();
        log.info("NettyDhcpServer bound {}", bind_address);
    }
}
