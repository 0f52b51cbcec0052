package net.dravevan.common.service.mail;

/**
 * Any failure to connect to the mail server or to send a message through it.
 */
public class MailException extends Exception {

    public MailException(String message, Throwable cause) {
        super(message, cause);
    }
}
