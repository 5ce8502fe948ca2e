/*
 * Builds a UTF-8 MIME email from a request, with the configured address as sender, and hands it to
 * each sender in list order. A failing sender's error is logged and not rethrown, so when every
 * sender fails, or the list is empty, the call returns normally.
 */
package cn.synoza.throne.steel.common.thirdpart.mail;

import cn.synoza.throne.steel.common.thirdpart.mail.domain.SendMailRequest;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailClient {
	
	private static final Logger log = LoggerFactory.getLogger(MailClient.class);
	
	private MailConfiguration config;
	/**
	 * Order sets fallback priority: earlier senders are attempted first.
	 */
	private List<JavaMailSender> mail_senders;
	
	public MailClient(MailConfiguration config, List<JavaMailSender> mail_senders) {
		this.config = config;
		this.mail_senders = mail_senders;
	}

	/**
	 * Tries each configured sender in turn and stops after the first successful send.
	 */
	public void sendMail(SendMailRequest request) throws MessagingException {
		for(JavaMailSender mail_sender : mail_senders) {
			try {
				MimeMessage mime_message = mail_sender.createMimeMessage();
				MimeMessageHelper message = null;
				// A blank or null attachment name means no attachment, so multipart mode is only
				// turned on when one must be added.
				if(StringUtils.isNotBlank(request.getAttachment_file_name())) {
					message = new MimeMessageHelper(mime_message, true, "UTF-8");
					message.addAttachment(request.getAttachment_file_name(), request.getAttachment_data_source());
				} else {
					message = new MimeMessageHelper(mime_message, "UTF-8");
				}
				
				message.setTo(request.getTo());
				message.setFrom(config.getEmail()); 
				message.setSubject(request.getSubject());
				// The true flag sends the content as HTML rather than plain text.
				message.setText(request.getContent(), true); 
				mail_sender.send(mime_message);
				return;
			} catch (MessagingException | MailException e) {
				// Swallowing the error lets the loop go on to the next sender.
				log.error("MailClient sendMail error!", e);
			}
		}	
	}

}
