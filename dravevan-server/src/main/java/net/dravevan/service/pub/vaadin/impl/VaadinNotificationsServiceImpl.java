/*
 * Exposes notification settings to the Vaadin layer, delegating each call to
 * PrivateNotificationService. Email, Slack and Pushover each have a get, a save and a test method.
 * There is also a general NotificationConfig get/save pair and a sender status query. Saves and
 * tests log the current user's name from userInfo with the config before delegating, while the
 * reads do not. Test methods return nothing; they hand a PostMethodCallback to the private
 * service, which is how a NotificationTestResult reaches the caller.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class VaadinNotificationsServiceImpl implements VaadinNotificationsService {

    private static final Logger log = LoggerFactory.getLogger(VaadinNotificationsServiceImpl.class);

    /**
     * This field is part of the Lombok constructor and builder and is also marked for Spring field
     * injection. Every save and test method reads it, so it must be set first.
     */
    @Autowired
    DravevanUser userInfo;

    @NonNull
    private final PrivateNotificationService privateNotificationService;

    /**
     * Sender statuses are read without any group, unlike the per-group config getters.
     */
    @Override
    public Set<NotificationSenderStatus> getSenderStatuses() {
        return this.privateNotificationService.getSenderStatuses();
    }

    /**
     * Saving is scoped by group. The config object is passed through unchanged after being logged
     * via its toString.
     */
    @Override
    public void saveEmailConfig(@NonNull EmailConfig config, @NonNull Group group) {
        log.info("User '{}' saves '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.saveEmailConfig(config, group);
    }

    @Override
    public EmailConfig getEmailConfig(@NonNull Group group) {
        return this.privateNotificationService.getEmailConfig(group);
    }

    /**
     * Nothing is returned or awaited here. The callback is required non-null because it is the
     * only path by which the test outcome reaches the caller.
     */
    @Override
    public void runEmailConfigTest(@NonNull EmailConfig config, @NonNull PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger email test operation with '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.runEmailConfigTest(config, callback);
    }

    @Override
    public void saveSlackConfig(@NonNull SlackConfig config, @NonNull Group group) {
        log.info("User '{}' saves '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.saveSlackConfig(config, group);
    }

    @Override
    public SlackConfig getSlackConfig(@NonNull Group group) {
        return this.privateNotificationService.getSlackConfig(group);
    }

    /**
     * Follows the same callback pattern as runEmailConfigTest, logging the Slack config first.
     */
    @Override
    public void runSlackConfigTest(@NonNull SlackConfig config, @NonNull PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger slack test operation with '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.runSlackConfigTest(config, callback);
    }

    @Override
    public void savePushoverConfig(@NonNull PushoverConfig config, @NonNull Group group) {
        log.info("User '{}' saves '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.savePushoverConfig(config, group);
    }

    @Override
    public PushoverConfig getPushoverConfig(@NonNull Group group) {
        return this.privateNotificationService.getPushoverConfig(group);
    }

    /**
     * Follows the same callback pattern as runEmailConfigTest, logging the Pushover config first.
     */
    @Override
    public void runPushoverConfigTest(@NonNull PushoverConfig config, @NonNull PostMethodCallback<NotificationTestResult> callback) {
        log.info("User '{}' trigger pushover test operation with '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.runPushoverConfigTest(config, callback);
    }

    /**
     * Reads the general notification settings for the group, with no logging, like the channel
     * getters.
     */
    @Override
    public NotificationConfig getNotificationConfig(@NonNull Group group) {
        return this.privateNotificationService.getNotificationConfig(group);
    }

    /**
     * Logged like the channel saves. Nothing in this class links the general config to the
     * per-channel configs.
     */
    @Override
    public void saveNotificationConfig(@NonNull NotificationConfig config, @NonNull Group group) {
        log.info("User '{}' saves '{}'", this.userInfo.getUsername(), config);
        this.privateNotificationService.saveNotificationConfig(config, group);
    }
}
