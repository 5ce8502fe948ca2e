/*
 * Installs a daily-rolling access log on the embedded Jetty server: customize creates the
 * configured directory if needed and attaches a request log that writes one line per request.
 */
package cn.synoza.throne.steel.common.jetty;

import cn.synoza.throne.steel.common.exception.SystemException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.RequestLogWriter;
import org.eclipse.jetty.server.Server;
import org.springframework.boot.web.embedded.jetty.JettyServerCustomizer;

public class CustomizerJettyAccesslog implements JettyServerCustomizer {

    private String log_path;

    public CustomizerJettyAccesslog(String log_path) {
        this.log_path = log_path;
    }

    @Override
    public void customize(Server server) {
        // A directory that cannot be created stops server setup with SystemException.
        if (!Files.exists(Paths.get(log_path))) {
            try {
                Files.createDirectories(Paths.get(log_path));
            } catch (IOException e) {
                throw new SystemException("can't mkdirs " + log_path, e);
            }
        }
        RequestLogWriter log_writer = new RequestLogWriter();
        // The yyyy_mm_dd token in the file name is replaced by the date in the yyyy-MM-dd format
        // set next; new lines are appended to an existing file and files older than 30 days are
        // removed.
        log_writer.setFilename(log_path + "/accesslog.yyyy_mm_dd.log");
        log_writer.setFilenameDateFormat("yyyy-MM-dd");
        log_writer.setAppend(true);
        log_writer.setRetainDays(30);
        // NCSA-style line: client address, remote user, time, request line, status, bytes sent,
        // Referer and User-Agent.
        CustomRequestLog ncsaRequestLog = new CustomRequestLog(log_writer,
                "%{client}a - %u %t \"%r\" %s %O \"%{Referer}i\" \"%{User-Agent}i\"");
        server.setRequestLog(ncsaRequestLog);
    }
}
