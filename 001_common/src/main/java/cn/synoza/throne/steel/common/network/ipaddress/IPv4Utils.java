/*
 * Static helpers over IPv4Network: collapsing networks into fewer covering blocks, splitting an
 * address range into aligned CIDR blocks, and two CIDR conversions done by Commons Net
 * SubnetUtils.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.net.util.SubnetUtils;

public class IPv4Utils {

    public static void main(String[] args) {
        IPv4Address ip1 = new IPv4Address("192.0.2.0");
        IPv4Address ip2 = new IPv4Address("192.0.2.130");
        System.out.println(summarizeAddressByRange(ip1, ip2));
        IPv4Network net1 = new IPv4Network("192.0.2.0/26");
        IPv4Network net2 = new IPv4Network("192.0.2.64/26");
        IPv4Network net3 = new IPv4Network("192.0.2.128/26");
        IPv4Network net4 = new IPv4Network("192.0.2.192/26");
        System.out.println(mergeIPNetworks(net1,net2,net3,net4));
    }

    public static List<IPv4Network> mergeIPNetworks(IPv4Network ... networks) {
        return mergeIPNetworks(Arrays.asList(networks));
    }

    public static List<IPv4Network> mergeIPNetworks(List<IPv4Network> networks) {
        Stack<IPv4Network> stacks = new Stack<>();
        for (IPv4Network network : networks) {
            stacks.push(network);
        }
        Map<String, IPv4Network> super_net_map = new HashMap<>();
        while (!stacks.isEmpty()) {
            IPv4Network network = stacks.pop();
            // A /0 has no supernet and is kept under the null key.
            IPv4Network super_net = network.supernet();
            String key = super_net == null ? null : super_net.cidrSignature();
            IPv4Network existed_network = super_net_map.get(key);
            if (existed_network == null) {
                super_net_map.put(key, network);
            } else if (!network.equals(existed_network)) {
                super_net_map.remove(key);
                stacks.push(super_net);
            }
        }
        List<IPv4Network> super_networks = new ArrayList<>(super_net_map.values());
        Collections.sort(super_networks);
        List<IPv4Network> merged = new ArrayList<>();
        IPv4Network prev = null;
        // After sorting, a network whose broadcast does not pass the last kept one's is skipped.
        for (IPv4Network next : super_networks) {
            if (prev == null) {
                merged.add(prev=next);
            } else if (prev.broadcastLong() >= next.broadcastLong()) {
                //skip sub network
            } else {
                merged.add(prev=next);
            }
        }
        return merged;
    }

    public static List<IPv4Network> summarizeAddressByRange(IPv4Address first, IPv4Address last) {
        if (last.compareTo(first) < 0) {
            throw new IllegalArgumentException("last IP address must be greater than first");
        }
        List<IPv4Network> ip_networks = new ArrayList<>();
        long start_value = first.addressLong();
        long end_value   = last.addressLong();
        while (start_value <= end_value) {
            int nbits = Math.min(Long.numberOfTrailingZeros(start_value), bitLength(end_value - start_value + 1) - 1);
            ip_networks.add(new IPv4Network(start_value, 32 - nbits));
            start_value += (1L << nbits);
            // Stops once the block just added ends at 2^32 - 1, the top of the 32-bit range.
            if (start_value - 1 == 4294967295L) {
                break;
            }
        }
        return ip_networks;
    }

    /**
     * Bit length of l: 131 gives 8, so bitLength - 1 = 7 is floor(log2). Zero gives 1.
     */
    private static int bitLength(long l) {
        int numbits = 1;
        for (long highest = Long.highestOneBit(l); highest != 0 && ((highest & 1L) != 1L); highest >>>= 1) {
            numbits += 1;
        }
        return numbits;
    }

    /**
     * SubnetUtils throws IllegalArgumentException for a malformed CIDR string.
     */
    public static List<String> cidrToIps(String cidr)
    {
        SubnetUtils utils = new SubnetUtils(cidr);
        return Lists.newArrayList(utils.getInfo().getAllAddresses());
    }

    public static String cidrToNetmask(String cidr)
    {
        SubnetUtils utils = new SubnetUtils(cidr);
        return utils.getInfo().getNetmask();
    }
}
