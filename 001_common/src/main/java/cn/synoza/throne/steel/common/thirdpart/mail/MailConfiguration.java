package cn.synoza.throne.steel.common.thirdpart.mail;

import lombok.Data;

/**
 * Mail settings of MailClient: email is the sender address of every mail.
 */
@Data
public class MailConfiguration {
    private String email;
}
