/*
 * Wraps one IPv4 address as a 32-bit value held in a long and parsed or validated by inherited
 * helpers. Besides formatting, equality and ordering, it tests whether the value is a contiguous
 * netmask or hostmask and gives the matching prefix length, and it classifies the address against
 * the ranges in IPConstants.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

public class IPv4Address extends IPv4Base implements Comparable<IPv4Address>{

    private final long address;

    public IPv4Address(String addr_str) {
        this.address = parseAddress(addr_str);
    }

    public IPv4Address(long address) {
        if (!validateAddress(address)) {
            throw new IllegalArgumentException("illegal ip address");
        }
        this.address = address;
    }

    public int netmaskBits() {
        if (!isNetmask()) return 32;
        long address = this.address;
        if (address == 0) return 0;
        int numbits = 0;
        while ((address != 0) && ((address & 1L) != 1L)) {
            numbits += 1;
            address >>>= 1;
        }
        return 32 - numbits;
    }

    public int hostmaskBits() {
        if (!isHostmask()) return 0;
        long address = this.address;
        if (address == 0) return 0;
        int numbits = 0;
        while ((address != 0) && ((address & 1L) != 0L)) {
            numbits += 1;
            address >>>= 1;
        }
        return numbits;
    }

    public String formatIPAddress() {
        return formatIPAddress(this.address);
    }

    public long addressLong() {
        return this.address;
    }

    public boolean isNetmask() {
        long address = this.address ^ 0xffffffffL;
        return ((address & (address + 1)) == 0);
    }

    public boolean isHostmask( ) {
        long address = this.address;
        return ((address & (address + 1)) == 0);
    }

    public boolean isUnicast() {
        return !IPConstants.IPV4_MULTICAST.contains(this);
    }

    public boolean isMulticast() {
        return IPConstants.IPV4_MULTICAST.contains(this);
    }

    public boolean isLoopback() {
        return IPConstants.IPV4_LOOPBACK.contains(this);
    }

    public boolean isPrivate() {
        for (IPv4Network ip_network : IPConstants.IPV4_PRIVATE) {
            if (ip_network.contains(this)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLinkLocal() {
        return IPConstants.IPV4_LINK_LOCAL.contains(this);
    }

    public boolean isReserved() {
        return IPConstants.IPV4_RESERVED.contains(this);
    }

    @Override
    public String toString() {
        return formatIPAddress();
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = (int) (31 * hash + address);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IPv4Address) {
            return ((IPv4Address) obj).address == this.address;
        }
        return false;
    }

    /**
     * Compares numerically, which for these non-negative values matches dotted-quad order.
     */
    @Override
    public int compareTo(IPv4Address o) {
        if (this.address == o.address) {
            return 0;
        } else if (this.address > o.address) {
            return 1;
        } else {
            return -1;
        }
    }
}
