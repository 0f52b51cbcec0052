package net.dravevan.common.service.mail;

import java.util.Arrays;

import lombok.Getter;
import lombok.Setter;

import org.springframework.mail.SimpleMailMessage;

/**
 * A mail message with a sender's personal name and attachments.
 */
@Getter
@Setter
public class RichMailMessage extends SimpleMailMessage {

    private String personal;

    private MailAttachment[] mailAttachments;

    public String toSimpleDescription() {
        return String.format("Mail to %s, subject '%s'", Arrays.toString(getTo()), getSubject());
    }
}
