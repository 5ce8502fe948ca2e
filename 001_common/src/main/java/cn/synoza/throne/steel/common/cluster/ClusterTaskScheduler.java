/*
 * Decorates another Spring TaskScheduler so that each scheduled task is first wrapped in a
 * LockableRunnable sharing this scheduler's Redis client, while timing and triggers are left to
 * the delegate. Scheduled methods carrying SchedulerLock therefore run on one node per window, as
 * LockableRunnable decides. Shutdown is passed on to the delegate only when it is itself a
 * DisposableBean.
 */
package cn.synoza.throne.steel.common.cluster;

import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;

/**
 * 集群定时任务调度器
 *
 */
public class ClusterTaskScheduler implements TaskScheduler, DisposableBean {

    private TaskScheduler task_scheduler;

    private DynoJedisClient dyno_jedis_client;

    public ClusterTaskScheduler(TaskScheduler task_scheduler, DynoJedisClient dyno_jedis_client) {
        // The delegate must be non-null; the Redis client is not checked and is only used when a
        // wrapped task carries SchedulerLock.
        this.task_scheduler = Objects.requireNonNull(task_scheduler);
        this.dyno_jedis_client = dyno_jedis_client;
    }

    @Override
    public void destroy() throws Exception {
        // Delegates that are not DisposableBean are not shut down here.
        if (task_scheduler instanceof DisposableBean) {
            ((DisposableBean) task_scheduler).destroy();
        }
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
        return task_scheduler.schedule(wrap(task), trigger);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, Date startTime) {
        return task_scheduler.schedule(wrap(task), startTime);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, Date startTime, long period) {
        return task_scheduler.scheduleAtFixedRate(wrap(task), startTime, period);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long period) {
        return task_scheduler.scheduleAtFixedRate(wrap(task), period);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, Date startTime, long delay) {
        return task_scheduler.scheduleWithFixedDelay(wrap(task), startTime, delay);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long delay) {
        return task_scheduler.scheduleWithFixedDelay(wrap(task), delay);
    }

    /**
     * Each scheduling call builds a fresh wrapper around the given task.
     */
    private Runnable wrap(Runnable task) {
        return new LockableRunnable(task, dyno_jedis_client);
    }
}
