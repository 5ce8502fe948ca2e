package cn.synoza.throne.steel.server.dhcp.util;

import cn.synoza.throne.steel.common.network.ipaddress.IPv4Base;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * Times kept in Redis as yyyyMMddHHmmss, so that they compare as numbers
     */
    public static final DateTimeFormatter YYYYMMDDHHMMSS_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public static String formatter(LocalDateTime time, DateTimeFormatter formatter) {
        return time.format(formatter);
    }

    /**
     * Orders two addresses as unsigned numbers: negative, zero or positive as a is below, equal
     * to or above b
     */
    public static int compareInetAddrs(InetAddress a, InetAddress b) {
        return Long.compare(getIPTolong(a), getIPTolong(b));
    }

    public static long getIPTolong(InetAddress address) {
        long value = 0;
        for (byte b : address.getAddress()) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Keeps the low 32 bits in network order and drops the higher ones, so 4294967296 gives
     * 0.0.0.0.
     */
    public static InetAddress getInetAddressByLong(long address) throws UnknownHostException {
        return InetAddress.getByAddress(new byte[] {(byte) (address >>> 24), (byte) (address >>> 16),
                (byte) (address >>> 8), (byte) address});
    }

    /**
     * Every address from start to end, both included, as text
     */
    public static List<String> getAllInetAddressByRegion(String start, String end) {
        List<String> ips = new ArrayList<>();
        // A start above end gives an empty list. end is parsed again on every round.
        for (long ip = IPv4Base.parseAddress(start); ip <= IPv4Base.parseAddress(end); ip++) {
            ips.add(IPv4Base.formatIPAddress(ip));
        }
        return ips;
    }

    /**
     * Lower case hex with no separator, e.g. "0a1b2c3d4e5f"; null gives ""
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
        }
        return hex.toString();
    }
}
