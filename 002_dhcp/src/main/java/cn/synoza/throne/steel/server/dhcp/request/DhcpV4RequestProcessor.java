/*
 * Answers a REQUEST by asking DhcpService to renew the chosen address for the client's hex MAC in
 * the relay's pool. Success gives an ACK carrying the binding, and failure gives a NAK without
 * one; a reply is sent in both cases.
 */
package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RequestedIpAddressOption;
import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DhcpV4RequestProcessor extends BaseDhcpV4Processor {

    @Autowired
    private DhcpService dhcpService;

    @Override
    public boolean process() {
        String mac = CommonUtils.toHexString(requestMsg.getChAddr());

        // the requested IP option while selecting, ciaddr while renewing
        DhcpV4RequestedIpAddressOption requestedIpAddrOption = (DhcpV4RequestedIpAddressOption) requestMsg.getDhcpOption(DhcpV4OptionEnum.V4OPTION_REQUESTED_IP.getCode());
        // Without the requested-IP option, the client's own ciaddr is used, as in a renewal where
        // the client already holds the address.
        String ip = requestedIpAddrOption != null ? requestedIpAddrOption.getIpAddress() : requestMsg.getCiAddr().getHostAddress();

        if (dhcpService.renewIp(requestMsg.getGiAddr().getHostAddress(), ip, mac)) {
            replyMsg.setMessageType((short) 5); // ACK
            addBindingToReply(ip);
        } else {
            replyMsg.setMessageType((short) 6); // NAK
        }
        return true;
    }
}
