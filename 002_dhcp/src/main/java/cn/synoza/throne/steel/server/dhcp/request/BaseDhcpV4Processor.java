/*
 * Skeleton for DHCPv4 request handling: processMessage stores the request and link address, runs
 * preProcess, builds a reply that copies the request's header fields and carries the server
 * identifier, then calls the subclass's process, returning null when either step declines.
 * Subclasses that grant an address call addBindingToReply, which sets yiAddr and lets
 * populateV4Reply add relay info, next server address, lease, renewal and rebinding times, boot
 * file, subnet mask, and router and NTP servers. requestMsg, replyMsg and clientLinkAddress are
 * instance fields set by processMessage and read by every later step.
 */
package cn.synoza.throne.steel.server.dhcp.request;

import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;
import cn.synoza.throne.steel.server.dhcp.config.DhcpIpInfo;
import cn.synoza.throne.steel.server.dhcp.domain.DhcpBootConfig;
import cn.synoza.throne.steel.server.dhcp.domain.DhcpV4Message;
import cn.synoza.throne.steel.server.dhcp.enums.DhcpV4OptionEnum;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ClientSystemArchitectureOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4LeaseTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4NetworkTimeProtocolServersOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RebindingTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RenewalTimeOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4RoutersOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4ServerIdOption;
import cn.synoza.throne.steel.server.dhcp.option.v4.DhcpV4SubnetMaskOption;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import com.google.common.collect.Lists;

import java.net.InetAddress;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public abstract class BaseDhcpV4Processor implements DhcpV4MessageProcessor {

    private static final Logger log = LoggerFactory.getLogger(BaseDhcpV4Processor.class);

    /**
     * Set at the start of processMessage; preProcess, process and populateV4Reply read it instead
     * of taking a parameter.
     */
    protected DhcpV4Message requestMsg;

    /**
     * Created in processMessage only after preProcess passes; subclasses and populateV4Reply add
     * fields and options to it.
     */
    protected DhcpV4Message replyMsg;

    /**
     * Link address handed to processMessage; populateV4Reply advertises it as both router and NTP
     * server.
     */
    protected InetAddress clientLinkAddress;

    @Autowired
    private DhcpConfiguration dhcpConfiguration;

    /**
     * store message option
     */
    protected void populateV4Reply() {
        try {
            // Echoes the relay information option back unchanged when the request carried one.
            if (requestMsg.hasOption(DhcpV4OptionEnum.V4OPTION_RELAY_INFO.getCode())) {
                replyMsg.putDhcpOption(requestMsg.getDhcpOption(DhcpV4OptionEnum.V4OPTION_RELAY_INFO.getCode()));
            }

            // next server address
            replyMsg.setSiAddr(InetAddress.getByName(dhcpConfiguration.getDhcp_ipv4_address()));

            long leaseTime = dhcpConfiguration.getLeaseTermSecond();
            replyMsg.putDhcpOption(new DhcpV4LeaseTimeOption(leaseTime));

            // Renewal is half and rebinding seven eighths of the lease, e.g. 3600 seconds gives
            // 1800 and 3150; integer division rounds down for odd values.
            replyMsg.putDhcpOption(new DhcpV4RenewalTimeOption(leaseTime / 2));
            replyMsg.putDhcpOption(new DhcpV4RebindingTimeOption(leaseTime * 7 / 8));

            // 填充 boot file
            String file = getBootfile(requestMsg);
            replyMsg.setFile(file);

            // 填充 掩码
            DhcpIpInfo ipInfo = dhcpConfiguration.getIpInfoMap().get(requestMsg.getGiAddr().getHostAddress());
            // The lookup key is the giAddr in text form; with no entry for it ipInfo is null, the
            // call throws, and the catch below wraps the failure.
            replyMsg.putDhcpOption(new DhcpV4SubnetMaskOption(ipInfo.getSubnet_mask()));

            String netIfIPv4Addrs = this.clientLinkAddress.getHostAddress();
            if (StringUtils.isNotBlank(netIfIPv4Addrs)) {
                // One single-element list serves both the routers and the NTP servers option.
                List<String> ips = Lists.newArrayList(netIfIPv4Addrs);
                // router: is also the default gateway
                replyMsg.putDhcpOption(new DhcpV4RoutersOption(ips));
                // network time protocol the same as router
                replyMsg.putDhcpOption(new DhcpV4NetworkTimeProtocolServersOption(ips));
            }

        } catch (Exception e) {
            // A reply without its options is not sent; DhcpV4ChannelHandler logs the failure
            throw new IllegalStateException("BaseDhcpV4Processor populateV4Reply is error", e);
        }
    }

    @Override
    public DhcpV4Message processMessage(DhcpV4Message requestMsg, InetAddress clientLinkAddress) {
        // Stored before preProcess because preProcess and its overrides read the fields rather
        // than parameters.
        this.requestMsg = requestMsg;
        this.clientLinkAddress = clientLinkAddress;

        if (!preProcess()) {
            log.warn("Message dropped by preProcess");
            return null;
        }

        log.info("processMessage requestMsg: {}", requestMsg.toStringWithOptions());

        // 设置 dhcp reply 字段
        replyMsg = new DhcpV4Message(requestMsg.getLocalAddress(), requestMsg.getRemoteAddress());
        replyMsg.setOp((short) 2); // 1: request 2: reply
        replyMsg.setHtype(requestMsg.getHtype());
        replyMsg.setHlen(requestMsg.getHlen());
        // Transaction id, flags and hardware address are copied so the client can match this reply
        // to its request.
        replyMsg.setTransactionId(requestMsg.getTransactionId());
        replyMsg.setFlags(requestMsg.getFlags());
        // Copied so a relayed reply carries the same relay address the request came through.
        replyMsg.setGiAddr(requestMsg.getGiAddr());
        replyMsg.setChAddr(requestMsg.getChAddr());

        // 填充 server identifier ip address
        replyMsg.putDhcpOption(new DhcpV4ServerIdOption(dhcpConfiguration.getDhcp_ipv4_address()));

        // A false result covers both rejection and cases with nothing to send;
        // DhcpV4DeclineProcessor, for one, always returns false.
        if (!process()) {
            // Requests of message type 7 return null without the drop warning.
            if (requestMsg.getMessageType() != 7) {
                log.warn("Message dropped by processor");
            }
            return null;
        }

        log.info("processMessage replyMsg: {}", replyMsg.toStringWithOptions());
        return replyMsg;
    }

    /**
     * Rejects requests without a client hardware address; subclasses override it, calling super
     * first, to add their own checks.
     */
    public boolean preProcess() {

        byte[] chAddr = requestMsg.getChAddr();

        if (chAddr == null || chAddr.length == 0) {
            // for logging
            String mac = CommonUtils.toHexString(chAddr);
            log.warn("Ignorning request message from client: mac=" + mac);
            return false;
        }

        return true;
    }

    /**
     * Fills replyMsg for the concrete message type; returning false makes processMessage return
     * null so no reply goes out.
     */
    public abstract boolean process();

    /**
     * Sets the offered address and then the shared options; an unparsable ip or any failure inside
     * populateV4Reply surfaces as IllegalStateException.
     */
    protected void addBindingToReply(String ip) {

        try {
            InetAddress inetAddr = InetAddress.getByName(ip);
            replyMsg.setYiAddr(inetAddr);

            // Must run after setYiAddr and only within processMessage, since it relies on
            // requestMsg, replyMsg and clientLinkAddress being set.
            populateV4Reply();
        } catch (Exception e) {
            throw new IllegalStateException("addBindingToReply is error", e);
        }
    }

    /**
     * Finding the boot file based on the client system architecture option,
     * falling back to the default boot config
     *
     * @param requestMsg
     * @return
     */
    private String getBootfile(DhcpV4Message requestMsg) {

        String fileName = null;
        List<DhcpBootConfig> boots = dhcpConfiguration.getBoots();
        DhcpV4ClientSystemArchitectureOption option = (DhcpV4ClientSystemArchitectureOption) requestMsg.getDhcpOption(DhcpV4OptionEnum.V4OPTION_CLIENT_SYSTEM_ARCHITECTURE.getCode());
        String defaultFileName = null;
        // Takes the first entry whose numeric arch equals the client's architecture value; if none
        // matches, the last entry flagged default supplies the file. Example: entries [arch 0
        // default a.efi, arch 7 b.efi] give b.efi for arch 7 and a.efi when the option is absent.
        // Integer.parseInt runs only when the option is present and throws on a non-numeric arch.
        for (DhcpBootConfig boot : boots) {
            if (option != null && option.getUnsignedShort() == Integer.parseInt(boot.getArch())) {
                fileName = boot.getFile();
                break;
            } else {
                if (boot.getIsDefault()) {
                    defaultFileName = boot.getFile();
                }
            }
        }
        // default
        if (StringUtils.isBlank(fileName)) {
            // Stays null when nothing matched and no entry was default, and setFile then receives
            // null.
            fileName = defaultFileName;
        }
        return fileName;
    }

}
