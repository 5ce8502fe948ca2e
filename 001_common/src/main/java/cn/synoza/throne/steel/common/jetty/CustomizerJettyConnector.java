/*
 * Adjusts the HTTP settings of every connector already on the Jetty server, applying one header
 * size limit to both requests and responses and hiding the server version.
 */
package cn.synoza.throne.steel.common.jetty;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Server;
import org.springframework.boot.web.embedded.jetty.JettyServerCustomizer;

/**
 * jetty connector config modification
 */
public class CustomizerJettyConnector implements JettyServerCustomizer {

    private int max_http_header_size;

    public CustomizerJettyConnector(int max_http_header_size) {
        this.max_http_header_size = max_http_header_size;
    }

    @Override
    public void customize(Server server) {
        Connector[] connectors = server.getConnectors();
        for (Connector connector : connectors) {
            // Only HTTP connection factories carry an HttpConfiguration; other factories on the
            // same connector, such as SSL, are skipped, and a connector without one is left
            // unchanged.
            for (ConnectionFactory connection_factory : connector.getConnectionFactories()) {
                if (connection_factory instanceof HttpConfiguration.ConnectionFactory) {
                    HttpConfiguration.ConnectionFactory factory = (HttpConfiguration.ConnectionFactory) connection_factory;
                    HttpConfiguration configuration = factory.getHttpConfiguration();
                    // The idle timeout is 60,000 ms (one minute); the header size limit is in
                    // bytes and applies to the request and response headers alike.
                    configuration.setIdleTimeout(60*1000);
                    configuration.setRequestHeaderSize(max_http_header_size);
                    configuration.setResponseHeaderSize(max_http_header_size);
                    configuration.setSendServerVersion(false);
                }
            }
        }
    }
}
