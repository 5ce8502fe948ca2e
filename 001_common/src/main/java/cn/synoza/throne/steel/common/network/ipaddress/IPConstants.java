/*
 * Holds fixed IPv4 ranges, built once when the class loads; IPv4Address's classification methods,
 * such as isPrivate and isMulticast, test membership against them.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

import java.util.Arrays;
import java.util.List;

public class IPConstants {

    /**
     * Each constant is an IPv4Network, so membership is a range check between its network and
     * broadcast values.
     */
    public static final IPv4Network IPV4_LINK_LOCAL = new IPv4Network("169.254.0.0/16");

    public static final IPv4Network IPV4_LOOPBACK = new IPv4Network("127.0.0.0/8");

    public static final IPv4Network IPV4_MULTICAST = new IPv4Network("224.0.0.0/4");

    public static final IPv4Network IPV4_PUBLIC = new IPv4Network("100.64.0.0/10");

    public static final List<IPv4Network> IPV4_PRIVATE = Arrays.asList(
            new IPv4Network("0.0.0.0/8"),
            new IPv4Network("10.0.0.0/8"),
            new IPv4Network("127.0.0.0/8"),
            new IPv4Network("169.254.0.0/16"),
            new IPv4Network("172.16.0.0/12"),
            new IPv4Network("192.0.0.0/29"),
            new IPv4Network("192.0.0.170/31"),
            new IPv4Network("192.0.2.0/24"),
            new IPv4Network("192.168.0.0/16"),
            new IPv4Network("198.18.0.0/15"),
            new IPv4Network("198.51.100.0/24"),
            new IPv4Network("203.0.113.0/24"),
            new IPv4Network("240.0.0.0/4"),
            new IPv4Network("255.255.255.255/32")
    );

    public static final IPv4Network IPV4_RESERVED = new IPv4Network("240.0.0.0/4");

    public static final IPv4Address UNSPECIFIED_ADDRESS = new IPv4Address("0.0.0.0");
}
