/*
 * Models an IPv4 CIDR block. Every constructor ends in initIPv4Network, which keeps the given
 * address with its host bits and derives netmask, hostmask, network and broadcast as 32-bit values
 * in longs; only that method assigns them. On those fields rest containment and overlap tests,
 * moving up to a shorter prefix, splitting into equal subnets, host iteration, and carving out a
 * contained network by recursive halving.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class IPv4Network extends IPv4Base implements Comparable<IPv4Network> {

    private final static String IP_NETWORK_SPLIT= "/";

    /**
     * Keeps the host bits as given; cidrSignature and compareTo use this field, while equals and
     * hashCode use the derived network.
     */
    private long address;

    private int  maskbits;

    private long netmask;

    private long hostmask;

    private long network;

    private long broadcast;

    public static void main(String[] args) {
        IPv4Network ip_network = new IPv4Network("192.168.167.50/24");
        Iterator<IPv4Address> ip_iterator = ip_network.iterHostsExcludeAddrs(Arrays.asList("192.168.167.61","192.168.167.2","192.168.167.4"));
        while (ip_iterator.hasNext()) {
            IPv4Address next = ip_iterator.next();
            System.out.println(next);
        }
        System.out.println(new IPv4Address(ip_network.netmask));
        System.out.println(new IPv4Address(ip_network.network));
        System.out.println(new IPv4Address(ip_network.broadcast));
        System.out.println(ip_network.supernet(23));
        System.out.println(ip_network.subnetsByMaskbits(26));
        System.out.println(ip_network.subnetsByCount(3));
        IPv4Network net1 = new IPv4Network("192.0.2.0/28");
        IPv4Network net2 = new IPv4Network("192.0.2.1/32");
        System.out.println(net1.excludeNetworks(net2));
    }

    public IPv4Network(String ip_network) {
        String[] addrs = ip_network.split(IP_NETWORK_SPLIT);
        if (addrs.length != 2) {
            throw new IllegalArgumentException("illegal ip network");
        }
        long address = parseAddress(addrs[0]);
        int maskbits = 32;
        if (StringUtils.isNumeric(addrs[1])) {
            maskbits = Integer.valueOf(addrs[1]);
        } else {
            IPv4Address mask_ip = new IPv4Address(addrs[1]);
            if (mask_ip.isNetmask()) {
                maskbits = mask_ip.netmaskBits();
            } else if (mask_ip.isHostmask()) {
                maskbits = 32 - mask_ip.hostmaskBits();
            }
        }
        initIPv4Network(address, maskbits);
    }

    public IPv4Network(String address, int maskbits) {
        initIPv4Network(parseAddress(address), maskbits);
    }

    public IPv4Network(long address, int maskbits) {
        initIPv4Network(address, maskbits);
    }

    private void initIPv4Network(long address, int maskbits) {
        if (!validateAddress(address) || maskbits < 0 || maskbits > 32) {
            throw new IllegalArgumentException("illegal ip network");
        }
        this.address = address;
        this.maskbits = maskbits;
        this.netmask = calcNetmask(maskbits);
        this.hostmask = ((~this.netmask) & 0xffffffffL);
        this.network = (this.netmask & address);
        this.broadcast = (this.hostmask | address);
    }

    /**
     * Sets the top maskbits of the 32 bits; 0 gives 0 and 32 gives 0xFFFFFFFF.
     */
    private long calcNetmask(int maskbits) {
        long netmask = 0;
        for (int j = 0; j < maskbits; j++) {
            netmask |= 1L<<(31-j);
        }
        return netmask;
    }

    public String netmask() {
        return formatIPAddress(this.netmask);
    }

    public String gateway() {
        return formatIPAddress(this.broadcast-1);
    }

    public String broadcast() {
        return formatIPAddress(this.broadcast);
    }

    public long broadcastLong() {
        return this.broadcast;
    }

    public String cidrSignature() {
        return String.format("%s/%s", formatIPAddress(this.address), this.maskbits);
    }
    
    /**
     * A /24 has size 256 and 254 hosts, the network and broadcast addresses excluded.
     */
    public long networkSize() {
        return broadcast - network + 1;
    }
    
    public long hostSize() {
        return broadcast - network - 1;
    }

    public boolean contains(IPv4Address o) {
        return contains(o.addressLong());
    }

    private boolean contains(long addr) {
        return this.network <= addr && addr <= this.broadcast;
    }

    /**
     * Two ranges overlap exactly when an endpoint of one falls inside the other.
     */
    public boolean overlaps(IPv4Network o) {
        return  (o.contains(this.network)) ||
                (o.contains(this.broadcast)) ||
                (this.contains(o.network))   ||
                (this.contains(o.broadcast));
    }

    public boolean subnetOf(IPv4Network o) {
        return (o.network <= this.network &&
                this.broadcast <= o.broadcast);
    }

    public boolean supernetOf(IPv4Network o) {
        return (this.network <= o.network &&
                o.broadcast <= this.broadcast);
    }

    public IPv4Network supernet() {
        return supernet(this.maskbits - 1);
    }

    private IPv4Network supernet(int super_maskbits) {
        if (super_maskbits < 0 || super_maskbits > this.maskbits) {
            return  null;
        }
        int maskbits_diff = this.maskbits - super_maskbits;
        long super_address = this.address & (this.netmask << maskbits_diff);
        return new IPv4Network(super_address, super_maskbits);
    }

    public List<IPv4Network> subnets() {
        return subnetsByMaskbits(this.maskbits + 1);
    }

    /**
     * Rounds count up to a power of two: 3 becomes 4, two extra prefix bits, so a /24 splits into
     * four /26. A count of 1 or less returns this range alone.
     */
    public List<IPv4Network> subnetsByCount(int count) {
        int shift_value = 1;
        int shift_count = 0;
        while (shift_value < count) {
            shift_value <<= 1;
            shift_count++;
        }
        return subnetsByMaskbits(this.maskbits + shift_count);
    }

    /**
     * Each subnet spans (hostmask + 1) >>> diff addresses: a /24 to /26 gives 256 >>> 2 = 64, so
     * subnets start at .0, .64, .128 and .192. Returns null for a prefix shorter than this one or
     * above 32.
     */
    public List<IPv4Network> subnetsByMaskbits(int sub_maskbits) {
        if (sub_maskbits < this.maskbits || sub_maskbits > 32) {
            return null;
        }
        List<IPv4Network> subnets = new ArrayList<>();
        int maskbits_diff = sub_maskbits - this.maskbits;
        long subnet_block = ((this.hostmask + 1) >>> maskbits_diff );
        for (long addr=this.network; addr<=this.broadcast; addr+=subnet_block) {
            subnets.add(new IPv4Network(addr, sub_maskbits));
        }
        return subnets;
    }

    /**
     * Starts two above the network address and stops before broadcast, so a /24 yields .2 through
     * .254, and a /31 or /32 yields nothing; next does no bounds check, so call hasNext first.
     */
    public Iterator<IPv4Address> iterHosts() {
        return new Iterator<IPv4Address>() {
            private long current = network + 1 + 1;
            @Override
            public boolean hasNext() {
                return current < broadcast;
            }

            @Override
            public IPv4Address next() {
                IPv4Address ip_address = new IPv4Address(current);
                current++;
                return ip_address;
            }
        };
    }

    public Iterator<IPv4Address> iterHostsExcludeAddrs(List<String> addrs) {
        if (CollectionUtils.isEmpty(addrs))  {
            return iterHosts();
        }
        List<Long> addresses = new ArrayList<>();
        for (String addr : addrs) {
            addresses.add(parseAddress(addr));
        }
        return new Iterator<IPv4Address>() {
            private long current = network + 1 + 1;
            @Override
            public boolean hasNext() {
                // Excluded addresses are skipped only here, so next must follow hasNext or it may
                // return an excluded one; each check scans the list.
                while (addresses.contains(current)) {
                    current++;
                }
                return current < broadcast;
            }

            @Override
            public IPv4Address next() {
                IPv4Address ip_address = new IPv4Address(current);
                current++;
                return ip_address;
            }
        };
    }

    public List<IPv4Network> excludeNetworks(IPv4Network o) {
        if(!this.supernetOf(o)) return null;
        List<IPv4Network> result = new ArrayList<>(recursiveSubnetsUntilTarget(this,o));
        if(CollectionUtils.isEmpty(result)) return null;
        //删除自身
        result.remove(o);
        return result;
    }

    /**
     * Halves source until each piece misses target or equals it, returning pieces in address order
     * with target itself among them. Recursion stops by /32 at the latest, where a piece either
     * equals target or cannot contain it.
     */
    private List<IPv4Network> recursiveSubnetsUntilTarget(IPv4Network source, IPv4Network target) {
        if(!source.supernetOf(target) || source.equals(target))
            return Collections.singletonList(source);
        List<IPv4Network> subnets = new ArrayList<>();
        for (IPv4Network ip_network : source.subnets()) {
            subnets.addAll(recursiveSubnetsUntilTarget(ip_network, target));
        }
        return subnets;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = (int) (31 * hash + network);
        hash = (int) (31 * hash + broadcast);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IPv4Network) {
            IPv4Network o = (IPv4Network) obj;
            return this.network == o.network && this.netmask == o.netmask;
        }
        return false;
    }

    @Override
    public String toString() {
        return cidrSignature();
    }

    /**
     * Orders by the stored address, host bits included, then by netmask, so at the same address a
     * shorter prefix sorts first.
     */
    @Override
    public int compareTo(IPv4Network o) {
        if (this.address < o.address) {
            return -1;
        } else if (this.address > o.address) {
            return 1;
        }

        if (this.netmask < o.netmask) {
            return -1;
        } else if (this.netmask > o.netmask) {
            return 1;
        }
        return 0;
    }
}
