/*
 * Exercises the IPv4 address, network and utility classes on documentation-range addresses.
 * strings() turns each result list into strings so a whole list is compared at once. One test
 * covers network properties, subnetting, exclusion and host iteration. One covers merging and
 * range summarizing, and one covers parsing, numeric form, classification and rejected input.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IPv4Test {

    private static List<String> strings(List<?> items) {
        List<String> strings = new ArrayList<>();
        items.forEach(item -> strings.add(item.toString()));
        return strings;
    }

    @Test
    void networkSubnetsAndExcludes() {
        // A dotted netmask is accepted and becomes a prefix length, and the host part .77 is kept
        // in the CIDR form.
        IPv4Network network = new IPv4Network("192.0.2.77/255.255.255.0");

        assertEquals("192.0.2.77/24", network.cidrSignature());
        assertEquals("255.255.255.0", network.netmask());
        assertEquals("192.0.2.255", network.broadcast());
        // The expected gateway is one below the broadcast address.
        assertEquals("192.0.2.254", network.gateway());
        assertEquals(254, network.hostSize());
        // Asking for 3 subnets yields four /26 blocks, which is two more prefix bits, so the count
        // is rounded up to a power of two.
        assertEquals(Arrays.asList("192.0.2.0/26", "192.0.2.64/26", "192.0.2.128/26", "192.0.2.192/26"), strings(network.subnetsByCount(3)));
        assertEquals("192.0.2.0/23", network.supernet().toString());
        assertTrue(new IPv4Network("192.0.2.64/26").subnetOf(network));
        assertTrue(network.contains(new IPv4Address("192.0.2.1")));
        assertFalse(network.contains(new IPv4Address("192.0.3.1")));
        // Removing one /32 from a /28 leaves the other 15 addresses as the fewest aligned blocks,
        // 1 + 2 + 4 + 8, in ascending order.
        assertEquals(Arrays.asList("192.0.2.0/32", "192.0.2.2/31", "192.0.2.4/30", "192.0.2.8/29"),
                strings(new IPv4Network("192.0.2.0/28").excludeNetworks(new IPv4Network("192.0.2.1/32"))));
        assertEquals(Arrays.asList("192.0.2.1/32", "192.0.2.2/31", "192.0.2.4/30", "192.0.2.8/29"),
                strings(new IPv4Network("192.0.2.0/28").excludeNetworks(new IPv4Network("192.0.2.0/32"))));

        Iterator<IPv4Address> hosts = new IPv4Network("192.0.2.0/29").iterHostsExcludeAddrs(Arrays.asList("192.0.2.3", "192.0.2.5"));
        List<String> left = new ArrayList<>();
        while (hosts.hasNext()) {
            left.add(hosts.next().toString());
        }
        // The two excluded addresses are missing, and .1 is missing from the expected list as
        // well; .0 and .7 are the network and broadcast addresses of the /29.
        assertEquals(Arrays.asList("192.0.2.2", "192.0.2.4", "192.0.2.6"), left);
    }

    @Test
    void utilsMergeAndSummarize() {
        assertEquals(Arrays.asList("192.0.2.0/24"), strings(IPv4Utils.mergeIPNetworks(new IPv4Network("192.0.2.0/26"),
                new IPv4Network("192.0.2.64/26"), new IPv4Network("192.0.2.128/25"))));
        assertEquals(Arrays.asList("0.0.0.0/0"), strings(IPv4Utils.mergeIPNetworks(new IPv4Network("0.0.0.0/1"), new IPv4Network("128.0.0.0/1"))));
        // From .0 to .130 is 131 addresses, covered by a /25 of 128, a /31 of 2 and a /32 for
        // .130.
        assertEquals(Arrays.asList("192.0.2.0/25", "192.0.2.128/31", "192.0.2.130/32"),
                strings(IPv4Utils.summarizeAddressByRange(new IPv4Address("192.0.2.0"), new IPv4Address("192.0.2.130"))));
        // A start address above the end address is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> IPv4Utils.summarizeAddressByRange(new IPv4Address("192.0.2.9"), new IPv4Address("192.0.2.1")));
        assertEquals("255.255.255.240", IPv4Utils.cidrToNetmask("192.0.2.0/28"));
    }

    @Test
    void addressesParseAndClassify() {
        IPv4Address address = new IPv4Address("192.168.1.20");
        // The numeric form is 192·2^24 + 168·2^16 + 1·2^8 + 20 = 3232235796, and the next line
        // converts it back.
        assertEquals(3232235796L, address.addressLong());
        assertEquals("192.168.1.20", new IPv4Address(3232235796L).toString());
        assertTrue(address.isPrivate());
        assertTrue(new IPv4Address("127.0.0.1").isLoopback());
        assertTrue(new IPv4Address("224.0.0.1").isMulticast());
        // The mask has 8 + 8 + 4 leading one bits.
        assertEquals(20, new IPv4Address("255.255.240.0").netmaskBits());
        // Out-of-range octets, wrong octet counts, empty octets, letters and signs must all throw.
        for (String bad : Arrays.asList("256.0.0.1", "1.2.3", "1.2.3.4.5", "1..2.3", "a.b.c.d", "1.2.3.-4", "")) {
            assertThrows(IllegalArgumentException.class, () -> new IPv4Address(bad), bad);
        }
        // 2^32 is one past the largest 32-bit address.
        assertThrows(IllegalArgumentException.class, () -> new IPv4Address(1L << 32));
        assertThrows(IllegalArgumentException.class, () -> new IPv4Network("192.0.2.0/33"));
    }
}
