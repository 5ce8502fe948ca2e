/*
 * Static helpers for IPv4 addresses held in a long as an unsigned 32-bit number. parseAddress
 * builds that number from dotted text, validateAddress checks that a long lies in range, and
 * formatIPAddress turns the number back into dotted text.
 */
package cn.synoza.throne.steel.common.network.ipaddress;

/**
 * Conversions between dotted IPv4 text and the unsigned 32-bit value kept in a long.
 */
public class IPv4Base {

    private final static long MAX_ADDRESS = 0xffffffffL;

    /**
     * "192.0.2.1" gives 3221225985; anything but four decimal octets of 0..255 is rejected.
     */
    public static long parseAddress(String addr_str) {
        if (addr_str == null) {
            throw new IllegalArgumentException("illegal ip address");
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected;
        // the default split would drop the last empty part and accept it.
        String[] octets = addr_str.split("\\.", -1);
        if (octets.length != 4) {
            throw new IllegalArgumentException("illegal ip address " + addr_str);
        }
        long address = 0;
        for (String octet : octets) {
            // The digit check runs before parseInt, so "+1" or "-1" is refused here, and the
            // three-character cap keeps parseInt in range; a leading zero, as in "010", passes and
            // reads as 10.
            if (octet.isEmpty() || octet.length() > 3 || !octet.chars().allMatch(Character::isDigit)) {
                throw new IllegalArgumentException("illegal ip address " + addr_str);
            }
            int value = Integer.parseInt(octet);
            if (value > 255) {
                throw new IllegalArgumentException("illegal ip address " + addr_str);
            }
            address = (address << 8) | value;
        }
        return address;
    }

    public static boolean validateAddress(long address) {
        // True only for 0 through 4294967295, the values that four octets can hold.
        return address >= 0 && address <= MAX_ADDRESS;
    }

    public static String formatIPAddress(long address) {
        return String.format("%d.%d.%d.%d", (address >>> 24) & 0xff, (address >>> 16) & 0xff,
                (address >>> 8) & 0xff, address & 0xff);
    }
}
