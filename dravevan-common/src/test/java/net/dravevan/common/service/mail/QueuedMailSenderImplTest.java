/*
 * Tests QueuedMailSenderImpl against a GreenMail SMTP server and against a closed port.
 * startSender wires a sender with a send periodicity of 100 and the chosen expiry setting, then
 * calls afterPropertiesSet before anything is enqueued. tearDown destroys the sender and stops
 * GreenMail after each test. The first test checks delivery of subject, personal name and
 * attachment. The second checks that a failed message stays queued without expiry and is dropped
 * with it.
 */
package net.dravevan.common.service.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.springframework.mail.javamail.JavaMailSenderImpl;

public class QueuedMailSenderImplTest {

    private GreenMail greenMail;
    /**
     * Kept in a field so tearDown can destroy whichever sender the test started last.
     */
    private QueuedMailSenderImpl sender;

    private QueuedMailSenderImpl startSender(int port, boolean queueExpire) {
        MailSenderProperties senderProperties = new MailSenderProperties();
        senderProperties.setSendPeriodicity(100);
        senderProperties.setQueueExpire(queueExpire);
        // With expiry time 0, the second test expects a failed message to leave the queue within
        // 1.5 seconds once expiry is on.
        senderProperties.setQueueExpireTime(0);
        MailServerProperties serverProperties = new MailServerProperties();
        serverProperties.setHost("127.0.0.1");
        serverProperties.setPort(port);

        sender = new QueuedMailSenderImpl();
        // Host and port are given through MailServerProperties rather than on this instance.
        sender.setJavaMailSender(new JavaMailSenderImpl());
        sender.setSenderProperties(senderProperties);
        sender.setMailServerProperties(serverProperties);
        sender.afterPropertiesSet();
        return sender;
    }

    private RichMailMessage message() {
        RichMailMessage message = new RichMailMessage();
        message.setTo(new String[]{"admin@localhost"});
        message.setFrom("dravevan@localhost");
        message.setPersonal("Dravevan");
        message.setSubject("Backup");
        // HTML-like text plus one text attachment make the received message multipart, which the
        // first test inspects.
        message.setText("<b>config</b>");
        message.setMailAttachments(new MailAttachment[]{
                new MailAttachment("backup.txt", "text/plain", "hostname r1".getBytes(StandardCharsets.UTF_8))});
        return message;
    }

    @After
    public void tearDown() {
        if (sender != null) {
            sender.destroy();
        }
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    @Test
    public void enqueuedMessageIsDeliveredWithItsAttachment() throws Exception {
        // Port 0 asks for a free port, which is then read back from the running SMTP server.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        startSender(greenMail.getSmtp().getPort(), false).enqueue(message());

        // Delivery is asynchronous, so the test waits up to 10000 ms for one message instead of
        // checking at once.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Backup", received.getSubject());
        assertEquals("Dravevan", ((InternetAddress) received.getFrom()[0]).getPersonal());
        MimeMultipart body = (MimeMultipart) received.getContent();
        assertTrue(GreenMailUtil.getWholeMessage(received).contains("backup.txt"));
        // The attachment is the last body part, so its decoded body must contain the original
        // text.
        assertTrue(GreenMailUtil.getBody(body.getBodyPart(body.getCount() - 1)).contains("hostname r1"));
    }

    @Test
    public void failedMessageStaysQueuedUntilItExpires() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket yields a port with nothing listening, so send
        // attempts fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        startSender(closedPort, false).enqueue(message());
        // Waits 500 ms, several send periods, so delivery has been tried and has failed before the
        // queue is read.
        Thread.sleep(500);
        int queued = 0;
        // Takes the largest of five reads 30 ms apart, so a single read during a send attempt
        // cannot fail the check.
        for (int i = 0; i < 5; i++, Thread.sleep(30)) {
            // a drain in progress holds the message out of the queue for a moment
            queued = Math.max(queued, sender.getQueueSize());
        }
        // Exactly one: without expiry the failed message was kept and not duplicated by retries.
        assertEquals(1, queued);
        // Destroyed here because startSender overwrites the field, so tearDown would reach only
        // the second sender.
        sender.destroy();

        // Same closed port, now with expiry on and an expiry time of 0.
        startSender(closedPort, true).enqueue(message());
        Thread.sleep(1500);
        // After 1.5 s the failed message must have been dropped rather than kept for another
        // retry.
        assertEquals(0, sender.getQueueSize());
    }
}
