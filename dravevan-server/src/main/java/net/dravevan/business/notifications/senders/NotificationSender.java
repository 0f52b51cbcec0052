/*
 * Contract for one notification channel. Besides plain and diff sends, it exposes its config,
 * metrics writing, the group-service lifecycle, a test send with a candidate config, and recipient
 * details that apply only when supportRecipient returns true.
 */
package net.dravevan.business.notifications.senders;

import lombok.NonNull;

import net.dravevan.Configurable;
import net.dravevan.business.metrics.MetricWriter;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.system.service.GroupService;
import net.dravevan.system.service.HasConfig;

import org.springframework.scheduling.annotation.Async;

public interface NotificationSender<T extends Configurable> extends MetricWriter, HasConfig<T>, GroupService, DiffNotificationSender {

    /**
     * When called through a Spring proxy with async enabled, the send runs on the named executor
     * and the caller does not wait.
     */
    @Async("asyncNotificationTaskExecutor")
    void sendNotification(@NonNull String title, @NonNull String text);

    void sendNotificationTest(@NonNull T config) throws NotificationSenderException;

    String getLineSeparator();

    void setNotificationFormatOptions(@NonNull NotificationFormatOptions notificationFormatOptions);

    SenderType getType();

    boolean supportRecipient();

    String getDefaultRecipient();

    String getRecipientAttributeName();

    void reconfigureSender(@NonNull T config);
}
