/*
 * Sends one mail through MailClient with two SMTP senders. The first points at a port where
 * nothing listens and the second at an in-process GreenMail server. The test checks that exactly
 * one message arrives, with the subject, the configured sender address and the attachment name.
 */
package cn.synoza.throne.steel.common.thirdpart.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.synoza.throne.steel.common.thirdpart.mail.domain.SendMailRequest;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class MailClientTest {

    private static JavaMailSenderImpl sender(int port) {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost("127.0.0.1");
        sender.setPort(port);
        return sender;
    }

    @Test
    void fallsThroughToTheNextSender() throws Exception {
        int closed_port;
        // Binding port 0 gets a free port from the system, and closing the socket right away
        // leaves nothing listening there, so the first sender cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed_port = socket.getLocalPort();
        }
        // Port 0 lets GreenMail pick its own free port, which is read back below through
        // getSmtp().getPort().
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            MailConfiguration config = new MailConfiguration();
            config.setEmail("noreply@example.com");
            MailClient client = new MailClient(config, List.of(sender(closed_port), sender(greenMail.getSmtp().getPort())));
            SendMailRequest request = new SendMailRequest();
            request.setTo("ops@example.com");
            request.setSubject("report");
            request.setContent("<b>done</b>");
            request.setAttachment_file_name("report.txt");
            request.setAttachment_data_source(new ByteArrayDataSource("42", "text/plain"));

            client.sendMail(request);

            MimeMessage[] received = greenMail.getReceivedMessages();
            // Exactly one message shows that the failed sender delivered nothing and the second
            // sender delivered once.
            assertEquals(1, received.length);
            assertEquals("report", received[0].getSubject());
            // The From address comes from MailConfiguration, not from the request.
            assertEquals("noreply@example.com", received[0].getFrom()[0].toString());
            // The attachment is expected as the second body part of the multipart content.
            assertEquals("report.txt", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
        } finally {
            greenMail.stop();
        }
    }
}
