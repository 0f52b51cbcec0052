/*
 * Reports the state of the email, Pushover and Slack notification senders, stores each group's
 * channel and notification settings, and runs test sends. Each save method attaches the group and
 * persists the entity inside a transaction. It then registers a TxSynchronization.afterCommit
 * action that passes the entity's copy() to the matching sender, or to the notification handler.
 * Each test method is marked @Async and reports its outcome only through the supplied callback.
 */
package net.dravevan.service.priv.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.handlers.NotificationHandler;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.priv.PrivateNotificationService;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every collaborator is set through the builder or the package-private all-args constructor. No
 * field is given a default here, so a sender or repository that is not supplied stays null.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Slf4j
public class PrivateNotificationServiceImpl implements PrivateNotificationService {

    private NotificationSender<EmailConfig> emailNotificationSender;
    private NotificationSender<SlackConfig> slackNotificationSender;
    private NotificationSender<PushoverConfig> pushoverNotificationSender;
    private NotificationHandler<NotificationConfig> notificationHandler;

    private NotificationConfigRepository notificationConfigRepo;
    private GroupRepository groupRepo;

    private EmailConfigRepository emailConfigRepo;
    private SlackConfigRepository slackConfigRepo;
    private PushoverConfigRepository pushoverConfigRepo;

    @Override
    public Set<NotificationSenderStatus> getSenderStatuses() {
        // A LinkedHashSet keeps insertion order, so callers always get email, then Pushover, then
        // Slack. The capacity of 3 matches those three entries.
        Set<NotificationSenderStatus> statuses = new LinkedHashSet<>(3);

        // Only email and Slack get a recipient and a recipient attribute name. For email, the
        // recipient comes from mailTo.
        EmailConfig emailConfig = emailNotificationSender.getConfig();
        NotificationSenderStatus emailSenderStatus = new NotificationSenderStatus(
                SenderType.EMAIL,
                emailConfig.getEnabled(),
                emailNotificationSender.supportRecipient()
        );
        emailSenderStatus.setRecipient(emailConfig.getMailTo());
        emailSenderStatus.setRecipientAttributeName(emailNotificationSender.getRecipientAttributeName());
        statuses.add(emailSenderStatus);

        // The Pushover status carries only the enabled flag and recipient support. Its recipient
        // and attribute name are never set here.
        PushoverConfig pushoverConfig = pushoverNotificationSender.getConfig();
        NotificationSenderStatus pushoverSenderStatus = new NotificationSenderStatus(
                SenderType.PUSHOVER,
                pushoverConfig.getEnabled(),
                pushoverNotificationSender.supportRecipient()
        );
        statuses.add(pushoverSenderStatus);

        SlackConfig slackConfig = slackNotificationSender.getConfig();
        NotificationSenderStatus slackSenderStatus = new NotificationSenderStatus(
                SenderType.SLACK,
                slackConfig.getEnabled(),
                slackNotificationSender.supportRecipient()
        );
        // For Slack, the channel ID is reported as the recipient.
        slackSenderStatus.setRecipient(slackConfig.getChannelID());
        slackSenderStatus.setRecipientAttributeName(slackNotificationSender.getRecipientAttributeName());
        statuses.add(slackSenderStatus);

        return statuses;
    }

    @Override
    @Transactional
    public void saveEmailConfig(@NonNull EmailConfig emailConfig, @NonNull Group group) {
        // The group is set before save, so the stored row belongs to the given group.
        emailConfig.setGroup(group);
        emailConfigRepo.save(emailConfig);

        // Reconfiguration is deferred to the afterCommit hook, not run inside the transaction. The
        // sender receives the result of copy() rather than the instance that was just saved.
        TxSynchronization.afterCommit(() -> emailNotificationSender.reconfigureSender(emailConfig.copy()));
    }

    @Override
    @Transactional(readOnly = true)
    public EmailConfig getEmailConfig(@NonNull Group group) {
        return emailConfigRepo.findByGroup(group);
    }

    @Override
    @Async
    public void runEmailConfigTest(@NonNull EmailConfig emailConfig, @NonNull PostMethodCallback<NotificationTestResult> callback) {
        try {
            // The test sends with the config passed in, not the stored one, so unsaved settings
            // can be tried. The callback runs once: with the exception message on
            // NotificationSenderException, or with an argument-less result on success. Any other
            // exception leaves this method without calling the callback.
            emailNotificationSender.sendNotificationTest(emailConfig);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));

            // Returning here stops the success result from also being sent after a failure.
            return;
        }

        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional
    public void saveSlackConfig(@NonNull SlackConfig slackConfig, @NonNull Group group) {
        slackConfig.setGroup(group);
        slackConfigRepo.save(slackConfig);

        // This follows the same after-commit rule as email: the Slack sender is handed a copy() of
        // the saved config.
        TxSynchronization.afterCommit(() -> slackNotificationSender.reconfigureSender(slackConfig.copy()));
    }

    @Override
    @Transactional(readOnly = true)
    public SlackConfig getSlackConfig(@NonNull Group group) {
        return slackConfigRepo.findByGroup(group);
    }

    @Override
    @Async
    public void runSlackConfigTest(@NonNull SlackConfig config, @NonNull PostMethodCallback<NotificationTestResult> callback) {
        try {
            // The callback contract is the same as the email test: the failure message on
            // NotificationSenderException, otherwise an empty result.
            slackNotificationSender.sendNotificationTest(config);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));

            return;
        }

        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional
    public void savePushoverConfig(@NonNull PushoverConfig config, @NonNull Group group) {
        config.setGroup(group);
        pushoverConfigRepo.save(config);

        // The Pushover sender is reconfigured with a copy() only after commit.
        TxSynchronization.afterCommit(() -> pushoverNotificationSender.reconfigureSender(config.copy()));
    }

    @Override
    @Transactional(readOnly = true)
    public PushoverConfig getPushoverConfig(@NonNull Group group) {
        return pushoverConfigRepo.findByGroup(group);
    }

    @Override
    @Async
    public void runPushoverConfigTest(@NonNull PushoverConfig config,
                                      @NonNull PostMethodCallback<NotificationTestResult> callback) {
        try {
            // Only NotificationSenderException is turned into a failure result here.
            pushoverNotificationSender.sendNotificationTest(config);
        } catch (NotificationSenderException e) {
            callback.execute(new NotificationTestResult(e.getMessage()));

            return;
        }

        callback.execute(new NotificationTestResult());
    }

    @Override
    @Transactional(readOnly = true)
    public NotificationConfig getNotificationConfig(@NonNull Group group) {
        // The config is looked up by group only, inside a read-only transaction.
        return notificationConfigRepo.findByGroup(group);
    }

    @Override
    @Transactional
    public void saveNotificationConfig(@NonNull NotificationConfig config, @NonNull Group group) {
        config.setGroup(group);
        notificationConfigRepo.save(config);
        // The saved config is logged through its string form. This happens before commit, so the
        // message can appear even if the transaction later rolls back.
        log.info("Notification configuration has been saved. '{}'.", config);

        // Unlike the channel configs, this config reconfigures the notification handler rather
        // than a sender.
        TxSynchronization.afterCommit(() -> notificationHandler.reconfigureHandler(config.copy()));
    }
}
