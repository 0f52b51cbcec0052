/*
 * Contract for a group-scoped service that holds a config of type T and turns application events
 * into notifications. Each handler method carries Spring's @EventListener, so its parameter type
 * selects which published event it receives. The two setup methods supply the senders and replace
 * the config. In the implementation shown, applying a config pushes format options into the
 * senders, so setSenders has to be called first.
 */
package net.dravevan.business.notifications.handlers;

import java.util.Collection;

import lombok.NonNull;

import net.dravevan.business.aaa.event.UserLoginFailedEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.business.core.event.BackupConfigurationChangeEvent;
import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.core.event.PushHistoryJobCreatedEvent;
import net.dravevan.business.core.event.ScanHistoryJobCreatedEvent;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.system.service.GroupService;
import net.dravevan.system.service.HasConfig;

import org.springframework.context.event.EventListener;

/**
 * Handles and dispatches user's notifications.
 *
 */
public interface NotificationHandler<T> extends HasConfig<T>, GroupService {

    /**
     * Replaces the config even while the service runs; the implementation stops, applies and
     * restarts, whereas setConfig alone is refused while running.
     */
    void reconfigureHandler(@NonNull T config);

    /**
     * Supplies the senders that events are dispatched to; each qualifying event produces one
     * message per sender in this collection.
     */
    void setSenders(@NonNull Collection<NotificationSender<?>> senders);

    @EventListener
    void handleSuccessfulImport(ImportSuccessfulEvent event);

    @EventListener
    void handleFailedImport(ImportFailedEvent event);

    @EventListener
    void handleUserSuccessfulLogin(UserLoginSuccessfulEvent event);

    @EventListener
    void handleUserFailedLogin(UserLoginFailedEvent event);

    @EventListener
    void handleUserLogout(UserLogoutEvent event);

    @EventListener
    void handleBatchExecutionFinished(BatchExecutionFinishedEvent event);

    @EventListener
    void handleBackupConfigurationChangedEvent(BackupConfigurationChangeEvent event);

    @EventListener
    void handleScanHistoryJobCreatedEvent(ScanHistoryJobCreatedEvent event);

    @EventListener
    void handlePushHistoryJobCreatedEvent(PushHistoryJobCreatedEvent event);
}
