/*
 * Integration tests for LockUtil, the @RedisLock aspect and ClusterTaskScheduler, run on the local
 * Redis from RedisTestConfiguration. One context is built for the whole class, and its client and
 * LockUtil are kept in static fields that the tests and Worker share. clean() deletes every key
 * the tests use before each test, so tests do not depend on their order. The scheduler tests build
 * their own delegate scheduler and wait on each scheduled run, so run counts are exact.
 */
package cn.synoza.throne.steel.common.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.synoza.throne.steel.common.RedisTestConfiguration;
import cn.synoza.throne.steel.common.http.RestfulException;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * LockUtil, @RedisLock and ClusterTaskScheduler on a real Redis.
 */
class ClusterTest {

    private static AnnotationConfigApplicationContext context;

    /**
     * Static so that Worker, which receives no client, can read Redis from inside the locked
     * method.
     */
    private static DynoJedisClient dyno;

    private static LockUtil lock_util;

    public static class Worker {
        /**
         * The tests expect the name argument to fill %s, so work("a") holds test:lock:a for the
         * duration of the call, with 30 as expire_time.
         */
        @RedisLock(key = "test:lock:%s", class_name = "name", expire_time = 30)
        public String work(String name) {
            // Reads the lock key during the call: "locked" shows that the aspect took the key
            // before the method ran.
            return dyno.get("test:lock:" + name) == null ? "unlocked" : "locked";
        }
    }

    public static class Job {
        final AtomicInteger locked_runs = new AtomicInteger();
        final AtomicInteger plain_runs = new AtomicInteger();

        /**
         * The tests expect this namespace and name to give the key SchedulerLock:test:job, which
         * clean() deletes and the window test shortens.
         */
        @SchedulerLock(namespace = "test", name = "job")
        public void lockedRun() {
            locked_runs.incrementAndGet();
        }

        public void plainRun() {
            plain_runs.incrementAndGet();
        }
    }

    @BeforeAll
    static void start() {
        // Worker is created as a bean so that RedisLockAspect, with the proxies that
        // RedisTestConfiguration enables, wraps it; a Worker made with new would run without the
        // lock.
        context = new AnnotationConfigApplicationContext(RedisTestConfiguration.class, LockUtil.class, RedisLockAspect.class, Worker.class);
        dyno = context.getBean(DynoJedisClient.class);
        lock_util = context.getBean(LockUtil.class);
    }

    @AfterAll
    static void stop() {
        // Closing the context also stops the Dyno client through the bean's destroy method.
        context.close();
    }

    @BeforeEach
    void clean() {
        // A lock left behind by an earlier or failed test would make the next one refuse, so all
        // the keys are deleted first.
        for (String key : List.of("test:lock:a", "test:lock:b", "test:lock:c", "SchedulerLock:test:job")) {
            dyno.del(key);
        }
    }

    @Test
    void lockUtilTakesRefusesAndReleases() throws Exception {
        // On a held key getLock throws while tryLock returns false; both forms are checked against
        // the same key.
        lock_util.getLock("test:lock:a", 30);
        assertThrows(Exception.class, () -> lock_util.getLock("test:lock:a", 30));
        assertFalse(lock_util.tryLock("test:lock:a", 30, 0));
        // The lock key carries an expiry, so a holder that never releases it does not block others
        // for good.
        assertTrue(dyno.ttl("test:lock:a") > 0);

        lock_util.releaseLock("test:lock:a");
        assertTrue(lock_util.tryLock("test:lock:a", 30, 0));

        // the lock lapsed and another caller took it: releasing the old one leaves the new one
        dyno.del("test:lock:a");
        // The lock is taken again on another thread, and the test expects the releaseLock below,
        // from this thread, to leave that holder's key in place.
        assertTrue(CompletableFuture.supplyAsync(() -> lock_util.tryLock("test:lock:a", 30, 0)).get());
        lock_util.releaseLock("test:lock:a");
        assertTrue(dyno.get("test:lock:a") != null);
    }

    @Test
    void batchGetLockIsAllOrNothing() throws Exception {
        lock_util.getLock("test:lock:b", 30);

        // Key b is already held, so a batch of a, b and c must fail as a whole.
        assertThrows(RestfulException.class, () -> lock_util.batchGetLock(List.of("test:lock:a", "test:lock:b", "test:lock:c"), 30));

        // Neither a, which comes before b, nor c may be left locked after the failed batch.
        assertNull(dyno.get("test:lock:a"));
        assertNull(dyno.get("test:lock:c"));
    }

    @Test
    void redisLockHoldsTheKeyAroundTheMethodAndRefusesWhileItIsHeld() throws Exception {
        Worker worker = context.getBean(Worker.class);

        // The key exists while the method runs and is gone once it returns.
        assertEquals("locked", worker.work("a"));
        assertNull(dyno.get("test:lock:a"));

        lock_util.getLock("test:lock:b", 30);
        // While the key is held, the aspect refuses the call with a RestfulException and the
        // method does not run.
        assertThrows(RestfulException.class, () -> worker.work("b"));
    }

    @Test
    void clusterTaskSchedulerRunsALockedTaskOnOneNodeOnly() throws Exception {
        // initialize must run before the delegate accepts tasks; both nodes share it, so only
        // Redis decides which node runs a locked task.
        ThreadPoolTaskScheduler delegate = new ThreadPoolTaskScheduler();
        delegate.initialize();
        Job job = new Job();
        ScheduledMethodRunnable locked = new ScheduledMethodRunnable(job, Job.class.getMethod("lockedRun"));
        ScheduledMethodRunnable plain = new ScheduledMethodRunnable(job, Job.class.getMethod("plainRun"));
        try {
            // two nodes share the Redis
            for (ClusterTaskScheduler node : List.of(new ClusterTaskScheduler(delegate, dyno), new ClusterTaskScheduler(delegate, dyno))) {
                node.schedule(locked, new Date()).get();
                node.schedule(plain, new Date()).get();
                node.schedule(() -> job.plain_runs.incrementAndGet(), new Date()).get();
            }
        } finally {
            delegate.shutdown();
        }

        // The locked task ran on one node only, while plainRun twice and the lambda twice give 4
        // plain runs.
        assertEquals(1, job.locked_runs.get());
        assertEquals(4, job.plain_runs.get());
    }

    @Test
    void aLockedTaskRunsAgainOnceItsWindowEnds() throws Exception {
        ThreadPoolTaskScheduler delegate = new ThreadPoolTaskScheduler();
        delegate.initialize();
        Job job = new Job();
        ClusterTaskScheduler node = new ClusterTaskScheduler(delegate, dyno);
        ScheduledMethodRunnable locked = new ScheduledMethodRunnable(job, Job.class.getMethod("lockedRun"));
        try {
            node.schedule(locked, new Date()).get();
            // Cuts the lock window to one second so that the test does not have to wait out the
            // full lock.
            dyno.expire("SchedulerLock:test:job", 1);
            // a tick inside the window skips and keeps the window's end
            node.schedule(locked, new Date()).get();
            // 1100 ms passes the one-second expiry, so the next tick finds no lock and runs the
            // task: the first and third ticks give 2 runs.
            Thread.sleep(1100);
            node.schedule(locked, new Date()).get();
        } finally {
            delegate.shutdown();
        }

        assertEquals(2, job.locked_runs.get());
    }
}
