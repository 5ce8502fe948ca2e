/*
 * Answers a DISCOVER. The client's hardware address, as lower-case hex, and the relay address from
 * giaddr are passed to DhcpService, which picks an address from that relay's pool. The reply then
 * carries that address as an OFFER.
 */
package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DhcpV4DiscoverProcessor extends BaseDhcpV4Processor {

    private static final Logger log = LoggerFactory.getLogger(DhcpV4DiscoverProcessor.class);

    @Autowired
    private DhcpService dhcpService;

    @Override
    public boolean process() {
        String mac = CommonUtils.toHexString(requestMsg.getChAddr());

        // offer an address of the relay's pool
        String ip = dhcpService.discoverIp(requestMsg.getGiAddr().getHostAddress(), mac);
        // Null or blank means the pool had nothing to give; returning false sends no reply.
        if (StringUtils.isBlank(ip)) {
            log.warn("No address to offer: mac={}", mac);
            return false;
        }

        replyMsg.setMessageType((short) 2); // OFFER
        addBindingToReply(ip);
        return true;
    }
}
