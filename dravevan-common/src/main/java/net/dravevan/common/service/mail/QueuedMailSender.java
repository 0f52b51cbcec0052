/*
 * Contract for a mail sender that queues messages for later delivery or sends them at once, tests
 * its connection, and can send or test with server settings passed per call.
 */
package net.dravevan.common.service.mail;

public interface QueuedMailSender {

    void enqueue(RichMailMessage mailMessage);

    void send(RichMailMessage mailMessage) throws MailException;

    void testConnection() throws MailException;

    void sandboxSend(RichMailMessage mailMessage, MailServerProperties properties) throws MailException;

    void sandboxTestConnection(MailServerProperties properties) throws MailException;

    void clearQueue();

    void setMailServerProperties(MailServerProperties mailServerProperties);

    void reconfigure();

}
