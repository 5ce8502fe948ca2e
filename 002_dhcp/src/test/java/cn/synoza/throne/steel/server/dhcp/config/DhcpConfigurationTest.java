/*
 * Unit tests of DhcpConfiguration, built by hand without Spring. They cover splitting an address
 * range into per-subnet entries, converting lease terms with unit suffixes to seconds, and
 * resolving the configured interface from one of its addresses.
 */
package cn.synoza.throne.steel.server.dhcp.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DhcpConfigurationTest {

    @Test
    void expandsAnIpRangeIntoSubnets() {
        DhcpIpRange range = new DhcpIpRange();
        range.setStart("10.30.0.0");
        range.setEnd("10.30.1.255");
        range.setPrefix_length(24);
        DhcpConfiguration configuration = new DhcpConfiguration();

        configuration.initIpInfo(List.of(range));

        List<DhcpIpInfo> ipinfos = configuration.getIpinfos();
        assertEquals(2, ipinfos.size());
        assertIpInfo(ipinfos.get(0), "10.30.0.254", "10.30.0.1", "10.30.0.250");
        assertIpInfo(ipinfos.get(1), "10.30.1.254", "10.30.1.1", "10.30.1.250");
    }

    @Test
    void turnsLeaseTermUnitsIntoSeconds() {
        DhcpConfiguration configuration = new DhcpConfiguration();
        String[] terms = {"45s", "30m", "2h", "3d", "5w", ""};
        // 45s stays 45; 30m is 30×60=1800, 2h is 2×3600=7200 and 3d is 3×86400=259200; 5w and
        // empty text both give 0.
        long[] seconds = {45, 1800, 7200, 259200, 0, 0};
        for (int i = 0; i < terms.length; i++) {
            configuration.setLeaseTerm(terms[i]);
            assertEquals(seconds[i], configuration.initLeaseTermSecond(), terms[i]);
        }
    }

    @Test
    void findsTheInterfaceByItsAddressAndRefusesLoopback() throws SocketException {
        for (NetworkInterface net_if : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress address : net_if.getInterfaceAddresses()) {
                // Every up, non-loopback interface's IPv4 address is tried in turn, so the test
                // checks each one on the host.
                if (net_if.isUp() && !net_if.isLoopback() && address.getAddress() instanceof Inet4Address) {
                    DhcpConfiguration configuration = new DhcpConfiguration();
                    configuration.setDhcpInterface(address.getAddress().getHostAddress());

                    configuration.init();

                    assertEquals(net_if, configuration.getDhcp_ipv4_interface());
                    assertTrue(configuration.getAll_ipv4_addresses().contains(address.getAddress()));
                }
            }
        }
        DhcpConfiguration loopback = new DhcpConfiguration();
        loopback.setDhcpInterface("127.0.0.1");
        // A loopback address must make init throw SocketException instead of picking an interface.
        assertThrows(SocketException.class, loopback::init);
    }

    private static void assertIpInfo(DhcpIpInfo ipinfo, String relay, String start, String end) {
        assertEquals(relay, ipinfo.getRelay());
        assertEquals(start, ipinfo.getStart());
        assertEquals(end, ipinfo.getEnd());
        assertEquals("255.255.255.0", ipinfo.getSubnet_mask());
    }
}
