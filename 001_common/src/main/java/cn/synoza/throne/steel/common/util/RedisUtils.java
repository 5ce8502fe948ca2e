package cn.synoza.throne.steel.common.util;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.HashSet;
import java.util.Set;

public class RedisUtils {

	/**
	 * Every key matching the glob pattern; an empty set, never null, when none matches.
	 */
	public static Set<String> keys(String pattern, DynoJedisClient dyno_jedis_client) {
		// KEYS walks the whole keyspace, so its cost grows with every key stored, not with the
		// matches.
		Set<String> keys = dyno_jedis_client.keys(pattern);
		return keys == null ? new HashSet<>() : keys;
	}

}
