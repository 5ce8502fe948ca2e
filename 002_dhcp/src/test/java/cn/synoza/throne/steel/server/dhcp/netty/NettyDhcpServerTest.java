/*
 * End-to-end tests that send encoded DhcpV4Message packets over UDP from a socket posing as a
 * relay, decode what the server sends back, and inspect the bindings and pool in Redis. Together
 * they cover DISCOVER to OFFER, REQUEST to ACK or NAK, RELEASE and DECLINE without replies, an
 * exhausted pool, and a reply the server drops. One server and one relay socket, held in static
 * fields set up once, are shared by every test.
 */
package cn.synoza.throne.steel.server.dhcp.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.synoza.throne.steel.server.dhcp.DhcpServerTestBase;
import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;
import cn.synoza.throne.steel.server.dhcp.config.DhcpIpInfo;
import cn.synoza.throne.steel.server.dhcp.domain.DhcpV4Message;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ClientSystemArchitectureOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4LeaseTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RebindingTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RenewalTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RequestedIpAddressOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RoutersOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ServerIdOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4SubnetMaskOption;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A relay agent on 127.0.0.2:67 talks to a NettyDhcpServer on 127.0.0.1.
 */
class NettyDhcpServerTest extends DhcpServerTestBase {

    private static final String MAC = "0a0b0c0d0e0f";

    private static final String OTHER_MAC = "0a0b0c0d0e10";

    private static InetSocketAddress server;

    private static DatagramSocket relay;

    @Autowired
    private DhcpConfiguration dhcpConfiguration;

    @BeforeAll
    static void startServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Binding port 0 lets the system pick a free port; the socket is then closed so the server
        // can take that port.
        try (DatagramSocket free = new DatagramSocket(0, loopback)) {
            server = new InetSocketAddress(loopback, free.getLocalPort());
        }
        new NettyDhcpServer(List.of(loopback), null, server.getPort()).start();
        // Created unbound so that address reuse can be enabled before binding, which it must
        // precede to take effect.
        relay = new DatagramSocket(null);
        relay.setReuseAddress(true);
        relay.bind(new InetSocketAddress(RELAY, 67));
        // Ten seconds lets a missing reply fail the test instead of blocking it forever.
        relay.setSoTimeout(10000);
    }

    @Test
    void discoverGetsAnOfferFromThePool() throws Exception {
        DhcpV4Message offer = exchange(request((short) 1, MAC, null));

        assertEquals(2, offer.getMessageType());
        assertEquals(0x2a2a2a2aL, offer.getTransactionId());
        assertEquals(MAC, hex(offer.getChAddr()));
        String ip = offer.getYiAddr().getHostAddress();
        assertTrue(ip.matches("10\\.20\\.0\\.1[0-4]"), ip);
        assertEquals(dhcpConfiguration.getDhcp_ipv4_address(), ((DhcpV4ServerIdOption) offer.getDhcpOption(54)).getIpAddress());
        assertEquals(3600, ((DhcpV4LeaseTimeOption) offer.getDhcpOption(51)).getUnsignedInt());
        assertEquals(1800, ((DhcpV4RenewalTimeOption) offer.getDhcpOption(58)).getUnsignedInt());
        // With a 3600-second lease, the renewal time is half, 1800, and the rebinding time is
        // seven eighths, 3600×7/8=3150.
        assertEquals(3150, ((DhcpV4RebindingTimeOption) offer.getDhcpOption(59)).getUnsignedInt());
        assertEquals("255.255.255.0", ((DhcpV4SubnetMaskOption) offer.getDhcpOption(1)).getIpAddress());
        // The relay's own address is sent as the router.
        assertEquals(List.of(RELAY), ((DhcpV4RoutersOption) offer.getDhcpOption(3)).getIpAddressList());
        // architecture 7 has its own boot file
        assertEquals("bootx64.efi", offer.getFile());
    }

    @Test
    void requestGetsAnAckAndBindsTheAddress() throws Exception {
        String ip = exchange(request((short) 1, MAC, null)).getYiAddr().getHostAddress();

        // Type 3 is REQUEST, carrying the offered address in the requested-IP option.
        DhcpV4Message ack = exchange(request((short) 3, MAC, ip));

        assertEquals(5, ack.getMessageType());
        assertEquals(ip, ack.getYiAddr().getHostAddress());
        // The binding key's value is the address itself.
        assertEquals(ip, dynoJedisClient.get(bindingKey(ip, MAC)));
        assertFalse(pool().contains(ip));
    }

    @Test
    void releasePutsTheAddressBackInThePool() throws Exception {
        String ip = bind(MAC);

        // Type 7, RELEASE, gets no reply, so the test polls the pool instead of waiting on the
        // socket.
        send(request((short) 7, MAC, null));

        await(() -> pool().contains(ip));
        assertNull(dynoJedisClient.get(bindingKey(ip, MAC)));
    }

    @Test
    void declineTakesTheAddressOutOfThePool() throws Exception {
        String ip = bind(MAC);

        // Type 4, DECLINE, is sent with the address being refused and gets no reply.
        send(request((short) 4, MAC, ip));

        // one thread handles the requests in turn, so the offer comes after the decline is done
        assertNotEquals(ip, exchange(request((short) 1, MAC, null)).getYiAddr().getHostAddress());
        assertNull(dynoJedisClient.get(bindingKey(ip, MAC)));
        assertFalse(pool().contains(ip));
    }

    @Test
    void aDiscoverWhenEveryAddressIsBoundKeepsTheBindings() {
        for (String ip : ALL_IPS) {
            assertTrue(dhcpService.bingIp(RELAY, ip, "0a00000000" + ip.substring(8)));
        }

        // With the pool empty, discoverIp returns null and must not take an address from a
        // binding.
        assertNull(dhcpService.discoverIp(RELAY, OTHER_MAC));

        assertEquals("10.20.0.10", dynoJedisClient.get(bindingKey("10.20.0.10", "0a0000000010")));
        assertTrue(pool().isEmpty());
    }

    @Test
    void aReplyWhoseOptionsCannotBeFilledIsNotSent() throws Exception {
        // a relay with a pool but no subnet entry
        DhcpIpInfo ipinfo = dhcpConfiguration.getIpInfoMap().remove(RELAY);
        // A one-second timeout keeps the expected silence short.
        relay.setSoTimeout(1000);
        try {
            assertThrows(SocketTimeoutException.class, () -> exchange(request((short) 1, MAC, null)));
        } finally {
            relay.setSoTimeout(10000);
            dhcpConfiguration.getIpInfoMap().put(RELAY, ipinfo);
        }
    }

    @Test
    void requestForAnAddressBoundToAnotherMacGetsANak() throws Exception {
        String ip = bind(MAC);

        // The address is bound to MAC, so OTHER_MAC's request must be refused and the binding left
        // unchanged.
        DhcpV4Message nak = exchange(request((short) 3, OTHER_MAC, ip));

        assertEquals(6, nak.getMessageType());
        assertEquals(ip, dynoJedisClient.get(bindingKey(ip, MAC)));
    }

    /**
     * Runs DISCOVER then REQUEST for mac and checks for an ACK, leaving the offered address bound.
     */
    private String bind(String mac) throws Exception {
        String ip = exchange(request((short) 1, mac, null)).getYiAddr().getHostAddress();
        assertEquals(5, exchange(request((short) 3, mac, ip)).getMessageType());
        return ip;
    }

    /**
     * Builds a BOOTREQUEST from RELAY with a fixed transaction id and architecture 7. Setting
     * giaddr makes the server use RELAY's pool, and the requested-IP option is added only when an
     * address is given.
     */
    private static DhcpV4Message request(short type, String mac, String requested_ip) throws Exception {
        DhcpV4Message request = new DhcpV4Message(null, null);
        request.setOp((short) 1);
        request.setHtype((short) 1);
        request.setHlen((short) 6);
        request.setTransactionId(0x2a2a2a2aL);
        request.setGiAddr(InetAddress.getByName(RELAY));
        byte[] chAddr = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Two hex digits per byte, so 0a0b0c0d0e0f becomes 0x0a, 0x0b and so on up to 0x0f.
            chAddr[i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
        }
        request.setChAddr(chAddr);
        request.setMessageType(type);
        request.putDhcpOption(new DhcpV4ClientSystemArchitectureOption(7));
        if (requested_ip != null) {
            request.putDhcpOption(new DhcpV4RequestedIpAddressOption(requested_ip));
        }
        return request;
    }

    private static void send(DhcpV4Message request) throws Exception {
        byte[] bytes = request.encode().array();
        relay.send(new DatagramPacket(bytes, bytes.length, server));
    }

    private static DhcpV4Message exchange(DhcpV4Message request) throws Exception {
        send(request);
        // Only packet.getLength() bytes are decoded, so the unused part of the buffer is ignored.
        byte[] buffer = new byte[1500];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        relay.receive(packet);
        DhcpV4Message reply = new DhcpV4Message(null, null);
        reply.decode(ByteBuffer.wrap(buffer, 0, packet.getLength()));
        return reply;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte such as (byte) 0xf0 prints as f0.
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
