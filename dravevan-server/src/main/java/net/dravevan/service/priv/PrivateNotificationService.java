/*
 * Declares per-group notification settings for email, Slack and Pushover senders, plus a general
 * notification config, along with a test for each sender and a status set for all senders. Test
 * methods return void and deliver their NotificationTestResult through the callback passed in.
 */
package net.dravevan.service.priv;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.PrivateService;

public interface PrivateNotificationService extends PrivateService {

    Set<NotificationSenderStatus> getSenderStatuses();

    void saveEmailConfig(@NonNull EmailConfig notificationEmailConfig, @NonNull Group group);

    EmailConfig getEmailConfig(@NonNull Group group);

    /**
     * The method itself returns nothing, so callers must read the test outcome in the callback.
     */
    void runEmailConfigTest(
            @NonNull EmailConfig emailConfig,
            @NonNull PostMethodCallback<NotificationTestResult> subscribe
    );

    void saveSlackConfig(@NonNull SlackConfig config, @NonNull Group group);

    SlackConfig getSlackConfig(@NonNull Group group);

    void runSlackConfigTest(
            @NonNull SlackConfig config,
            @NonNull PostMethodCallback<NotificationTestResult> callback
    );

    void savePushoverConfig(@NonNull PushoverConfig config, @NonNull Group group);

    PushoverConfig getPushoverConfig(@NonNull Group group);

    void runPushoverConfigTest(
            @NonNull PushoverConfig config,
            @NonNull PostMethodCallback<NotificationTestResult> callback
    );

    /**
     * The general config is scoped to a group, like the sender configs above.
     */
    NotificationConfig getNotificationConfig(@NonNull Group group);

    void saveNotificationConfig(@NonNull NotificationConfig config, @NonNull Group group);

}
