/*
 * Runs two timed jobs that expire DHCP address state kept in Redis through a Dyno client. Each job
 * runs only when LockUtil.tryLock returns true for that job's lock name, and it releases that lock
 * at the end. Both jobs turn the current local time into a number, using CommonUtils'
 * YYYYMMDDHHMMSS formatter, and compare it with stored deadlines. The first job unbinds the
 * entries in a sorted set whose score is at or below now, calling DhcpService. The second job
 * checks each discover key and clears the expired ones from the relay's available-IP list. It puts
 * the IP back only when no binding key for it remains.
 */
package cn.synoza.throne.steel.server.dhcp.cron;

import cn.synoza.throne.steel.common.cluster.LockUtil;
import cn.synoza.throne.steel.common.util.RedisUtils;
import cn.synoza.throne.steel.server.dhcp.service.DhcpService;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.time.LocalDateTime;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class IPCleanScheduled {

    private static final Logger log = LoggerFactory.getLogger(IPCleanScheduled.class);

    @Autowired
    private DynoJedisClient dynoJedisClient;

    @Autowired
    private DhcpService dhcpService;

    @Autowired
    private LockUtil lockUtil;

    /**
     * Spring six-field cron: fires at second 0 of every minute.
     */
    @Scheduled(cron = "0 * * * * ?")
    public void cleanOvertimeBindIp() {

        // When this returns false the whole pass is skipped until the next minute.
        Boolean scheduledLockResult = lockUtil.tryLock("clean_overtime_bind_ip_scheduled", 300, 0);

        if (scheduledLockResult) {

            // Parsed as a Double because zrangeByScore takes double bounds.
            Double overTime = Double.parseDouble(CommonUtils.formatter(LocalDateTime.now(), CommonUtils.YYYYMMDDHHMMSS_FORMATTER));

            // The score range is inclusive, so a member scored exactly now counts as overdue.
            Set<String> overtimeIps = dynoJedisClient.zrangeByScore("steel:dhcp:ip:overtime", 0, overTime);

            if (CollectionUtils.isNotEmpty(overtimeIps)) {

                log.info("IPCleanScheduled cleanOvertimeBindIp overtimeIps:{}", overtimeIps);

                for (String ipBindMac : overtimeIps) {

                    String[] infos = ipBindMac.split("-");


                    String relay = infos[1];
                    String mac = infos[3];

                    // Each member is unbound in its own try block, so one failure is logged and
                    // the loop goes on with the rest.
                    try {

                        Boolean result = dhcpService.unbingIpByMac(relay, mac);

                        log.info("IPCleanScheduled cleanOvertimeBindIp ip:{}, mac:{}, result:{}", infos[2], infos[3], result);

                    } catch (Exception e) {

                        log.info("IPCleanScheduled cleanOvertimeBindIp is error! ipBindMac:" + ipBindMac, e);
                    }

                }

            }

            lockUtil.releaseLock("clean_overtime_bind_ip_scheduled");
        }
    }

    /**
     * Fires at second 30, half a minute apart from the bind cleanup.
     */
    @Scheduled(cron = "30 * * * * ?")
    public void cleanOvertimeDiscoverIp() {

        Boolean scheduledLockResult = lockUtil.tryLock("clean_overtime_discover_ip_scheduled", 300, 0);

        if (scheduledLockResult) {

            // A Long here, because it is compared with Long values parsed from each key.
            Long overTime = Long.parseLong(CommonUtils.formatter(LocalDateTime.now(), CommonUtils.YYYYMMDDHHMMSS_FORMATTER));

            // Three wildcards match every discover key; the fields are later split on '-' as
            // relay, IP and a third part.
            String discoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", "*", "*", "*");

            Set<String> discoverIps = RedisUtils.keys(discoverIpMac, dynoJedisClient);

            if (CollectionUtils.isNotEmpty(discoverIps)) {

                log.info("IPCleanScheduled cleanOvertimeDiscoverIp discoverIps:{}", discoverIps);

            }

            for (String ipMac : discoverIps) {

                String ipLock = String.format("steel:dhcp:lock:%s", ipMac);

                // A per-key lock; a key held elsewhere is left for a later pass.
                Boolean result = lockUtil.tryLock(ipLock, 30, 0);

                if (result) {

                    String value = dynoJedisClient.get(ipMac);

                    // A key that expired or emptied after the scan is skipped, and its lock is
                    // released first.
                    if (StringUtils.isBlank(value)) {
                        lockUtil.releaseLock(ipLock);
                        continue;
                    }

                    Long ipOverTime = Long.parseLong(value);

                    // Equal counts as expired. For example, with now 100, a stored 105 is skipped
                    // and a stored 100 is cleaned.
                    if (overTime < ipOverTime) {
                        lockUtil.releaseLock(ipLock);
                        continue;
                    }

                    String[] infos = ipMac.split("-");

                    String relay = infos[1];

                    String ip = infos[2];

                    String relay_key = String.format("steel:dhcp:available:ips:%s", relay);

                    dynoJedisClient.del(ipMac);
                    // lrem with count 0 removes every copy of the IP from the relay's list, so the
                    // rpush below leaves at most one.
                    dynoJedisClient.lrem(relay_key, 0, ip);

                    // Matches a binding of this relay and IP to any MAC.
                    String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, "*");

                    Set<String> ipMacs = RedisUtils.keys(ipBindMac, dynoJedisClient);

                    // return the ip to the pool only if it is not bound to any mac
                    if (CollectionUtils.isEmpty(ipMacs)) {

                        dynoJedisClient.rpush(relay_key, ip);
                    }

                    log.info("IPCleanScheduled cleanOvertimeDiscoverIp ipMac:{}", ipMac);

                    lockUtil.releaseLock(ipLock);
                }
            }

            lockUtil.releaseLock("clean_overtime_discover_ip_scheduled");
        }
    }
}
