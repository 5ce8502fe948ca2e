/*
 * Runs a scheduled task so that, across nodes sharing one Redis, a Spring scheduled method
 * annotated with SchedulerLock runs on the first node to increment its counter key in each
 * 60-second window, and the other nodes skip it. Any other task, including a scheduled method
 * without the annotation, runs directly.
 */
package cn.synoza.throne.steel.common.cluster;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * 锁的任务
 *
 */
public class LockableRunnable implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(LockableRunnable.class);

    private Runnable task;

    private DynoJedisClient dyno_jedis_client;

    public LockableRunnable(Runnable task, DynoJedisClient dyno_jedis_client) {
        this.task = task;
        this.dyno_jedis_client = dyno_jedis_client;
    }

    @Override
    public void run() {
        // Tasks that are not Spring scheduled-method runnables run with no coordination.
        if (task instanceof ScheduledMethodRunnable) {
            // spring 注解配置的定时任务
            ScheduledMethodRunnable r = (ScheduledMethodRunnable) task;
            Method method = r.getMethod();
            if (method.isAnnotationPresent(SchedulerLock.class)) {
                // 检查有无集群同步注解
                SchedulerLock lock = method.getAnnotation(SchedulerLock.class);
                if (lock == null) {
                    log.error("SchedulerLock annotation not found.");
                    return;
                }
                // 计划任务唯一键
                String key = String.format("SchedulerLock:%s:%s", lock.namespace(), lock.name());
                // INCR creates a missing key at 1, so only the node that sees 1 runs the task:
                // three nodes firing together get 1, 2 and 3, and only the first runs. The key is
                // built from namespace and name, so with both left at their empty defaults it
                // becomes SchedulerLock::, shared by every such task.
                if (dyno_jedis_client.incr(key) == 1) {
                    // The window is 60 seconds from the first increment, set before the task runs
                    dyno_jedis_client.expire(key, 60);
                    // master, 执行任务
                    log.info("node is master, run task : {}", method);
                    // Because the expiry is set before this call, the key expires on schedule even
                    // if the task throws.
                    task.run();
                } else {
                    // slave, 不执行
                    log.info("node is slave, skip task : {}", method);
                }
            } else {
                // 非集群同步任务
                log.debug("not synchronizer method task : {}", task.getClass());
                task.run();
            }
        } else {
            task.run();
        }
    }

}
