/*
 * Pushover channel. It loads its config for the current group and sends plain notifications as
 * normal-priority messages addressed by the stored delivery key. It also sends a fixed test
 * message using a config passed in by the caller. Diffs, recipients and format options are not
 * supported, and their methods do nothing or throw. Delivery errors are only logged on the normal
 * path but surface as NotificationSenderException on the test path.
 */
package net.dravevan.business.notifications.senders;

import lombok.NonNull;

import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.client.MessagePriority;
import net.dravevan.business.notifications.client.PushoverException;
import net.dravevan.business.notifications.client.PushoverMessage;
import net.dravevan.business.notifications.client.PushoverRestClient;
import net.dravevan.schema.Backup;
import net.dravevan.schema.PushoverConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class PushoverNotificationSender extends AbstractNotificationSender<PushoverConfig> {

    private static final Logger log = LoggerFactory.getLogger(PushoverNotificationSender.class);

    public static final String SERVICE_NAME = "Pushover notifications";

    private static final String TEST_PUSHOVER_TITLE = "Pushover notification test";
    private static final String TEST_PUSHOVER_MESSAGE = "This is a Pushover notification test from Dravevan.";

    private final PushoverRestClient pushoverClient;
    private final PushoverConfigRepository pushoverConfigRepo;

    public PushoverNotificationSender(@NonNull ApplicationContext appContext,
                                      @NonNull PushoverRestClient pushoverClient,
                                      @NonNull PushoverConfigRepository pushoverConfigRepo) {
        super(appContext);
        this.pushoverClient = pushoverClient;
        this.pushoverConfigRepo = pushoverConfigRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.PUSHOVER;
    }

    @Override
    public String getLineSeparator() {
        return "\n";
    }

    @Override
    public boolean supportRecipient() {
        return false;
    }

    /**
     * Callers must check supportRecipient first, because both recipient accessors always throw
     * here.
     */
    @Override
    public String getDefaultRecipient() {
        throw new IllegalStateException("Pushover doesn't support recipient");
    }

    @Override
    public String getRecipientAttributeName() {
        throw new IllegalStateException("Pushover doesn't support recipient");
    }

    /**
     * Options are ignored; messages go out with the title and text exactly as given.
     */
    @Override
    public void setNotificationFormatOptions(@NonNull NotificationFormatOptions notificationFormatOptions) {

    }

    @Override
    PushoverConfig fetchConfig() {
        return pushoverConfigRepo.findByGroup(getGroup());
    }

    @Override
    void onConfigChanged(@NonNull PushoverConfig config) {
    }

    @Override
    void doSendNotification(@NonNull String title, @NonNull String text) {
        PushoverMessage pushMessage = PushoverMessage.builder()
                .deliveryKey(getConfig().getPushoverDeliveryKey())
                .priority(MessagePriority.NORMAL)
                .title(title)
                .message(text)
                .build();

        // Failures are logged and swallowed, so sendNotification still increments the metric and
        // the caller never sees the error.
        try {
            pushoverClient.pushMessage(pushMessage);
            log.trace("[sendNotification] Sent a Pushover message [title='{}', message='{}'] to '{}'.", title, text, getConfig().getPushoverDeliveryKey());
        } catch (PushoverException e) {
            log.warn("[sendNotification] Failed to send a Pushover message - '{}'!", e.getMessage());
        }
    }

    @Override
    void doSendDiffNotification(@NonNull Backup oldBackup, @NonNull Backup newBackup, @NonNull FQDN fqdn, @NonNull DiffSendOptions options, boolean scheduled) {
        // do nothing
    }

    @Override
    public void sendNotificationTest(@NonNull PushoverConfig pushoverConfig) throws NotificationSenderException {
        // Checks the config passed in, not the stored one, so a config can be tested without
        // setConfig and while the service is stopped; a disabled config is rejected.
        if (pushoverConfig == null || !pushoverConfig.getEnabled()) {
            throw new NotificationSenderException("Internal error - Pushover sender not configured correctly");
        }

        PushoverMessage pushMessage = PushoverMessage.builder()
                .deliveryKey(pushoverConfig.getPushoverDeliveryKey())
                .priority(MessagePriority.NORMAL)
                .title(TEST_PUSHOVER_TITLE)
                .message(TEST_PUSHOVER_MESSAGE)
                .build();

        try {
            pushoverClient.pushMessage(pushMessage);
        } catch (PushoverException e) {
            // Unlike doSendNotification, this path rethrows the failure with the client's message
            // and cause so the caller can report it.
            throw new NotificationSenderException(e.getMessage(), e);
        }
    }

}
