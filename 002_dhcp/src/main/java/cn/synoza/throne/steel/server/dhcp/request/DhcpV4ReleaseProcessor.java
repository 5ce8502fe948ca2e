/*
 * Handles a RELEASE by asking DhcpService to free whatever address the client's hex MAC holds in
 * the pool of the relay named by giaddr.
 */
package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DhcpV4ReleaseProcessor extends BaseDhcpV4Processor {

    @Autowired
    private DhcpService dhcpService;

    @Override
    public boolean process() {
        String mac = CommonUtils.toHexString(requestMsg.getChAddr());

        // free the address bound to this mac; a release has no reply
        dhcpService.unbingIpByMac(requestMsg.getGiAddr().getHostAddress(), mac);

        // The service call's result does not change the outcome: every RELEASE ends here with
        // false.
        return false;
    }
}
