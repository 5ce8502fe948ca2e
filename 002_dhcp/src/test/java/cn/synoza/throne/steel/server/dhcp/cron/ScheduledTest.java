/*
 * Drives the scheduled jobs directly against the real Redis of the test base: lease cleanup, offer
 * cleanup, pool size checking and the node heartbeat key. Each test sets up keys by hand, calls
 * one job once and then checks bindings, offers and pool contents.
 */
package cn.synoza.throne.steel.server.dhcp.cron;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.synoza.throne.steel.server.dhcp.DhcpServerTestBase;
import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScheduledTest extends DhcpServerTestBase {

    /**
     * A time far in the past, in the yyyyMMddHHmmss form, so any entry carrying it counts as
     * expired.
     */
    private static final String PAST = "20000101000000";

    @Autowired
    private IPCleanScheduled ipCleanScheduled;

    @Autowired
    private IpPoolCheckScheduled ipPoolCheckScheduled;

    @Autowired
    private NodeScheduled nodeScheduled;

    @Autowired
    private DhcpConfiguration dhcpConfiguration;

    @Test
    void cleanOvertimeBindIpFreesExpiredLeasesOnly() {
        assertTrue(dhcpService.bingIp(RELAY, "10.20.0.10", "0a0000000001"));
        assertTrue(dhcpService.bingIp(RELAY, "10.20.0.11", "0a0000000002"));
        // Gives only the first binding's member the past score in the overtime sorted set, so the
        // job must free it and leave the second.
        dynoJedisClient.zadd("steel:dhcp:ip:overtime", Double.parseDouble(PAST), bindingKey("10.20.0.10", "0a0000000001"));

        ipCleanScheduled.cleanOvertimeBindIp();

        assertNull(dynoJedisClient.get(bindingKey("10.20.0.10", "0a0000000001")));
        assertTrue(pool().contains("10.20.0.10"));
        assertEquals("10.20.0.11", dynoJedisClient.get(bindingKey("10.20.0.11", "0a0000000002")));
        assertFalse(pool().contains("10.20.0.11"));
    }

    @Test
    void cleanOvertimeDiscoverIpFreesExpiredOffersUnlessBound() {
        String offered = dhcpService.discoverIp(RELAY, "0a0000000001");
        String kept = dhcpService.discoverIp(RELAY, "0a0000000003");
        String bound = dhcpService.discoverIp(RELAY, "0a0000000002");
        assertTrue(dhcpService.bingIp(RELAY, bound, "0a0000000002"));
        // Offer keys take the relay, address and MAC; their value is a time, set here to PAST for
        // two of the three offers.
        String offer_key = "steel:dhcp:discover:ip:mac-" + RELAY + "-%s-%s";
        dynoJedisClient.set(String.format(offer_key, offered, "0a0000000001"), PAST);
        dynoJedisClient.set(String.format(offer_key, bound, "0a0000000002"), PAST);

        ipCleanScheduled.cleanOvertimeDiscoverIp();

        assertNull(dynoJedisClient.get(String.format(offer_key, offered, "0a0000000001")));
        assertTrue(pool().contains(offered));
        assertNull(dynoJedisClient.get(String.format(offer_key, bound, "0a0000000002")));
        // Its offer expired, but the address is bound, so it must not return to the pool.
        assertFalse(pool().contains(bound));
        // an offer whose time has not come stays
        assertTrue(dynoJedisClient.get(String.format(offer_key, kept, "0a0000000003")) != null);
        assertFalse(pool().contains(kept));
    }

    @Test
    void checkIpPoolRebuildsAPoolThatLostMoreThanAFifth() {
        dynoJedisClient.lrem(POOL_KEY, 0, "10.20.0.10");
        ipPoolCheckScheduled.checkIpPool();
        // Losing one of five is exactly a fifth, so there is no rebuild and four remain.
        assertEquals(4, pool().size());

        dynoJedisClient.lrem(POOL_KEY, 0, "10.20.0.11");
        ipPoolCheckScheduled.checkIpPool();
        // Losing two of five is more than a fifth, so the pool is rebuilt to all five.
        assertEquals(5, pool().size());
    }

    @Test
    void setNodeIPKeepsThisNodesKeyAlive() {
        String key = "steel:dhcp:cluster:" + dhcpConfiguration.getDhcp_ipv4_address();
        dynoJedisClient.del(key);

        nodeScheduled.setNodeIP();

        assertEquals(dhcpConfiguration.getDhcp_ipv4_address(), dynoJedisClient.get(key));
        long ttl = dynoJedisClient.ttl(key);
        // The key must carry a TTL of at most 30 seconds, so it disappears if this node stops
        // refreshing it.
        assertTrue(ttl > 0 && ttl <= 30, "ttl " + ttl);
    }
}
