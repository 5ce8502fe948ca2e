/*
 * A node heartbeat. Every 15 seconds it writes the key steel:dhcp:cluster:<own IPv4 address>,
 * holding that same address, with a 30-second expiry. The key stays present while ticks keep
 * arriving; it lapses about 30 seconds after the last write.
 */
package cn.synoza.throne.steel.server.dhcp.cron;

import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;

import com.netflix.dyno.jedis.DynoJedisClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import redis.clients.jedis.params.SetParams;

@Component
@EnableScheduling
public class NodeScheduled {

    private static final Logger log = LoggerFactory.getLogger(NodeScheduled.class);

    @Autowired
    private DynoJedisClient dynoJedisClient;

    @Autowired
    private DhcpConfiguration dhcpConfiguration;


    /**
     * Fires at seconds 0, 15, 30 and 45 of each minute.
     */
    @Scheduled(cron = "*/15 * * * * ?")
    public void setNodeIP() {

        SetParams setParams = SetParams.setParams();
        // The expiry is twice the tick interval, so a single late tick does not let the key lapse.
        setParams.ex(30);

        dynoJedisClient.set(String.format("steel:dhcp:cluster:%s", dhcpConfiguration.getDhcp_ipv4_address()), dhcpConfiguration.getDhcp_ipv4_address(), setParams);
    }

}
