package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.domain.DhcpV4Message;

import java.net.InetAddress;

/**
 * dhcp process interface
 */
public interface DhcpV4MessageProcessor {

    /**
     * @param requestMsg         request dhcp message
     * @param clientLinkAddress
     * @return
     */
    DhcpV4Message processMessage(DhcpV4Message requestMsg, InetAddress clientLinkAddress);

}
