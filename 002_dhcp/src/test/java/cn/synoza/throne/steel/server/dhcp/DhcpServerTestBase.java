/*
 * Shared base for tests that run the whole Spring context. Subclasses get DhcpService and the
 * Redis client, a freshly reset pool for RELAY before every test, and helpers that read the pool
 * list and build binding keys the way the service stores them.
 */
package cn.synoza.throne.steel.server.dhcp;

import cn.synoza.throne.steel.server.dhcp.service.DhcpService;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The program's context on a real Redis, with the pool of relay 127.0.0.2 (application-test.yml)
 * rebuilt before each test. dhcp.interface is the first interface that is up, not loopback and has
 * an IPv4 address.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class DhcpServerTestBase {

    protected static final String RELAY = "127.0.0.2";

    protected static final String POOL_KEY = "steel:dhcp:available:ips:" + RELAY;

    protected static final List<String> ALL_IPS = List.of("10.20.0.10", "10.20.0.11", "10.20.0.12", "10.20.0.13", "10.20.0.14");

    @Autowired
    protected DhcpService dhcpService;

    @Autowired
    protected DynoJedisClient dynoJedisClient;

    @DynamicPropertySource
    static void dhcpInterface(DynamicPropertyRegistry registry) throws SocketException {
        // Picks the first matching interface so the context can start on any machine; if none
        // matches, no property is registered.
        for (NetworkInterface net_if : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (net_if.isUp() && !net_if.isLoopback()
                    && net_if.getInterfaceAddresses().stream().anyMatch(a -> a.getAddress() instanceof Inet4Address)) {
                registry.add("dhcp.interface", net_if::getName);
                return;
            }
        }
    }

    @BeforeEach
    void resetIpPool() {
        // Keeps tests independent, since each one takes or frees addresses in the same Redis.
        dhcpService.resetIpPool();
    }

    protected List<String> pool() {
        // Range 0 to -1 reads the whole list, first to last.
        return dynoJedisClient.lrange(POOL_KEY, 0, -1);
    }

    protected String bindingKey(String ip, String mac) {
        return String.format("steel:dhcp:ip:mac-%s-%s-%s", RELAY, ip, mac);
    }
}
