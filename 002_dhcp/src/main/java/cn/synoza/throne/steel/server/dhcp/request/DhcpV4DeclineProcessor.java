/*
 * Handles a client's decline of an offered address: preProcess requires the requested IP option
 * and keeps it in a field, and process reports that address, the request's giAddr and the client's
 * MAC in hex to DhcpService.declineIp.
 */
package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RequestedIpAddressOption;
import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DhcpV4DeclineProcessor extends BaseDhcpV4Processor {

    private static final Logger log = LoggerFactory.getLogger(DhcpV4DeclineProcessor.class);

    @Autowired
    private DhcpService dhcpService;

    /**
     * Set by preProcess and read by process, which processMessage calls only after preProcess
     * returns true.
     */
    protected DhcpV4RequestedIpAddressOption requestedIpAddrOption;

    @Override
    public boolean preProcess() {
        if (!super.preProcess()) {
            return false;
        }

        requestedIpAddrOption = (DhcpV4RequestedIpAddressOption) requestMsg.getDhcpOption(DhcpV4OptionEnum.V4OPTION_REQUESTED_IP.getCode());

        if (requestedIpAddrOption == null) {
            log.warn("Ignoring Decline message: Requested IP option is null");
            return false;
        }

        return true;
    }



    @Override
    public boolean process() {
        byte[] chAddr = requestMsg.getChAddr();
        String mac = CommonUtils.toHexString(chAddr);

        // the requested address is in use on the network, so it is taken out of the pool
        dhcpService.declineIp(requestMsg.getGiAddr().getHostAddress(), requestedIpAddrOption.getIpAddress(), mac);

        // Always false, so processMessage sends no reply to a decline.
        return false;
    }
}
