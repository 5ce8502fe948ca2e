/*
 * Builds the Dynomite Jedis client bean from the dynomite.dynos property list. Each entry becomes
 * a Host marked Up and a HostToken holding its token, and both are collected into two lists when
 * the bean is created. Anonymous host and token suppliers hand those fixed lists to the client
 * builder, so this client sees only the hosts present at creation.
 */
package cn.synoza.throne.steel.server.dhcp.config;

import cn.synoza.throne.steel.server.dhcp.domain.DynoJedisConfig;

import com.google.common.collect.Lists;
import com.netflix.dyno.connectionpool.Host;
import com.netflix.dyno.connectionpool.HostBuilder;
import com.netflix.dyno.connectionpool.HostSupplier;
import com.netflix.dyno.connectionpool.TokenMapSupplier;
import com.netflix.dyno.connectionpool.impl.lb.HostToken;
import com.netflix.dyno.jedis.DynoJedisClient;

import java.util.List;
import java.util.Set;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "dynomite")
public class DynoJedisConfiguration {
    private final static Logger log = LoggerFactory.getLogger(DynoJedisConfiguration.class);
    /**
     * Bound from dynomite.dynos; the bean method iterates it without a null check, so the property
     * must be set.
     */
    private List<DynoJedisConfig> dynos;
    private final static String APPLICATION_NAME = "steel-server";
    private final static String DYNOMITE_CLUSTER_NAME = "Steel-Server-Cluster";

    @Bean
    public DynoJedisClient createDynoJedisClient() {
        log.info("DynoJedisConfiguration dynos: {}", dynos);
        List<Host> hosts = Lists.newArrayList();
        List<HostToken> host_tokens = Lists.newArrayList();
        for (DynoJedisConfig config : dynos) {
            log.info("DynoJedisConfiguration config: {}", config);
            // The same configured port serves as both the client port and the datastore port of
            // each host.
            Host host = new HostBuilder().setHostname(config.getHost()).
                    setIpAddress(config.getIp()).
                    setRack(config.getRack()).
                    setPort(config.getPort()).
                    setDatastorePort(config.getPort()).
                    setDatacenter(config.getDc()).
                    setStatus(Host.Status.Up).
                    createHost();
            hosts.add(host);
            HostToken host_token = new HostToken(config.getToken(), host);
            host_tokens.add(host_token);
        }

        // Returns the same list on every call, so the host set never changes after the bean is
        // built.
        HostSupplier host_supplier = new HostSupplier() {
            public List<Host> getHosts() {
                return hosts;
            }
        };

        TokenMapSupplier token_supplier = new TokenMapSupplier() {

            // Ignores active_hosts and returns every configured token.
            public List<HostToken> getTokens(Set<Host> active_hosts) {
                return host_tokens;
            }

            // Linear search by Host.equals; returns null when the host is not among the configured
            // ones.
            public HostToken getTokenForHost(Host host, Set<Host> activeHosts) {
                for (HostToken host_token : host_tokens) {
                    if (host_token.getHost().equals(host)) {
                        return host_token;
                    }
                }
                return null;
            }
        };


        // The application and cluster names are fixed constants, not read from the properties.
        final DynoJedisClient.Builder builder = new DynoJedisClient.Builder()
                .withApplicationName(APPLICATION_NAME)
                .withDynomiteClusterName(DYNOMITE_CLUSTER_NAME)
                .withHostSupplier(host_supplier)
                .withTokenMapSupplier(token_supplier);

        return builder.build();
    }


}
