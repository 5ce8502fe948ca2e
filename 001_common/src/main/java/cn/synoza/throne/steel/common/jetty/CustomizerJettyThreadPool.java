/*
 * Resizes the Jetty server's request thread pool from the three constructor values and raises its
 * threads to maximum priority.
 */
package cn.synoza.throne.steel.common.jetty;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.springframework.boot.web.embedded.jetty.JettyServerCustomizer;

/**
 * jetty thread pool config
 */
public class CustomizerJettyThreadPool implements JettyServerCustomizer {

    private int max_thread;

    private int min_thread;

    private int idle_timeout;

    public CustomizerJettyThreadPool(int max_thread, int min_thread, int idle_timeout) {
        this.max_thread = max_thread;
        this.min_thread = min_thread;
        this.idle_timeout = idle_timeout;
    }

    @Override
    public void customize(Server server) {
        // Expects the server to hold a QueuedThreadPool bean; getBean returns null otherwise, and
        // the first setter then throws NullPointerException.
        QueuedThreadPool thread_pool = server.getBean(QueuedThreadPool.class);
        thread_pool.setMaxThreads(max_thread);
        thread_pool.setMinThreads(min_thread);
        // The idle timeout is in milliseconds.
        thread_pool.setIdleTimeout(idle_timeout);
        thread_pool.setThreadsPriority(Thread.MAX_PRIORITY);
    }
}
