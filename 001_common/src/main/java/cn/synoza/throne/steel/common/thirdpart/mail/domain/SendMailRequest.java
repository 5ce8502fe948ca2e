package cn.synoza.throne.steel.common.thirdpart.mail.domain;

import javax.activation.DataSource;

import lombok.Data;

/**
 * One mail to send: an HTML content and an optional attachment, sent only when it has a name.
 */
@Data
public class SendMailRequest {
    private String to;
    private String subject;
    private String content;
    private String attachment_file_name;
    /**
     * Goes with attachment_file_name; the two together describe one attachment.
     */
    private DataSource attachment_data_source;
}
