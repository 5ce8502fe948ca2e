package cn.synoza.throne.steel.common.cluster;

import cn.synoza.throne.steel.common.http.RestfulException;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

import redis.clients.jedis.params.SetParams;

/**
 *
 * redis 锁功能
 */
@Component
public class LockUtil {

    private static final Logger log = LoggerFactory.getLogger(LockUtil.class);

    public static final String SET_SUCCESS = "OK";

    // Deletes the key only while it still holds the value its owner set
    private static final String RELEASE_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    // The values this thread set on the locks it holds, by key
    private final ThreadLocal<Map<String, String>> lock_values = ThreadLocal.withInitial(HashMap::new);

    @Autowired
    private DynoJedisClient dyno_jedis_client;

    /**
     * 获取分布式锁的方法
     *
     * @param key
     *            获取锁的key
     * @param expireTime
     *            锁的超时时间（单位s）
     * @throws Exception
     *            获取锁失败
     */
    public void getLock(String key, int expireTime) throws Exception {
        // NX plus EX makes the set atomic: it succeeds only if the key is absent and always
        // carries a timeout in seconds.
        SetParams setParams = SetParams.setParams();
        setParams.nx();
        setParams.ex(expireTime);
        // The random value is kept for this thread, so release deletes only this holder's lock.
        String lock_value = UUID.randomUUID().toString();
        // Anything but "OK", including null when the key exists, counts as failure.
        if (!SET_SUCCESS.equals(dyno_jedis_client.set(key, lock_value, setParams))) {
            throw new Exception("LockUtil getLock is failed key : " + key);
        }
        lock_values.get().put(key, lock_value);
    }

    /**
     * 释放锁的方法
     *
     * @param key
     *            获取锁的key
     */
    public void releaseLock(String key) {
        // A lock that expired and was taken by another holder is left to that holder.
        String lock_value = lock_values.get().remove(key);
        if (lock_value != null) {
            dyno_jedis_client.eval(RELEASE_SCRIPT, 1, key, lock_value);
        }
    }

    /**
     * 都尝试获取锁的方法
     *
     * @param key
     *            获取锁的key
     * @param expireTime
     *            锁的超时时间（单位s）
     * @param timeout
     *            尝试时间（单位ms）
     * @return true 获取成功 false 获取失败
     */
    public Boolean tryLock(String key, int expireTime, long timeout) {
        SetParams setParams = SetParams.setParams();
        setParams.nx();
        setParams.ex(expireTime);
        // Elapsed time is measured only after each attempt, so a timeout of 0 still makes exactly
        // one try.
        Long start = System.currentTimeMillis();
        Long time = 0L;
        String lock_value = UUID.randomUUID().toString();
        do {
            if (SET_SUCCESS.equals(dyno_jedis_client.set(key, lock_value, setParams))) {
                lock_values.get().put(key, lock_value);
                return true;
            }
            time = System.currentTimeMillis() - start;
            // 当等待时获取超过所传递的时间跳出，0是为了被调用不等待直接返回
            if (timeout > 0) {
                // Polls every 100 ms; with timeout 250 that is roughly attempts at 0, 100, 200 and
                // 300 ms.
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
            }
        } while (time <= timeout);
        return false;
    }

    /**
     * All or nothing: on the first failure the keys already taken are released before throwing.
     */
    public void batchGetLock(List<String> keys, int expireTime) {
        List<String> locked_keys = new ArrayList<>();
        for (String key : keys) {
            try {
                log.info("LockUtil batchGetLock key:{}", key);
                getLock(key, expireTime);
                locked_keys.add(key);
            } catch (Exception e) {
                log.error("LockUtil getLock failed", e);
                batchReleaseLock(locked_keys);
                throw new RestfulException("INTERNAL", "the resource is being operated on", HttpStatus.INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Errors per key are logged and swallowed so one failing delete does not keep the rest locked.
     */
    public void batchReleaseLock(List<String> keys) {
        for (String key : keys) {
            try {
                log.info("LockUtil batchReleaseLock key:{}", key);
                releaseLock(key);
            } catch (Exception e) {
                log.error("InstanceService releaseLock error!", e);
            }
        }
    }
}
