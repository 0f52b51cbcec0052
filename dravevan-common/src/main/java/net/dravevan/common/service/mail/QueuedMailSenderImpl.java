/*
 * Queues rich mail messages and sends them in the background. enqueue wraps each message with its
 * creation time in a concurrent queue, and a runnable scheduled at a fixed rate of sendPeriodicity
 * milliseconds drains that queue through the shared JavaMailSenderImpl. A failed send goes back to
 * the queue for the next run, unless expiry is enabled and the message is older than
 * queueExpireTime seconds. afterPropertiesSet applies the server settings and starts the schedule;
 * destroy clears the queue and stops it. The sandbox methods build a fresh sender from the
 * settings they are given and leave the shared one unchanged.
 */
package net.dravevan.common.service.mail;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.MessagingException;
import javax.mail.util.ByteArrayDataSource;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

public class QueuedMailSenderImpl implements QueuedMailSender, InitializingBean, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(QueuedMailSenderImpl.class);

    @NonNull
    private JavaMailSenderImpl javaMailSender;

    @NonNull
    private MailSenderProperties senderProperties;

    @NonNull
    private MailServerProperties mailServerProperties;

    @NonNull
    private TaskScheduler taskScheduler;

    /**
     * Set while a run is draining the queue, so a run that starts while another is still busy
     * returns at once.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);

    /**
     * A concurrent queue, so enqueue callers and the scheduled run can add and poll at the same
     * time.
     */
    private final Queue<EmailWrapper> mailQueue = new ConcurrentLinkedQueue<>();

    /**
     * Handle of the fixed-rate task. destroy cancels it, so afterPropertiesSet must have set it
     * first.
     */
    private ScheduledFuture<?> sendEmailsRunnableFuture;

    /**
     * Scheduler created by this bean when none is injected; shut down on destroy.
     */
    private ThreadPoolTaskScheduler defaultTaskScheduler;

    @Override
    public void enqueue(RichMailMessage mailMessage) {
        // Only queues the message; nothing is sent until the next scheduled run. A null message
        // fails here with NullPointerException from the wrapper.
        mailQueue.add(EmailWrapper.builder()
                .richMailMessage(mailMessage)
                .build());
    }

    @Override
    public void send(RichMailMessage mailMessage) throws MailException {

        // With no sender, the message is dropped with a warning and no exception, so the scheduled
        // run counts it as sent and never retries it.
        if (Objects.isNull(javaMailSender)) {
            log.warn("Cannot send mail message. JavaMailSender is not configured !");
            return;
        }

        doSend(javaMailSender, mailMessage);
    }

    /**
     * Takes the sender as a parameter so the shared sender and the sandbox senders build messages
     * the same way.
     */
    private void doSend(JavaMailSender javaMailSender, RichMailMessage mailMessage) throws MailException {
        try {
            javaMailSender.send(mimeMessage -> {
                // true makes the message multipart, which addAttachment requires, and UTF-8 is the
                // encoding used.
                MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, true, "UTF-8");

                messageHelper.setTo(mailMessage.getTo());

                if (mailMessage.getPersonal() != null) {
                    messageHelper.setFrom(mailMessage.getFrom(), mailMessage.getPersonal());
                } else {
                    messageHelper.setFrom(mailMessage.getFrom());
                }
                messageHelper.setSubject(mailMessage.getSubject());
                // true marks the text as HTML.
                messageHelper.setText(mailMessage.getText(), true);

                // Reply-to, cc, bcc and sent date are set only when present.
                if (mailMessage.getReplyTo() != null) {
                    messageHelper.setReplyTo(mailMessage.getReplyTo());
                }
                if (mailMessage.getCc() != null) {
                    messageHelper.setCc(mailMessage.getCc());
                }
                if (mailMessage.getBcc() != null) {
                    messageHelper.setBcc(mailMessage.getBcc());
                }
                if (mailMessage.getSentDate() != null) {
                    messageHelper.setSentDate(mailMessage.getSentDate());
                }

                // attachments
                if (mailMessage.getMailAttachments() != null) {
                    for (MailAttachment mailAttachment : mailMessage.getMailAttachments()) {
                        // Attachments are built from the byte content, not from the attachment's
                        // stream, so it does not matter here whether that stream has already been
                        // consumed.
                        messageHelper.addAttachment(mailAttachment.getFileName(), new ByteArrayDataSource(mailAttachment.getContent(), mailAttachment.getMimeType()));
                    }
                }
            });
        } catch (Exception ex) {
            // Every failure, including one thrown while the callback builds the message, surfaces
            // as MailException, which the scheduled run catches to decide on a retry.
            throw new MailException(ex.getMessage(), ex);
        }
    }

    @Override
    public void sandboxSend(RichMailMessage mailMessage, MailServerProperties properties) throws MailException {
        // These asserts run only with assertions enabled.
        assert properties != null;
        assert mailMessage != null;

        // A new sender on each call, so trying other server settings never changes the shared
        // sender.
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        configureJavaMailSender(javaMailSender, properties);
        doSend(javaMailSender, mailMessage);
    }

    @Override
    public void sandboxTestConnection(MailServerProperties properties) throws MailException {
        assert properties != null;
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        configureJavaMailSender(javaMailSender, properties);
        try {
            javaMailSender.testConnection();
        } catch (MessagingException e) {
            throw new MailException(e.getMessage(), e);
        }
    }

    @Override
    public void testConnection() throws MailException {
        try {
            // Uses the shared sender, so this checks the settings last applied by reconfigure.
            javaMailSender.testConnection();
        } catch (MessagingException e) {
            throw new MailException(e.getMessage(), e);
        }
    }

    @Override
    public void clearQueue() {
        log.debug("Clearing email queue. '{}' emails discarded", mailQueue.size());
        // Discards the queued messages unsent. A run already in progress still sends what it has
        // polled, and may put its failures back afterwards.
        mailQueue.clear();
    }

    public int getQueueSize() {
        return mailQueue.size();
    }

    /**
     * Copies host, credentials, protocol, port and JavaMail properties onto the given sender,
     * replacing its previous values.
     */
    private void configureJavaMailSender(JavaMailSenderImpl javaMailSender, MailServerProperties properties) {
        assert javaMailSender != null : "JavaMailSender cannot be null !";
        assert properties != null : "MailServerProperties cannot be null !";

        javaMailSender.setHost(properties.getHost());
        javaMailSender.setUsername(properties.getUsername());
        javaMailSender.setPassword(properties.getPassword());
        javaMailSender.setProtocol(properties.getProtocol());
        javaMailSender.setPort(properties.getPort());
        javaMailSender.setJavaMailProperties(properties.getJavaMailProperties());
    }

    @Override
    public void reconfigure() {
        // setMailServerProperties only stores the settings; this call is what applies them to the
        // shared sender.
        configureJavaMailSender(javaMailSender, mailServerProperties);
    }

    @Override
    public void afterPropertiesSet() {
        // Sender properties are mandatory because the period and the expiry rules come from them.
        Objects.requireNonNull(senderProperties, "MailSenderProperties must not be null!");

        // Server settings are applied before scheduling so the first run already uses them. If
        // either object is missing, the sender keeps whatever configuration it had.
        if (Objects.nonNull(mailServerProperties) && Objects.nonNull(javaMailSender)) {
            reconfigure();
        }

        // An injected scheduler is used as it is; without one, a private scheduler is created. The
        // period is read once in milliseconds, so a value of 5000 drains the queue every five
        // seconds.
        sendEmailsRunnableFuture = Optional.ofNullable(taskScheduler)
                .orElseGet(this::initDefaultExecutor)
                .scheduleAtFixedRate(new SendEmailsRunnable(), senderProperties.getSendPeriodicity());
    }

    @Override
    public void destroy() {
        clearQueue();
        // true interrupts a run in progress, and the run checks the interrupt flag before each
        // message.
        sendEmailsRunnableFuture.cancel(true);
        // Only a scheduler this bean created is shut down.
        if (defaultTaskScheduler != null) {
            defaultTaskScheduler.shutdown();
        }
    }

    private TaskScheduler initDefaultExecutor() {
        ThreadPoolTaskScheduler taskExecutor = new ThreadPoolTaskScheduler();

        taskExecutor.setThreadNamePrefix("queued-mail-sender");
        // A single thread, so runs on this scheduler never overlap.
        taskExecutor.setPoolSize(1);

        // silently discard rejected tasks rather than throwing an exception
        taskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());

        // init executor by calling method directly instead of spring managed bean
        taskExecutor.afterPropertiesSet();

        // Stored in both fields: defaultTaskScheduler is what tells destroy to shut it down.
        this.taskScheduler = taskExecutor;
        this.defaultTaskScheduler = taskExecutor;
        return taskExecutor;
    }

    /**
     * Each setter rejects null with a NullPointerException that names the field. None of them
     * reschedules or reconfigures anything.
     */
    public void setJavaMailSender(@NonNull JavaMailSenderImpl javaMailSender) {
        if (javaMailSender == null) {
            throw new NullPointerException("javaMailSender");
        }
        this.javaMailSender = javaMailSender;
    }

    public void setSenderProperties(@NonNull MailSenderProperties senderProperties) {
        if (senderProperties == null) {
            throw new NullPointerException("senderProperties");
        }
        this.senderProperties = senderProperties;
    }

    @Override
    public void setMailServerProperties(@NonNull MailServerProperties mailServerProperties) {
        if (mailServerProperties == null) {
            throw new NullPointerException("mailServerProperties");
        }
        this.mailServerProperties = mailServerProperties;
    }

    public void setTaskScheduler(@NonNull TaskScheduler taskScheduler) {
        if (taskScheduler == null) {
            throw new NullPointerException("taskScheduler");
        }
        this.taskScheduler = taskScheduler;
    }

    private static class EmailWrapper {
        /**
         * Captured at enqueue time. A failed message is re-queued in the same wrapper, so expiry
         * counts from the first enqueue, not from the last attempt.
         */
        private final Instant createTime = Instant.now();

        @NonNull
        private final RichMailMessage richMailMessage;

        EmailWrapper(@NonNull RichMailMessage richMailMessage) {
            if (richMailMessage == null) {
                throw new NullPointerException("richMailMessage");
            }
            this.richMailMessage = richMailMessage;
        }

        public static EmailWrapperBuilder builder() {
            return new EmailWrapperBuilder();
        }

        public static class EmailWrapperBuilder {
            private RichMailMessage richMailMessage;

            EmailWrapperBuilder() {
            }

            public EmailWrapperBuilder richMailMessage(RichMailMessage richMailMessage) {
                this.richMailMessage = richMailMessage;
                return this;
            }

            /**
             * A builder without a message fails here with NullPointerException.
             */
            public EmailWrapper build() {
                return new EmailWrapper(richMailMessage);
            }

            @Override
            public String toString() {
                return "QueuedMailSenderImpl.EmailWrapper.EmailWrapperBuilder(richMailMessage=" + this.richMailMessage + ")";
            }
        }
    }

    private class SendEmailsRunnable implements Runnable {

        @Override
        public void run() {
            // check if previous mail send is still running
            if (sending.compareAndSet(false, true)) {
                // Only a run that flips the flag from false to true drains the queue; any other
                // run firing meanwhile skips that period. The finally resets the flag even if the
                // run throws, so later runs are not blocked.
                try {
                    doRun();
                } finally {
                    sending.set(false);
                }
            }
        }

        private void doRun() {
            log.debug("About to send '{}' email(s)", getQueueSize());

            EmailWrapper emailWrapper;

            // Created only when a send fails.
            List<EmailWrapper> failedSendCache = null;

            // Failures are held in the cache rather than re-added at once. Otherwise this loop,
            // which polls until the queue is empty, would retry them again within the same run.
            while (Objects.nonNull(emailWrapper = mailQueue.poll())) {
                if (!Thread.currentThread().isInterrupted()) {
                    log.info("Sending '{}'", emailWrapper.richMailMessage.toSimpleDescription());

                    try {
                        send(emailWrapper.richMailMessage);
                    } catch (MailException ex) {
                        log.warn("Sending failed = '{}'", ex.getMessage());
                        // With expiry on, a failed message past queueExpireTime is dropped. With
                        // expiry off, failures are retried on every later run.
                        if (senderProperties.isQueueExpire() && isExpired(emailWrapper)) {
                            // request expired, do nothing
                        } else {
                            // cache email
                            log.debug("Caching email");

                            if (Objects.isNull(failedSendCache)) {
                                failedSendCache = new ArrayList<>();
                            }

                            failedSendCache.add(emailWrapper);
                        }
                    }

                } else {
                    log.debug("Sending emails stopped, thread has been interrupted");
                    // Stops draining when interrupted; failures gathered so far are still returned
                    // below.
                    break;
                }
            }

            // return failed send cache to the queue
            if (Objects.nonNull(failedSendCache) && !failedSendCache.isEmpty()) {
                log.debug("Returning '{}' cached email(s) to the mail queue", failedSendCache.size());
                // Re-added at the tail of the queue and retried on the next scheduled run.
                mailQueue.addAll(failedSendCache);
            }
        }

        private boolean isExpired(EmailWrapper emailWrapper) {
            // The comparison is strictly greater: with queueExpireTime 3600, a message 3600
            // seconds old is kept and one 3601 seconds old is dropped.
            return Duration.between(emailWrapper.createTime, Instant.now())
                    .compareTo(Duration.ofSeconds(senderProperties.getQueueExpireTime())) > 0;
        }
    }
}
