/*
 * Sends notifications and configuration diffs by email through one shared QueuedMailSender. The
 * per-group EmailConfig is looked up in the repository, and onConfigChanged turns an enabled
 * config into server properties for that sender through translate and getAdditionalMailProperties.
 * Plain notifications and diffs both build their message with buildEmail, which reads sender and
 * reply-to addresses from the current config, while the test mail builds its own message from the
 * config it is given. setNotificationFormatOptions must be called before any diff is sent, because
 * doSendDiffNotification reads those options without a null check.
 */
package net.dravevan.business.notifications.senders;

import com.github.difflib.algorithm.DiffException;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

import lombok.NonNull;

import net.dravevan.business.backup.filters.text.TextBackupFilterUtils;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.email.EmailDiffRenderer;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.senders.templates.ConfigurationDiffTemplate;
import net.dravevan.common.service.mail.MailException;
import net.dravevan.common.service.mail.MailServerProperties;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.RichMailMessage;
import net.dravevan.common.support.html.HtmlTemplateProcessor;
import net.dravevan.schema.Backup;
import net.dravevan.schema.EmailConfig;
import net.dravevan.system.Dravevan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Email sender. Plain notifications are queued, while diffs are sent directly and their failures
 * surface as NotificationSenderException.
 */
public class EmailNotificationSender extends AbstractNotificationSender<EmailConfig> implements DiffNotificationSender {

    private static final Logger log = LoggerFactory.getLogger(EmailNotificationSender.class);

    public static final String SERVICE_NAME = "Email notifications";

    /**
     * The first placeholder takes the word "change" or "diff" and the second takes the device
     * address.
     */
    private static final String SINGLE_DEVICE_DIFF_TITLE = "Configuration %s - %s";
    private static final String MULTI_DEVICE_DIFF_TITLE = "Configuration diff - %s : %s";

    /**
     * Display name shown next to the from address on every message built here, including the test
     * mail.
     */
    private static final String MAIL_PERSONAL = "Dravevan";

    private static final String TEST_EMAIL_SUBJECT = "Email notification test";
    private static final String TEST_EMAIL_MESSAGE = "This is a notification test email from Dravevan.";

    private final Dravevan dravevan;
    private final HtmlTemplateProcessor htmlTemplateProcessor;
    private final EmailConfigRepository emailConfigRepo;
    private final QueuedMailSender mailSender;
    /**
     * Written into the JavaMail properties of every config that translate builds.
     */
    private final int connectionTimeout;
    /**
     * Not final and null until setNotificationFormatOptions is called. Only doSendDiffNotification
     * reads it.
     */
    private NotificationFormatOptions notificationFormatOptions;

    /**
     * Only the application context goes to the base class. No config is read at construction.
     */
    public EmailNotificationSender(@NonNull ApplicationContext appContext,
                                   @NonNull Dravevan dravevan,
                                   @NonNull QueuedMailSender mailSender,
                                   @NonNull HtmlTemplateProcessor htmlTemplateProcessor,
                                   @NonNull EmailConfigRepository emailConfigRepo,
                                   int connectionTimeout) {
        super(appContext);
        this.dravevan = dravevan;
        this.mailSender = mailSender;
        this.connectionTimeout = connectionTimeout;
        this.emailConfigRepo = emailConfigRepo;
        this.htmlTemplateProcessor = htmlTemplateProcessor;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.EMAIL;
    }

    @Override
    public String getLineSeparator() {
        // Callers joining lines for an email body use an HTML break.
        return "<br>";
    }

    @Override
    public boolean supportRecipient() {
        return true;
    }

    @Override
    public String getDefaultRecipient() {
        // Reads the current config, so the value follows the latest config fetched for the group.
        return getConfig().getMailTo();
    }

    @Override
    public String getRecipientAttributeName() {
        return "Email settings";
    }

    @Override
    public void setNotificationFormatOptions(@NonNull NotificationFormatOptions notificationFormatOptions) {
        this.notificationFormatOptions = notificationFormatOptions;
    }

    @Override
    EmailConfig fetchConfig() {
        // At most one config is looked up per group, through the group the base class holds.
        return emailConfigRepo.findByGroup(getGroup());
    }

    @Override
    void onConfigChanged(@NonNull EmailConfig config) {
        // Server settings reach the shared mail sender only for an enabled config. A disabled
        // config leaves the sender's previous settings in place.
        if (config.getEnabled()) {
            // The properties come from getConfig() rather than the argument, and reconfigure runs
            // only after they are set.
            mailSender.setMailServerProperties(this.translate(getConfig()));
            mailSender.reconfigure();

            log.debug("Email notifications enabled using '{}'", this.getConfig());
        }
    }

    @Override
    void doSendNotification(@NonNull String title, @NonNull String text) {
        // Queued, so delivery errors do not surface here, and the base class counts the enqueue.
        mailSender.enqueue(this.buildEmail(title, text, null));

        log.trace("[sendNotification] Notification [title='{}',message='{}'] converted to email and added to '{}' to be sent.",
                title, text, mailSender);
    }

    @Override
    public void sendNotificationTest(@NonNull EmailConfig emailConfig) throws NotificationSenderException {
        // A disabled config is rejected before any message is built, so no test mail can be sent
        // for it.
        if (emailConfig == null || !emailConfig.getEnabled() || mailSender == null) {
            throw new NotificationSenderException("Internal error - Email sender not configured correctly");
        }

        // The message is built by hand rather than with buildEmail, because buildEmail reads
        // addresses from the active config and the test must use the passed one.
        RichMailMessage mailMessage = new RichMailMessage();

        mailMessage.setTo(new String[]{emailConfig.getMailTo()});
        mailMessage.setFrom(emailConfig.getMailFrom());
        mailMessage.setSubject(TEST_EMAIL_SUBJECT);
        mailMessage.setPersonal(MAIL_PERSONAL);
        mailMessage.setText(TEST_EMAIL_MESSAGE);
        mailMessage.setReplyTo(emailConfig.getMailFrom());

        try {
            // Sent with server properties built from the passed config, not from the active one.
            mailSender.sandboxSend(mailMessage, this.translate(emailConfig));
        } catch (MailException e) {
            log.warn("Failed to send test email. Reason = '{}','{}'.", e.getClass().getSimpleName(), e.getMessage());
            // The MailException message becomes the exception text, and the original exception is
            // kept as the cause.
            throw new NotificationSenderException(e.getMessage(), e);
        }
    }

    @Override
    void doSendDiffNotification(@NonNull Backup oldBackup, @NonNull Backup newBackup, @NonNull FQDN fqdn, @NonNull DiffSendOptions options, boolean scheduled)
            throws NotificationSenderException {

        // With no context size set, 2 lines are kept around each change, and setContextSize(5)
        // gives 5. Change prefixes and inline colours are always on for email, and
        // onlyChangedLines is not read here.
        DiffContext diffContext = DiffContext.builder()
                .contextSize(options.hasNoContextSize() ? DiffSendOptions.DEFAULT_CONTEXT_SIZE : options.getContextSize())
                .ignoreEmptyLines(options.isIgnoreEmptyLines())
                .changeLinesByBlock(options.isChangeByBlock())
                .changePrefixed(true)
                .inlineColors(true)
                .build();

        String subject;
        // Same device gives "Configuration change - <address>" for scheduled runs and
        // "Configuration diff - <address>" otherwise. Different devices give "Configuration diff -
        // <old> : <new>". When enabled and available, "<fqdn> - " is prepended.
        if (oldBackup.getDevice().equals(newBackup.getDevice())) {
            // For example, with the FQDN option on, an available FQDN "srv" and a scheduled run,
            // the format becomes "srv - Configuration %s - %s", which yields "srv - Configuration
            // change - <address>".
            subject = String.format((notificationFormatOptions.isFqdnInNotificationTitle() && dravevan.getFQDN().isAvailable() ? dravevan.getFQDN().getValue() + " - " : "") + SINGLE_DEVICE_DIFF_TITLE,
                    scheduled ? "change" : "diff",
                    oldBackup.getDevice().getAddress());
        } else {
            // Addresses appear in old-then-new order, matching the order of the two backups.
            subject = String.format((notificationFormatOptions.isFqdnInNotificationTitle() && dravevan.getFQDN().isAvailable() ? dravevan.getFQDN().getValue() + " - " : "") + MULTI_DEVICE_DIFF_TITLE,
                    oldBackup.getDevice().getAddress(),
                    newBackup.getDevice().getAddress());
        }

        String content;
        try {
            // Each side is decoded as UTF-8 and, when the options ask for it, filtered by its own
            // device type before diffing.
            String origBackup = new String(oldBackup.getBytesBackup(), StandardCharsets.UTF_8);
            String revBackup = new String(newBackup.getBytesBackup(), StandardCharsets.UTF_8);
            if (options.isFilterDynamicContent()) {
                origBackup = TextBackupFilterUtils.filterDynamicContent(oldBackup.getDevice().getType(), origBackup);
                revBackup = TextBackupFilterUtils.filterDynamicContent(newBackup.getDevice().getType(), revBackup);
            }
            // Diffs the decoded, and possibly filtered, text rather than the raw bytes.
            String diffTable = EmailDiffRenderer.unifiedDiffTable(origBackup, revBackup, diffContext);

            // The FQDN value is passed whether or not it is available, and showFqdnInText controls
            // whether the text uses it.
            content = htmlTemplateProcessor.toHtml(ConfigurationDiffTemplate.builder()
                    .origBackup(oldBackup)
                    .revBackup(newBackup)
                    .diffTable(diffTable)
                    .scheduled(scheduled)
                    .fqdn(dravevan.getFQDN().getValue())
                    .showFqdnInText(notificationFormatOptions.isFqdnInNotificationText())
                    .build());

        } catch (DiffException e) {
            log.warn("Error occurs while generating diff. Reason = '{}'", e.getMessage());
            // The mail is still sent with this plain text as its body and the subject already
            // built, so a diff failure never stops delivery.
            content = "Error occurred while generating diff. " + e.getMessage();
        }

        // A recipient in the options wins over the config's mailTo.
        String recipient = options.hasRecipient() ? options.getRecipient() : getDefaultRecipient();
        // recipient is null only when the config's mailTo is null, in which case buildEmail's
        // fallback reads the same value again.
        RichMailMessage mailMessage = this.buildEmail(subject, content, recipient);

        try {
            // Sent synchronously, unlike plain notifications. The wrapped MailException reaches
            // the caller, and the metric is not incremented.
            mailSender.send(mailMessage);
            log.trace("[sendDiffNotification] Diff notification sent by Email.");
        } catch (MailException e) {
            log.warn("[sendDiffNotification] Failed to send a diff via Email. Reason = '{}','{}'", e.getClass().getSimpleName(), e.getMessage());
            throw new NotificationSenderException(e.getMessage(), e);
        }
    }

    /**
     * Shared by queued notifications and direct diff sends. Sender and reply-to addresses come
     * from the current config, not from a passed one.
     */
    private RichMailMessage buildEmail(String subject, String message, String mailTo) {
        // A null mailTo falls back to the config address. The message always has exactly one
        // recipient.
        String[] mailToArray = Objects.isNull(mailTo) ? new String[]{getConfig().getMailTo()} : new String[]{mailTo};

        RichMailMessage mailMessage = new RichMailMessage();
        mailMessage.setTo(mailToArray);
        mailMessage.setFrom(getConfig().getMailFrom());
        mailMessage.setSubject(subject);
        mailMessage.setPersonal(MAIL_PERSONAL);
        mailMessage.setText(message);
        // Replies go to the sending address.
        mailMessage.setReplyTo(getConfig().getMailFrom());

        return mailMessage;
    }

    /**
     * Used for both the active config, in onConfigChanged, and an unsaved config, in
     * sendNotificationTest, so it must read only the config it is given, apart from the shared
     * timeout.
     */
    private MailServerProperties translate(EmailConfig emailConfig) {
        MailServerProperties mailServerProperties = new MailServerProperties();
        // The extra JavaMail properties are attached before host and port are set, and they carry
        // the timeout and the TLS flag.
        mailServerProperties.setJavaMailProperties(getAdditionalMailProperties(emailConfig));

        mailServerProperties.setHost(emailConfig.getSmtpServer());
        mailServerProperties.setPort(emailConfig.getSmtpPort());

        // Credentials are set only with auth enabled. Otherwise username and password stay unset.
        if (emailConfig.isAuthEnabled()) {
            mailServerProperties.setUsername(emailConfig.getSmtpUsername());
            mailServerProperties.setPassword(emailConfig.getSmtpPassword());
        }

        return mailServerProperties;
    }

    private Properties getAdditionalMailProperties(EmailConfig emailConfig) {
        // A new Properties object is built on each call, so settings from one config never carry
        // over into another.
        Properties props = new Properties();

        // The same constructor-supplied timeout applies to every config. JavaMail reads it in
        // milliseconds.
        props.put("mail.smtp.connectiontimeout", String.valueOf(connectionTimeout));

        // STARTTLS is requested only when TLS is on. Otherwise the property is absent.
        if (emailConfig.isUseTls()) {
            props.put("mail.smtp.starttls.enable", "true");
        }

        return props;
    }
}
