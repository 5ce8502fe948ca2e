/*
 * Turns a DHCPv4 option code into a new option object of the matching class, creating a new
 * instance on each call. The code is first resolved through DhcpV4OptionEnum.valueofCode, and the
 * switch on the resulting constant picks the class. Codes with no case become a DhcpUnknownOption
 * that keeps the raw code, and the end marker yields null. Every class chosen here is built with
 * its no-argument constructor.
 */
package cn.synoza.throne.steel.server.dhcp.option.v4;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.DhcpUnknownOption;
import cn.synoza.throne.steel.server.dhcp.option.base.DhcpOption;

public class DhcpV4OptionFactory {
    public static DhcpOption getDhcpOption(int code) {
        // Stays null for the end marker, whose case assigns nothing.
        DhcpOption option = null;
        // An unlisted code such as 99, or 0, resolves to UNKNOWN here and so reaches the default
        // branch.
        DhcpV4OptionEnum optionEnum = DhcpV4OptionEnum.valueofCode(code);
        switch (optionEnum) {
            case V4OPTION_SUBNET_MASK:
                option = new DhcpV4SubnetMaskOption();
                break;
            case V4OPTION_TIME_OFFSET:
                option = new DhcpV4TimeOffsetOption();
                break;
            case V4OPTION_ROUTERS:
                option = new DhcpV4RoutersOption();
                break;
            case V4OPTION_TIME_SERVERS:
                option = new DhcpV4TimeServersOption();
                break;
            case V4OPTION_DOMAIN_SERVERS:
                option = new DhcpV4DomainServersOption();
                break;
            case V4OPTION_HOSTNAME:
                option = new DhcpV4HostnameOption();
                break;
            case V4OPTION_DOMAIN_NAME:
                option = new DhcpV4DomainNameOption();
                break;
            case V4OPTION_NETWORK_TIME_PROTOCOL_SERVERS:
                option = new DhcpV4NetworkTimeProtocolServersOption();
                break;
            case V4OPTION_VENDOR_INFO:
                option = new DhcpV4VendorSpecificOption();
                break;
            case V4OPTION_NETBIOS_NAME_SERVERS:
                option = new DhcpV4NetbiosNameServersOption();
                break;
            case V4OPTION_NETBIOS_NODE_TYPE:
                option = new DhcpV4NetbiosNodeTypeOption();
                break;
            case V4OPTION_REQUESTED_IP:
                option = new DhcpV4RequestedIpAddressOption();
                break;
            case V4OPTION_LEASE_TIME:
                option = new DhcpV4LeaseTimeOption();
                break;
            case V4OPTION_MESSAGE_TYPE:
                option = new DhcpV4MsgTypeOption();
                break;
            case V4OPTION_SERVERID:
                option = new DhcpV4ServerIdOption();
                break;
            case V4OPTION_PARAM_REQUEST_LIST:
                option = new DhcpV4ParamRequestOption();
                break;
            case V4OPTION_RENEWAL_TIME:
                option = new DhcpV4RenewalTimeOption();
                break;
            case V4OPTION_REBINDING_TIME:
                option = new DhcpV4RebindingTimeOption();
                break;
            case V4OPTION_VENDOR_CLASS:
                option = new DhcpV4VendorClassOption();
                break;
            case V4OPTION_CLIENT_ID:
                option = new DhcpV4ClientIdOption();
                break;
            case V4OPTION_TFTP_SERVER_NAME:
                option = new DhcpV4TftpServerNameOption();
                break;
            case V4OPTION_BOOT_FILE_NAME:
                option = new DhcpV4BootFileNameOption();
                break;
            case V4OPTION_CLIENT_FQDN:
                option = new DhcpV4ClientFqdnOption();
                break;
            case V4OPTION_CLIENT_SYSTEM_ARCHITECTURE:
                option = new DhcpV4ClientSystemArchitectureOption();
                break;
            // For code 255 the method returns null rather than an option object, so callers must
            // check the result before using it.
            case V4OPTION_EOF:
                break;
            // Reached by UNKNOWN and by the two listed codes without a case, 80 (RapidCommit) and
            // 82 (RelayInfo). For example, code 82 becomes a DhcpUnknownOption with code 82 and
            // the IPv4 flag set.
            default: {
                DhcpUnknownOption unknownOption = new DhcpUnknownOption();
                // The caller's raw code is stored, not UNKNOWN's -1, so the unknown option reports
                // the number that was asked for.
                unknownOption.setCode(code);
                unknownOption.setV4(true);
                option = unknownOption;
                break;
            }
        }
        return option;
    }
}
