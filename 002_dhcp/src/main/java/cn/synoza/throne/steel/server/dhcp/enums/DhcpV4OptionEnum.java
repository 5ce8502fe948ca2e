/*
 * Maps DHCPv4 option codes to enum constants with a display label, and resolves a constant from
 * either its numeric code or its label. Both lookups scan values() in declaration order and return
 * UNKNOWN when nothing matches, so callers never receive null.
 */
package cn.synoza.throne.steel.server.dhcp.enums;

import org.apache.commons.lang3.StringUtils;

public enum DhcpV4OptionEnum {
    V4OPTION_SUBNET_MASK(1, "SubnetMask"),//Subnet Mask-子网掩码
    V4OPTION_TIME_OFFSET(2, "TimeOffset"),
    V4OPTION_ROUTERS(3, "Routers"),
    V4OPTION_TIME_SERVERS(4, "TimeServers"),
    V4OPTION_DOMAIN_SERVERS(6, "DomainServers"),
    V4OPTION_HOSTNAME(12, "HostName"),
    V4OPTION_DOMAIN_NAME(15, "DomainName"),
    V4OPTION_NETWORK_TIME_PROTOCOL_SERVERS(42, "NetworkTimeProtocolServers"),
    V4OPTION_VENDOR_INFO(43, "VendorInfo"),
    V4OPTION_NETBIOS_NAME_SERVERS(44, "NetBiosNameServers"),
    V4OPTION_NETBIOS_NODE_TYPE(46, "NetBiosNodeType"),
    V4OPTION_REQUESTED_IP(50, "RequestedIp"),
    V4OPTION_LEASE_TIME(51, "LeaseTime"),
    V4OPTION_MESSAGE_TYPE(53, "MessageType"),
    V4OPTION_SERVERID(54, "ServerId"),
    V4OPTION_PARAM_REQUEST_LIST(55, "ParamRequestList"),
    V4OPTION_RENEWAL_TIME(58, "RenewalTime"),
    V4OPTION_REBINDING_TIME(59, "RebindingTime"),
    V4OPTION_VENDOR_CLASS(60, "vendorClass"),
    V4OPTION_CLIENT_ID(61, "ClientID"),
    V4OPTION_TFTP_SERVER_NAME(66, "TftpServerName"),
    V4OPTION_BOOT_FILE_NAME(67, "BootFileName"),
    V4OPTION_RAPID_COMMIT(80, "RapidCommit"),
    V4OPTION_CLIENT_FQDN(81, "ClientFqdn"),
    V4OPTION_RELAY_INFO(82, "RelayInfo"),
    V4OPTION_CLIENT_SYSTEM_ARCHITECTURE(93, "ClientSystemArchitecture"),
    /**
     * 0xff equals 255, the end marker; valueofCode(255) returns this constant, which the option
     * factory turns into no option object at all.
     */
    V4OPTION_EOF(0xff, "EOF"),
    /**
     * Returned by both lookups on a miss; its code -1 lies outside any byte value, so a parsed
     * option code never resolves to it directly.
     */
    UNKNOWN(-1, "unknown");
    private int code;
    private String desc;

    DhcpV4OptionEnum(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    public static DhcpV4OptionEnum valueofCode(int code) {
        DhcpV4OptionEnum[] options = DhcpV4OptionEnum.values();
        for(DhcpV4OptionEnum option : options){
            if (option.getCode() == code) {
                return option;
            }
        }
        return UNKNOWN;
    }

    public static DhcpV4OptionEnum valueofDesc(String desc) {
        DhcpV4OptionEnum[] options = DhcpV4OptionEnum.values();
        for(DhcpV4OptionEnum option : options){
            // StringUtils.equals is case-sensitive and accepts null: valueofDesc(null) matches
            // nothing and returns UNKNOWN, and valueofDesc("VendorClass") also misses because the
            // stored label is "vendorClass".
            if (StringUtils.equals(option.getDesc(), desc)) {
                return option;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return desc;
    }

}
