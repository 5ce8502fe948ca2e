/*
 * Test Spring configuration that builds a DynoJedisClient treating one local Redis as a
 * single-node ring, and turns on AspectJ proxies so that aspects registered in a test context wrap
 * their target beans.
 */
package cn.synoza.throne.steel.common;

import com.netflix.dyno.connectionpool.Host;
import com.netflix.dyno.connectionpool.HostBuilder;
import com.netflix.dyno.connectionpool.TokenMapSupplier;
import com.netflix.dyno.connectionpool.impl.lb.HostToken;
import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * A Dyno client on the test Redis at 127.0.0.1:6379, and the aspects switched on.
 */
@Configuration
@EnableAspectJAutoProxy
public class RedisTestConfiguration {

    /**
     * destroyMethod makes the context stop the client when it closes, so tests that close their
     * context release its connections.
     */
    @Bean(destroyMethod = "stopClient")
    public DynoJedisClient dynoJedisClient() {
        // The port and the datastore port are both 6379, the one local Redis, and the host is
        // marked Up.
        Host host = new HostBuilder().setHostname("localhost").setIpAddress("127.0.0.1").setPort(6379)
                .setDatastorePort(6379).setRack("rack1").setDatacenter("dc1").setStatus(Host.Status.Up).createHost();
        // The single token 0 is owned by this host, so every key maps to it.
        HostToken token = new HostToken(0L, host);
        // The host supplier returns a new mutable list on each call, holding only the local host.
        return new DynoJedisClient.Builder().withApplicationName("common-test").withDynomiteClusterName("common-test")
                .withHostSupplier(() -> new ArrayList<>(List.of(host)))
                .withTokenMapSupplier(new TokenMapSupplier() {
                    // The same one token is returned whatever set of active hosts is passed in.
                    public List<HostToken> getTokens(Set<Host> active_hosts) {
                        return new ArrayList<>(List.of(token));
                    }

                    // Every host, including any the client passes, is given the same token.
                    public HostToken getTokenForHost(Host h, Set<Host> active_hosts) {
                        return token;
                    }
                }).build();
    }
}
