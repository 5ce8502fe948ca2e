/*
 * Twice a day, at 00:10:15 and 12:10:15, this job takes the steel:dhcp:cluster lock, asks
 * DhcpService to check the IP pool and then releases the lock. When the lock cannot be taken, the
 * run is skipped and logged.
 */
package cn.synoza.throne.steel.server.dhcp.cron;

import cn.synoza.throne.steel.common.cluster.LockUtil;
import cn.synoza.throne.steel.server.dhcp.service.DhcpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class IpPoolCheckScheduled {

    private static final Logger log = LoggerFactory.getLogger(IpPoolCheckScheduled.class);

    @Autowired
    private DhcpService dhcpService;

    @Autowired
    private LockUtil lockUtil;


    @Scheduled(cron = "15 10 */12 * * ?")
    public void checkIpPool() {

        // This lock name is its own key, separate from the per-node keys steel:dhcp:cluster:<ip>
        // written by NodeScheduled.
        Boolean result = lockUtil.tryLock("steel:dhcp:cluster",600,2);

        if(!result){
            log.info("IpPoolCheckScheduled checkIpPool lock cluster is fail");
            return;
        }

        dhcpService.checkIpPool();

        lockUtil.releaseLock("steel:dhcp:cluster");
    }
}
