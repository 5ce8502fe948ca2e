package cn.synoza.throne.steel.server.dhcp.config;

import cn.synoza.throne.steel.server.dhcp.domain.DhcpBootConfig;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import com.google.common.collect.Lists;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * DHCP configuration
 */
@Data
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "dhcp")
public class DhcpConfiguration {

    private final static Logger log = LoggerFactory.getLogger(DhcpConfiguration.class);

    /**********
     * DHCP server configuration
     */
    //network card
    @Value("${dhcp.interface}")
    private String dhcpInterface;
    // iPPools
    private List<DhcpIpInfo> ipinfos = new ArrayList<>();
    // The switches If config multiple switches config iprange
    private List<DhcpIpRange> ipranges;
    // boot config
    private List<DhcpBootConfig> boots;
    // The lease term
    @Value("${dhcp.lease_term}")
    private String leaseTerm;

    /**********
     * server
     */
    private Long leaseTermSecond;
    private List<InetAddress> all_ipv4_addresses;
    private NetworkInterface dhcp_ipv4_interface;
    private String dhcp_ipv4_address;
    private Map<String, DhcpIpInfo> ipInfoMap;

    /**
     * Ranges are expanded into ipinfos before the relay map is built, so ranged pools appear in
     * the map too. The interface must be resolved before its IPv4 addresses are read.
     */
    @PostConstruct
    public void init() throws SocketException {
        if (CollectionUtils.isNotEmpty(ipranges)) {
            // Appends to ipinfos, which is an empty list when only ipranges are configured.
            initIpInfo(ipranges);
        }
        log.info("DhcpConfiguration init ipinfos:{}", ipinfos);
        ipInfoMap = initIpInfoMap();
        leaseTermSecond = initLeaseTermSecond();
        //Initialize DHCP network interface
        dhcp_ipv4_interface = initDHCPNetworkInterface();
        if (dhcp_ipv4_interface == null) {
            throw new SocketException("No usable DHCP interface: " + dhcpInterface);
        }
        //Initialize ipv4 addresses
        all_ipv4_addresses = initAllIPv4Address();
        //Initialize DHCP network IPV4 address
        dhcp_ipv4_address = initDHCPNetworkIPV4();
    }

    /**
     * initialize lease term
     */
    public Long initLeaseTermSecond() {
        long leaseTermSecond = 0;
        if (StringUtils.isBlank(leaseTerm)) {
            return leaseTermSecond;
        }
        // The last character is the unit and the rest is the number, e.g. "2h" gives 2 * 3600 =
        // 7200 seconds. An unknown unit gives 0, and a non-numeric prefix throws.
        String unit = leaseTerm.substring(leaseTerm.length() - 1);
        Long time = Long.parseLong(leaseTerm.substring(0, leaseTerm.length() - 1));
        switch (unit) {
            case "s":
                leaseTermSecond = time;
                break;
            case "m":
                leaseTermSecond = time * 60;
                break;
            case "h":
                leaseTermSecond = time * 60 * 60;
                break;
            case "d":
                leaseTermSecond = time * 60 * 60 * 24;
                break;
        }
        return leaseTermSecond;
    }

    /**
     * Initialize ipv4 addresses
     */
    public List<InetAddress> initAllIPv4Address() throws SocketException {
        // The interface found by initDHCPNetworkInterface, by name, host name or IP
        NetworkInterface net_if = dhcp_ipv4_interface;
        List<InetAddress> all_ipv4_addresses = new ArrayList<>();

        for (Enumeration<InetAddress> inet_address = net_if.getInetAddresses(); inet_address.hasMoreElements(); ) {
            InetAddress ip = inet_address.nextElement();
            if (ip instanceof Inet4Address) {
                all_ipv4_addresses.add(ip);
            }

        }
        return all_ipv4_addresses;
    }

    /**
     * initialize DHCP network interface
     */
    public NetworkInterface initDHCPNetworkInterface() throws SocketException {

        // Try to get the interface by name first. If we can't, then try to
        // get it as though the value were a host name or IP.
        NetworkInterface net_if = NetworkInterface.getByName(dhcpInterface);
        // Falls back to treating the value as a host name or IP and looking up the interface that
        // owns it.
        if (net_if == null) {
            try {
                InetAddress ipaddr = InetAddress.getByName(dhcpInterface);
                net_if = NetworkInterface.getByInetAddress(ipaddr);
            } catch (UnknownHostException ex) {
                log.error("Unknown interface: " + dhcpInterface, ex);
            }
        }
        // If we can't find an interface, then exit with a null object found.
        if (net_if == null) {
            log.warn("Interface not found or inactive: " + dhcpInterface);
            // Callers receive null here; init refuses to start without an interface.
            return null;
        }
        if (!net_if.isUp()) {
            log.warn("Interface is not up: " + net_if);
            return null;
        }
        if (net_if.isLoopback()) {
            log.warn("Interface is loopback: " + net_if);
            return null;
        }
        boolean is_ipv4 = false;
        List<InterfaceAddress> if_addrs = net_if.getInterfaceAddresses();
        for (InterfaceAddress if_addr : if_addrs) {
            if (if_addr.getAddress() instanceof Inet4Address) {
                is_ipv4 = true;
                break;
            }
        }
        if (!is_ipv4) {
            log.warn("Interface is not configured for IPv4: " + net_if);
            return null;
        }
        return net_if;
    }

    /**
     * Initialize DHCP network IPV4 address
     */
    public String initDHCPNetworkIPV4() throws SocketException {

        List<InterfaceAddress> interface_addresses = dhcp_ipv4_interface.getInterfaceAddresses();
        for (InterfaceAddress interface_address : interface_addresses) {
            if (interface_address.getAddress() instanceof Inet4Address) {
                // Only the first IPv4 address in the enumeration order is used.
                return interface_address.getAddress().getHostAddress();
            }
        }
        return null;
    }

    /**
     * initialize ipinfo map
     */
    public Map<String, DhcpIpInfo> initIpInfoMap() {
        // Keys on the relay address. When two entries share a relay, the later entry wins.
        Map<String, DhcpIpInfo> ipInfoMap = ipinfos.stream().collect(Collectors.toMap(a -> a.getRelay(), a -> a
                , (value1, value2) -> value2));
        log.info("DhcpConfiguration initIpInfoMap :{}", ipInfoMap);
        return ipInfoMap;
    }

    /**
     * according to ipRanges initialize ipinfos
     */
    public void initIpInfo(List<DhcpIpRange> ipRanges) {
        for (DhcpIpRange ipRange : ipRanges) {
            ipinfos.addAll(ipRangeTocidrs(ipRange.getStart(), ipRange.getEnd(), ipRange.getPrefix_length().intValue()));
        }
    }

    /**
     * according to start_ip and end_ip and prefix_length calculate start ip relay end ip, subnet mask
     *
     * @param start        255.255.194.0
     * @param end          255.255.255.0
     * @param prefixLength 24
     */
    public List<DhcpIpInfo> ipRangeTocidrs(String start, String end, int prefixLength) {
        List<DhcpIpInfo> ipinfos = Lists.newArrayList();
        String rangeStart = start;
        try {
            String gateway = null;
            // Emits one subnet per step while the next start is below end. When start equals end,
            // no subnet is produced.
            while (CommonUtils.compareInetAddrs(InetAddress.getByName(rangeStart), InetAddress.getByName(end)) < 0) {
                DhcpIpInfo ipInfo = new DhcpIpInfo();
                String cidr = rangeStart + "/" + prefixLength;
                log.info("DhcpConfiguration ipRengeTocidrs cidr :{}", cidr);
                SubnetUtils subnetUtils = new SubnetUtils(cidr);



                List<String> ips = Lists.newArrayList(subnetUtils.getInfo().getAllAddresses());

                ipInfo.setStart(ips.get(0));
                ipInfo.setEnd(ips.get(ips.size() - 5));
                gateway = ips.get(ips.size() - 1);
                ipInfo.setRelay(gateway);
                ipInfo.setSubnet_mask(subnetUtils.getInfo().getNetmask());
                ipinfos.add(ipInfo);
                log.info("DhcpConfiguration ipRengeTocidrs ipInfo :{}", ipInfo);
                rangeStart = CommonUtils.getInetAddressByLong(CommonUtils.getIPTolong(InetAddress.getByName(gateway)) + 2L).getHostAddress();

            }
        } catch (Exception e) {
            // Any failure stops the expansion and returns the subnets built so far.
            log.error("DhcpConfiguration ipRengeTocidrs is error!", e);
        }
        return ipinfos;
    }


}
