/*
 * Starts the Spring Boot context, refuses to continue unless the process runs as root, then takes
 * the IPv4 addresses and interface that DhcpConfiguration resolved during startup and passes them
 * to a Netty DHCP server on port 67.
 */
package cn.synoza.throne.steel.server.dhcp;

import cn.synoza.throne.steel.server.dhcp.config.DhcpConfiguration;
import cn.synoza.throne.steel.server.dhcp.netty.NettyDhcpServer;
import cn.synoza.throne.steel.server.dhcp.util.SpringContextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * DHCPServer application
 */
@SpringBootApplication
@ComponentScan(basePackages = "cn.synoza.throne.steel")
public class DhcpServer {
    private final static Logger log = LoggerFactory.getLogger(DhcpServer.class);

    public static void main(String[] args) throws Exception {
        SpringApplication.run(DhcpServer.class, args);
        log.info("SteelServerDhcpApplication init");
        String user = System.getProperty("user.name");
        // The check reads the JVM user.name property, so it runs only after the Spring context,
        // including DhcpConfiguration.init, has already started.
        if(! "root".equals(user)){
            throw new Exception("DhcpServer require root environment");
        }

        // The interface and its addresses are already resolved at this point; init throws during
        // startup when no usable interface is found.
        DhcpConfiguration dc = SpringContextUtils.getBean(DhcpConfiguration.class);
        //Initialize ipv4 addresses
        List<InetAddress> all_ipv4_addresses = dc.getAll_ipv4_addresses();
        log.info("SteelServerDhcpApplication all ipv4 addresses : " + all_ipv4_addresses);
        //Initialize DHCP network interface
        NetworkInterface dhcp_ipv4_interface = dc.getDhcp_ipv4_interface();
        log.info("SteelServerDhcpApplication v4BcastNetIf:" + dhcp_ipv4_interface);
        //Initialize DHCPServer
        NettyDhcpServer ns = new NettyDhcpServer(all_ipv4_addresses, dhcp_ipv4_interface, 67);
        // Port 67 is the standard DHCP server port; binding a port below 1024 generally needs root
        // on Unix-like systems, matching the check above.
        ns.start();
        log.info("SteelServerDhcpApplication start");
    }


}
