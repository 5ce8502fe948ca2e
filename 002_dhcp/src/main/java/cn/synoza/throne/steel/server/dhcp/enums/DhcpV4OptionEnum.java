package cn.synoza.throne.steel.server.dhcp.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps DHCPv4 option codes to display names. The codes are the one-byte tags carried on the wire,
 * so each value fits 0..255, except UNKNOWN, which is -1 and so never matches a real tag.
 */
public enum DhcpV4OptionEnum {
    V4OPTION_SUBNET_MASK((int)1, "SubnetMask"),//Subnet Mask-子网掩码
    V4OPTION_TIME_OFFSET((int)2, "TimeOffset"),
    V4OPTION_ROUTERS((int)3, "Routers"),
    V4OPTION_TIME_SERVERS((int)4, "TimeServers"),
    V4OPTION_DOMAIN_SERVERS((int)6, "DomainServers"),
    V4OPTION_HOSTNAME((int)12, "HostName"),
    V4OPTION_DOMAIN_NAME((int)15, "DomainName"),
    V4OPTION_NETWORK_TIME_PROTOCOL_SERVERS((int)42, "NetworkTimeProtocolServers"),
    V4OPTION_VENDOR_INFO((int)43, "VendorInfo"),
    V4OPTION_NETBIOS_NAME_SERVERS((int)44, "NetBiosNameServers"),
    V4OPTION_NETBIOS_NODE_TYPE((int)46, "NetBiosNodeType"),
    V4OPTION_REQUESTED_IP((int)50, "RequestedIp"),
    V4OPTION_LEASE_TIME((int)51, "LeaseTime"),
    V4OPTION_MESSAGE_TYPE((int)53, "MessageType"),
    V4OPTION_SERVERID((int)54, "ServerId"),
    V4OPTION_PARAM_REQUEST_LIST((int)55, "ParamRequestList"),
    V4OPTION_RENEWAL_TIME((int)58, "RenewalTime"),
    V4OPTION_REBINDING_TIME((int)59, "RebindingTime"),
    V4OPTION_VENDOR_CLASS((int)60, "vendorClass"),
    V4OPTION_CLIENT_ID((int)61, "ClientID"),
    V4OPTION_TFTP_SERVER_NAME((int)66, "TftpServerName"),
    V4OPTION_BOOT_FILE_NAME((int)67, "BootFileName"),
    V4OPTION_RAPID_COMMIT((int)80, "RapidCommit"),
    V4OPTION_CLIENT_FQDN((int)81, "ClientFqdn"),
    V4OPTION_RELAY_INFO((int)82, "RelayInfo"),
    V4OPTION_CLIENT_SYSTEM_ARCHITECTURE((int)93, "ClientSystemArchitecture"),
    /**
     * Code 255 marks the end of the option list.
     */
    V4OPTION_EOF((int)0xff, "EOF"),
    UNKNOWN((int)-1, "unknown");
    private int code;
    private String desc;

    DhcpV4OptionEnum(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    /**
     * Linear scan in declaration order. A code with no entry gives UNKNOWN rather than null, so
     * callers can switch on the result.
     */
    public static DhcpV4OptionEnum valueofCode(int code) {
        DhcpV4OptionEnum[] options = DhcpV4OptionEnum.values();
        for(DhcpV4OptionEnum option : options){
            if (option.getCode() == code) {
                return option;
            }
        }
        return UNKNOWN;
    }

    /**
     * The match is case-sensitive, and a null desc matches no entry because no desc is null. When
     * two entries share a desc, the first one declared wins.
     */
    public static DhcpV4OptionEnum valueofDesc(String desc) {
        DhcpV4OptionEnum[] options = DhcpV4OptionEnum.values();
        for(DhcpV4OptionEnum option : options){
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
