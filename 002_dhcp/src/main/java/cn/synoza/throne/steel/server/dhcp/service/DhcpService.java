/*
 * Keeps per-relay DHCP address pools in Redis through a Dyno client, and offers, binds, renews and
 * releases addresses from them. At startup, run registers this node under a cluster key and takes
 * a cluster lock. It then fills the pools only if no pool list exists yet. Each relay has a list
 * of free addresses, a stored pool size, offer keys and binding keys; the offer and binding keys
 * both name relay, ip and mac. Lease ends are kept as scores in one shared sorted set. discoverIp
 * offers an address, bingIp turns it into a binding, and checkIpPool rebuilds everything when a
 * relay's tracked addresses fall too low.
 */
package cn.synoza.throne.steel.server.dhcp.service;

import cn.synoza.throne.steel.common.cluster.LockUtil;
import cn.synoza.throne.steel.common.cluster.RedisLock;
import cn.synoza.throne.steel.common.util.RedisUtils;
import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;
import cn.synoza.throne.steel.server.dhcp.config.DhcpIpInfo;
import cn.synoza.throne.steel.server.dhcp.util.CommonUtils;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

import redis.clients.jedis.params.SetParams;

/**
 * Spring calls run once after the context starts. All pool state lives in Redis and none in this
 * instance, so several nodes running this service share the same pools.
 */
@Service
public class DhcpService implements CommandLineRunner {

	private static final Logger log = LoggerFactory.getLogger(DhcpService.class);

	@Autowired
	private DhcpConfiguration dhcpConfiguration;

	@Autowired
	private DynoJedisClient dynoJedisClient;

	@Autowired
	private LockUtil lockUtil;

	@Override
	public void run(String... args) throws Exception {
		// The node key expires after 30 seconds; checkDhcpNodes counts the keys matching this
		// pattern as the live node count.
		SetParams setParams = SetParams.setParams();
		setParams.ex(30);
		dynoJedisClient.set(String.format("steel:dhcp:cluster:%s",
				dhcpConfiguration.getDhcp_ipv4_address()), dhcpConfiguration.getDhcp_ipv4_address(), setParams);
		// A node that fails to get the lock skips pool building and leaves it to the node holding
		// the lock.
		Boolean result = lockUtil.tryLock("steel:dhcp:cluster", 60, 2L);
		if (!result) {
			log.info("DhcpService init lock cluster is fail");
			return;
		}
		initIpPool();
		lockUtil.releaseLock("steel:dhcp:cluster");
	}

	/**
	 * Building happens only when no key matches the pool pattern, so one existing relay pool is
	 * enough to skip building for every relay.
	 */
	public void initIpPool() {
		String relay_pool_key = String.format("steel:dhcp:available:ips:%s",
				"*");
		Set<String> relay_pool_keys = RedisUtils.keys(relay_pool_key, dynoJedisClient);
		if (CollectionUtils.isNotEmpty(relay_pool_keys)) {
			log.info("DhcpService initIpPoll the available ips is exist!");
			return;
		}
		buildAvailableIps();

	}

	/**
	 * The try wraps the whole loop, so an exception in one range stops the ranges after it. Each
	 * range is appended to its relay's list and its count is stored as the size that checkIpPool
	 * measures against.
	 */
	public void buildAvailableIps() {
		try {
			List<DhcpIpInfo> ipinfos = dhcpConfiguration.getIpinfos();
			for (DhcpIpInfo ipinfo : ipinfos) {
				List<String> allIps = CommonUtils.getAllInetAddressByRegion(ipinfo.getStart(), ipinfo.getEnd());
				if (CollectionUtils.isEmpty(allIps)) {
					log.info("DhcpService buildAvailableIps the region ips is empty!");
					// An empty range skips this relay only.
					continue;
				}
				String relay_pool_key = String.format("steel:dhcp:available:ips:%s",
						ipinfo.getRelay());
				for (String ip : allIps) {
					log.info("DhcpService buildAvailableIps rpush ip:{}", ip);
					// rpush appends without clearing the list, which is why resetIpPool deletes
					// the lists before calling this.
					dynoJedisClient.rpush(relay_pool_key, ip);
				}
				String size_key = String.format("steel:dhcp:size:%s", ipinfo.getRelay());
				dynoJedisClient.set(size_key, Integer.toString(allIps.size()));
			}
		} catch (Exception e) {
			log.error("DhcpService buildAvailableIps is error!", e);
		}
	}

	/**
	 * Pools, the lease set, all bindings and all offers are removed. The size keys are kept, and
	 * the next build overwrites them.
	 */
	public void deleteAllIp() {
		String relay_pool_key = String.format("steel:dhcp:available:ips:%s",
				"*");
		Set<String> relay_pool_keys = RedisUtils.keys(relay_pool_key, dynoJedisClient);
		for (String pool_key : relay_pool_keys) {
			dynoJedisClient.del(pool_key);
		}
		dynoJedisClient.del("steel:dhcp:ip:overtime");
		String bindIpMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", "*",
				"*", "*");
		Set<String> bindIps = RedisUtils.keys(bindIpMac, dynoJedisClient);
		for (String bindIp : bindIps) {
			dynoJedisClient.del(bindIp);
		}
		String discoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", "*",
				"*", "*");
		Set<String> discoverIps = RedisUtils.keys(discoverIpMac, dynoJedisClient);
		for (String discoverIp : discoverIps) {
			dynoJedisClient.del(discoverIp);
		}
	}

	public void resetIpPool() {
		// The delete must come first; otherwise the build would append a second copy of every
		// address to the existing lists.
		deleteAllIp();
		buildAvailableIps();
	}

	public List<String> queryAllAvailableIps() {
		List<String> allIps = new ArrayList<String>();
		String relay_pool_key = String.format("steel:dhcp:available:ips:%s",
				"*");
		Set<String> relay_pool_keys = RedisUtils.keys(relay_pool_key, dynoJedisClient);
		for (String pool_key : relay_pool_keys) {
			// An end index of llen is one past the last index, and lrange clamps it, so the whole
			// list comes back.
			List<String> poolIps = dynoJedisClient.lrange(pool_key, 0, dynoJedisClient.llen(pool_key));
			allIps.addAll(poolIps);
		}
		return allIps;
	}

	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "ip", expire_time = 30)
	public Boolean bingIp(String relay, String ip, String mac) {
		log.info("DhcpService bingIp relay:{} ip:{}, mac:{}", relay, ip, mac);
		// check ip mac
		Set<String> checkIps = RedisUtils.keys(
				String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, "*"),
				dynoJedisClient);
		log.debug("DhcpService bingIp relay:{} ip:{}, mac:{} ,checkIps:{}", relay, ip, mac, checkIps);
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, mac);
		if (CollectionUtils.isNotEmpty(checkIps) && !checkIps.contains(ipBindMac)) {
			return false;
		}
		// check discover and del old
		Set<String> checkDiscoverIps = RedisUtils.keys(String.format(
				"steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, "*"), dynoJedisClient);
		log.debug("DhcpService bingIp relay:{} ip:{}, mac:{} ,checkDiscoverIps:{}", relay, ip, mac, checkDiscoverIps);
		String discoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, mac);
		String relay_key = String.format("steel:dhcp:available:ips:%s", relay);
		if (CollectionUtils.isNotEmpty(checkDiscoverIps)) {
			if (!checkDiscoverIps.contains(discoverIpMac)) {
				return false;
			}
			// del discover ip
			if (checkDiscoverIps.size() > 1) {
				for (String value : checkDiscoverIps) {
					if (!discoverIpMac.equals(value)) {
						dynoJedisClient.del(discoverIpMac);
						return false;
					}
				}
			}
			// del old discover ip
			String checkDiscoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay,
					"*", mac);
			Set<String> checkipMacs = RedisUtils.keys(checkDiscoverIpMac, dynoJedisClient);
			for (String ipMac : checkipMacs) {
				String[] infos = ipMac.split("-");
				String ipDiscover = infos[2];
				if (ipDiscover.equals(ip)) {
					continue;
				}
				// del discover
				dynoJedisClient.del(ipMac);
				// del old ip
				dynoJedisClient.lrem(relay_key, 0, ipDiscover);
				String ipBind = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ipDiscover,
						"*");
				Set<String> ipMacs = RedisUtils.keys(ipBind, dynoJedisClient);
				// An old offered address goes back to the pool only if nothing has bound it
				// meanwhile.
				if (CollectionUtils.isEmpty(ipMacs)) {
					// release
					dynoJedisClient.rpush(relay_key, ipDiscover);
				}

			}
		}
		// del ip from pool
		dynoJedisClient.lrem(relay_key, 0, ip);
		// bind ip
		Double overTime = Double.parseDouble(CommonUtils.formatter(
				LocalDateTime.now().plusSeconds(dhcpConfiguration.getLeaseTermSecond()),
				CommonUtils.YYYYMMDDHHMMSS_FORMATTER));
		log.info("DhcpService bingIp relay:{} ip:{}, mac:{} ,overTime:{}", relay, ip, mac, overTime);
		dynoJedisClient.zadd("steel:dhcp:ip:overtime", overTime, ipBindMac);
		// The binding's value is the ip itself; unbingIpByMac and discoverIp read it back from
		// here.
		dynoJedisClient.set(ipBindMac, ip);
		return true;
	}

	/**
	 * unbing ip by mac
	 */
	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "mac", expire_time = 30)
	public Boolean unbingIpByMac(String relay, String mac) {
		Boolean result = false;
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, "*",
				mac);
		log.info("DhcpService unbingIpByMac relay:{} mac:{} ,ipBindMac:{}", relay, mac, ipBindMac);
		Set<String> ipMacs = RedisUtils.keys(ipBindMac, dynoJedisClient);
		// Only bindings whose stored value is non-blank are released, and only those set the
		// result to true.
		for (String ipMac : ipMacs) {
			String ip = dynoJedisClient.get(ipMac);
			log.info("DhcpService unbingIpByMac ip:{}, mac:{} del bind ip", ip, mac);
			if (StringUtils.isNotBlank(ip)) {
				String relay_key = String.format("steel:dhcp:available:ips:%s", relay);
				dynoJedisClient.del(ipMac);
				dynoJedisClient.zrem("steel:dhcp:ip:overtime", ipMac);
				dynoJedisClient.lrem(relay_key, 0, ip);
				dynoJedisClient.rpush(relay_key, ip);
				result = true;
			}
		}
		return result;
	}

	/**
	 * unbing ip
	 */
	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "ip", expire_time = 30)
	public Boolean unbingIp(String relay, String ip) {
		Boolean result = false;
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip,
				"*");
		log.info("DhcpService unbingIp relay:{} ip:{} ,ipBindMac:{}", relay, ip, ipBindMac);
		Set<String> ipMacs = RedisUtils.keys(ipBindMac, dynoJedisClient);
		// Bindings are deleted whatever their value. The ip returns to the pool only if at least
		// one binding existed, so an unknown ip is never added.
		for (String ipMac : ipMacs) {
			dynoJedisClient.del(ipMac);
			dynoJedisClient.zrem("steel:dhcp:ip:overtime", ipMac);
			result = true;
		}
		if (result) {
			String relay_key = String.format("steel:dhcp:available:ips:%s", relay);
			dynoJedisClient.lrem(relay_key, 0, ip);
			dynoJedisClient.rpush(relay_key, ip);
		}
		return result;
	}

	/**
	 * decline ip: the client found the address in use, so it leaves the pool and the client's
	 * binding and offer, until the pool is rebuilt
	 */
	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "ip", expire_time = 30)
	public void declineIp(String relay, String ip, String mac) {
		log.info("DhcpService declineIp relay:{} ip:{}, mac:{}", relay, ip, mac);
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, mac);
		dynoJedisClient.del(ipBindMac);
		dynoJedisClient.zrem("steel:dhcp:ip:overtime", ipBindMac);
		dynoJedisClient.del(String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, mac));
		// The ip is removed from the pool but not pushed back. Bindings held by other macs for
		// this ip stay in place.
		dynoJedisClient.lrem(String.format("steel:dhcp:available:ips:%s", relay), 0, ip);
	}

	/**
	 * discover ip
	 */
	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "mac", expire_time = 30)
	public String discoverIp(String relay, String mac) {
		// 检测是否为空
		// check relay_pool
		String relay_pool_key = String.format("steel:dhcp:available:ips:%s",
				"*");
		Set<String> relay_pool_keys = RedisUtils.keys(relay_pool_key, dynoJedisClient);
		// With no pool keys at all, a known relay triggers a pool check and this request returns
		// null. The check rebuilds a pool that was never built or lost its addresses, but not one
		// whose addresses are all handed out. The client has to retry.
		if (CollectionUtils.isEmpty(relay_pool_keys)) {
			DhcpIpInfo ipInfo = dhcpConfiguration.getIpInfoMap().get(relay);
			if (ipInfo != null) {
				log.info("DhcpService discoverIp the available ips is exist!");
				checkIpPool();
				return null;
			}
		}
		String ip = null;
		// check discover ip
		String checkDiscoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay,
				"*", mac);
		Set<String> checkipMacs = RedisUtils.keys(checkDiscoverIpMac, dynoJedisClient);
		// A pending offer for this mac is reused and its ten-minute time is refreshed. With
		// several offers, toArray()[0] takes whichever the set yields first.
		if (CollectionUtils.isNotEmpty(checkipMacs)) {
			String ipMac = (String) checkipMacs.toArray()[0];
			log.info("discoverIp is not null checkipMacs:{}", checkipMacs);
			String[] ipmacs = ipMac.split("-");
			ip = ipmacs[2];
			log.info("discoverIp is not null ip:{}", ip);
			String discoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, mac);
			String overTime = CommonUtils.formatter(
					LocalDateTime.now().plusSeconds(600L),
					CommonUtils.YYYYMMDDHHMMSS_FORMATTER);
			dynoJedisClient.set(discoverIpMac, overTime);
			return ip;
		}
		// check bind ip&mac
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, "*",
				mac);
		log.info("DhcpService discoverIp relay:{}, mac:{} ,ipBindMac:{}", relay, mac, ipBindMac);
		Set<String> ipMacs = RedisUtils.keys(ipBindMac, dynoJedisClient);
		// An existing binding for this mac is dropped from the lease set and turned into the new
		// offer. With several bindings, each non-blank one is removed, and the last one read
		// supplies the ip.
		if (CollectionUtils.isNotEmpty(ipMacs)) {
			for (String ipMac : ipMacs) {
				log.info("DhcpService discoverIp ip:{}, mac:{} del bind ip", ip, mac);
				if (StringUtils.isNotBlank(dynoJedisClient.get(ipMac))) {
					ip = dynoJedisClient.get(ipMac);
					dynoJedisClient.del(ipMac);
					dynoJedisClient.zrem("steel:dhcp:ip:overtime", ipMac);
				}
			}
		}
		if (StringUtils.isBlank(ip)) {
			// find ip from pool
			String relay_key = String.format("steel:dhcp:available:ips:%s", relay);
			// An address that is already bound or offered is dropped from the list and not pushed
			// back, since its binding or offer still accounts for it. When the list is empty, lpop
			// gives null; the size check then sees zero, so a pool check runs and null is
			// returned.
			do {
				ip = dynoJedisClient.lpop(relay_key);
				if (StringUtils.isNotBlank(ip)) {
					// Any further copies of the popped address are removed, so the same address is
					// not offered twice.
					dynoJedisClient.lrem(relay_key, 0, ip);
				}
				// check bind ips
				Set<String> checkIps = RedisUtils.keys(
						String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, "*"),
						dynoJedisClient);
				// check discover ips
				Set<String> checkDiscoverIps = RedisUtils.keys(String.format(
						"steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, "*"),
						dynoJedisClient);
				if (CollectionUtils.isNotEmpty(checkIps) || CollectionUtils.isNotEmpty(checkDiscoverIps)) {
					ip = null;
				}
				if (StringUtils.isBlank(ip)) {
					Integer available_size = dynoJedisClient.llen(relay_key).intValue();
					if (available_size == 0) {
						log.info("DhcpService discoverIp ip is null, mac:{}", mac);
						checkIpPool();
						return ip;
					}
				}
			} while (StringUtils.isBlank(ip));
		}
		// record ip
		String discoverIpMac = String.format("steel:dhcp:discover:ip:mac-%s-%s-%s", relay, ip, mac);
		String overTime = CommonUtils.formatter(LocalDateTime.now().plusSeconds(600L),
				CommonUtils.YYYYMMDDHHMMSS_FORMATTER);
		// The offer records the time ten minutes ahead; bingIp later needs this key to accept the
		// mac.
		dynoJedisClient.set(discoverIpMac, overTime);
		return ip;
	}

	/**
	 * renew ip
	 */
	@RedisLock(key = "steel:dhcp:lock:%s", class_name = "ip", expire_time = 30)
	public Boolean renewIp(String relay, String ip, String mac) {
		log.info("DhcpService renewIp relay:{} ip:{}, mac:{}", relay, ip, mac);
		String ipBindMac = String.format("steel:dhcp:ip:mac-%s-%s-%s", relay, ip, mac);
		// With no binding for this ip and mac, renewal becomes a fresh bind, with all of bingIp's
		// checks.
		if (StringUtils.isBlank(dynoJedisClient.get(ipBindMac))) {
			return bingIp(relay, ip, mac);
		}
		// update time
		Double overTime = Double.parseDouble(CommonUtils.formatter(
				LocalDateTime.now().plusSeconds(dhcpConfiguration.getLeaseTermSecond()),
				CommonUtils.YYYYMMDDHHMMSS_FORMATTER));
		log.info("DhcpService renewIp ip:{}, mac:{} ,overTime:{}", ip, mac, overTime);
		// zadd on an existing member only replaces its score, which pushes the lease end forward.
		dynoJedisClient.zadd("steel:dhcp:ip:overtime", overTime, ipBindMac);
		return true;
	}

	/**
	 * A missing size on any relay, or any relay below the threshold, resets all pools, bindings
	 * and offers. The method then returns without checking the remaining relays.
	 */
	public void checkIpPool() {
		List<DhcpIpInfo> ipinfos = dhcpConfiguration.getIpinfos();
		for (DhcpIpInfo ipinfo : ipinfos) {
			String size_key = String.format("steel:dhcp:size:%s", ipinfo.getRelay());
			String size = dynoJedisClient.get(size_key);
			if (StringUtils.isBlank(size)) {
				log.info("DhcpService checkIpPool size is null");
				resetIpPool();
				return;
			}
			String relay_key = String.format("steel:dhcp:available:ips:%s", ipinfo.getRelay());
			Integer available_size = dynoJedisClient.llen(relay_key).intValue();
			// check bind ips
			Set<String> checkIps = RedisUtils.keys(String.format("steel:dhcp:ip:mac-%s-%s-%s",
					ipinfo.getRelay(), "*", "*"), dynoJedisClient);
			// check discover ips
			Set<String> discoverIps = RedisUtils.keys(String.format("steel:dhcp:discover:ip:mac-%s-%s-%s",
					ipinfo.getRelay(), "*", "*"), dynoJedisClient);
			// Addresses removed by declineIp, or lost in any other way, appear as a shortfall
			// here. For example, with size 100, 50 free, 20 bound and 5 offered, 75/100 = 0.75 is
			// below 0.8 and triggers a reset; 85 tracked would not.
			Integer total_size = available_size + checkIps.size() + discoverIps.size();
			float ratio = (float) total_size / Integer.parseInt(size);
			if (ratio < 0.8) {
				resetIpPool();
				return;
			}
		}
	}

	/**
	 * Picks one node per mac by comparing mac and node address residues. For example, with 2
	 * nodes, a mac ending "3f" (63) gives 1, and a node address ending .11 gives 11 % 2 = 1, so
	 * the result is true. The method expects at least one node key, a mac ending in two hex digits
	 * and a dotted IPv4 address.
	 */
	private Boolean checkDhcpNodes(String mac) {
		String node_key = String.format("steel:dhcp:cluster:%s", "*");
		Set<String> node_key_keys = RedisUtils.keys(node_key, dynoJedisClient);
		// 获取节点数量
		Integer node_size = node_key_keys.size();
		// 获取mac单据还是双据 尾数
		Integer last_mac = Integer.parseInt(mac.substring(mac.length() - 2), 16);
		Integer mac_mode = last_mac % node_size;
		// 获取本机地址尾数
		String[] addr_array = dhcpConfiguration.getDhcp_ipv4_address().split("\\.");
		Integer last_addr = Integer.parseInt(addr_array[addr_array.length - 1]);
		Integer addr_mode = last_addr % node_size;
		Boolean result = false;
		if (mac_mode.equals(addr_mode)) {
			result = true;
		}
		log.info("DhcpService checkDhcpNodes mac :{}, mac_mode: {}, addr: {}, addr_mode: {}, result: {}", mac, mac_mode,
				last_addr, addr_mode, result);
		return result;
	}

}
