/*
 * Dispatches application events to every notification sender, gated by the group's
 * NotificationConfig and by the service's running state. Senders arrive through setSenders, then
 * doInit loads the group's config from the repository and pushes FQDN format options into each
 * sender; doStart succeeds only once a config is present. Each event handler checks isRunning()
 * and the matching config flag, builds one message per sender with that sender's line separator
 * and the system FQDN, and sends the resulting title and text. The config can be swapped only
 * while the service is stopped, so reconfigureHandler stops the service, applies the new config
 * and starts it again.
 */
package net.dravevan.business.notifications.handlers;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.business.aaa.event.UserLoginFailedEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.business.core.cache.BackupChangeContainer;
import net.dravevan.business.core.event.BackupConfigurationChangeEvent;
import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.core.event.PushHistoryJobCreatedEvent;
import net.dravevan.business.core.event.ScanHistoryJobCreatedEvent;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.BackupConfigurationChangedResultMessage;
import net.dravevan.unsorted.BatchExecutionFinishedResultMessage;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.unsorted.HistoryJobCreationResultMessage;
import net.dravevan.unsorted.ImportResultMessage;
import net.dravevan.unsorted.LoginResultMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Handles and dispatches user's notifications.
 *
 */
public final class NotificationHandlerImpl extends AbstractGroupService implements NotificationHandler<NotificationConfig> {

    private static final Logger log = LoggerFactory.getLogger(NotificationHandlerImpl.class);

    public static final String SERVICE_NAME = "Notifications dispatcher";

    private final Dravevan dravevan;
    private final NotificationConfigRepository notificationConfigRepo;

    /**
     * Null until doInit loads it or setConfig replaces it; doStart refuses to start while it is
     * null, and the handlers read it only after isRunning() passes.
     */
    private NotificationConfig config;
    /**
     * Set only by setSenders and stored as the given reference; it must be set before setConfig or
     * doInit, because updateSenders iterates it.
     */
    private Collection<NotificationSender<?>> senders;

    /**
     * Only stores dependencies; config and senders stay null until setSenders runs and then doInit
     * or setConfig.
     */
    public NotificationHandlerImpl(@NonNull ApplicationContext appContext, @NonNull Dravevan dravevan, @NonNull NotificationConfigRepository notificationConfigRepo) {
        super(appContext);

        this.dravevan = dravevan;
        this.notificationConfigRepo = notificationConfigRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public void setConfig(@NonNull NotificationConfig config) {
        // While the service runs, the call only logs a warning and keeps the old config;
        // reconfigureHandler stops the service first so this guard passes.
        if (isRunning()) {
            log.warn("[setConfig] Cannot change NotificationConfig while service is running!");
            return;
        }

        log.debug("[setConfig] Config changed from '{}' to '{}'", this.config, config);

        this.config = config;
        // Re-derives the senders' format options from the new config's two FQDN flags.
        updateSenders();
    }

    /**
     * Builds a single NotificationFormatOptions from the config's FQDN flags and hands that same
     * instance to every sender; a null config or a null senders collection here throws
     * NullPointerException.
     */
    private void updateSenders() {
        NotificationFormatOptions formatOptions = NotificationFormatOptions.builder()
                .fqdnInNotificationTitle(config.getFqdnInNotificationTitle())
                .fqdnInNotificationText(config.getFqdnInNotificationText())
                .build();
        this.senders.forEach(notificationSender -> notificationSender.setNotificationFormatOptions(formatOptions));
    }

    @Override
    public void setSenders(@NonNull Collection<NotificationSender<?>> senders) {
        this.senders = senders;
    }

    /**
     * Reconfigures the notification handler with a new notification config.
     *
     * @param config the new notification config to apply
     */
    @Override
    public void reconfigureHandler(@NonNull NotificationConfig config) {
        // Order matters: setConfig ignores the new config while isRunning() is true, so stop() has
        // to come first, and start() afterwards resumes dispatching with the new flags.
        stop();
        setConfig(config);
        start();
    }

    /**
     * Send new notifications on import finished successfully.
     *
     * @param event the event to handle
     */
    @Override
    public void handleSuccessfulImport(ImportSuccessfulEvent event) {
        // Nothing is sent unless the service is running and this event's flag is set; the message
        // is rebuilt inside the loop because each sender supplies its own line separator.
        if (isRunning() && config.getNotifyOnSuccessfulImport()) {
            String importerName = event.getImporterType().toString();
            for (NotificationSender<?> sender : senders) {
                ImportResultMessage message = new ImportResultMessage("Dravevan - import finished", importerName, event, sender.getLineSeparator())
                        .systemFQDN(dravevan.getFQDN());
                // The config's FQDN flags decide whether the FQDN given through systemFQDN appears
                // in the title and in the text, independently of each other.
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    /**
     * Send new notifications on import finished failed.
     *
     * @param event the event to handle
     */
    @Override
    public void handleFailedImport(ImportFailedEvent event) {
        // Same flow as the successful import, with a failure title; the importer type's string
        // form again serves as the name.
        if (isRunning() && config.getNotifyOnFailedImport()) {
            String importerName = event.getImporterType().toString();
            for (NotificationSender<?> sender : senders) {
                ImportResultMessage message = new ImportResultMessage("Dravevan - import failed", importerName, event, sender.getLineSeparator())
                        .systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    /**
     * Send new notifications on user login successfully.
     *
     * @param event the event to handle
     */
    @Override
    public void handleUserSuccessfulLogin(UserLoginSuccessfulEvent event) {
        if (isRunning() && config.getNotifyOnSuccessfulUserLogin()) {
            for (NotificationSender<?> sender : senders) {
                // The username is taken from the logged-in account carried by the event.
                LoginResultMessage message = new LoginResultMessage("Dravevan - user login", event.getAccount().getUsername(), event, sender.getLineSeparator())
                        .systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    /**
     * Send new notifications on user login failed.
     *
     * @param event the event to handle
     */
    @Override
    public void handleUserFailedLogin(UserLoginFailedEvent event) {
        if (isRunning() && config.getNotifyOnFailedUserLogin()) {
            for (NotificationSender<?> sender : senders) {
                // The username comes straight from the event, not from an account as in the
                // successful-login handler, and the title is the same "user login" text.
                LoginResultMessage message = new LoginResultMessage("Dravevan - user login", event.getUsername(), event, sender.getLineSeparator())
                        .systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    /**
     * Send new notifications on user logout.
     *
     * @param event the event to handle
     */
    @Override
    public void handleUserLogout(UserLogoutEvent event) {
        if (isRunning() && config.getNotifyOnUserLogout()) {
            for (NotificationSender<?> sender : senders) {
                // Uses the same message type as the login handlers, with a logout title and the
                // account's username.
                LoginResultMessage message = new LoginResultMessage("Dravevan - user logout", event.getAccount().getUsername(), event, sender.getLineSeparator())
                        .systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    /**
     * Send new notifications on batch execution finished.
     *
     * @param event the event to handle
     */
    @Override
    public void handleBatchExecutionFinished(BatchExecutionFinishedEvent event) {
        // Sends when at least one enabled flag matches the event's outcome; for example, with only
        // notifyOnFailedBackups set, an event whose isFailedBackup() is true is sent, while one
        // with only isSuccessfulBackup() true is dropped.
        if (isRunning()
                && ((config.getNotifyOnSuccessfulDiscoveries() && event.isSuccessfulDiscovery())
                || (config.getNotifyOnFailedDiscoveries() && event.isFailedDiscovery())
                || (config.getNotifyOnSuccessfulBackups() && event.isSuccessfulBackup())
                || (config.getNotifyOnFailedBackups() && event.isFailedBackup()))
        ) {
            for (NotificationSender<?> sender : senders) {
                // The last constructor argument is true only for the sender whose getName() equals
                // "Email notifications"; every other sender gets false.
                BatchExecutionFinishedResultMessage message =
                        new BatchExecutionFinishedResultMessage("Dravevan - job report", event, sender.getLineSeparator(), sender.getName().equals("Email notifications"))
                                .systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    @Override
    public void handleBackupConfigurationChangedEvent(BackupConfigurationChangeEvent event) {
        // Only isRunning() gates this handler; the two config flags are checked per sender below,
        // and the device list is built once even when neither flag is set.
        if (isRunning()) {
            List<Device> deviceList = event.getDevicesWithChangedBackup()
                    .stream()
                    .map(BackupChangeContainer::getDevice)
                    .collect(Collectors.toList());
            for (NotificationSender<?> sender : senders) {
                // The summary message lists all changed devices at once, one message per sender.
                if (config.getNotifyOnChangedBackups()) {
                    BackupConfigurationChangedResultMessage message = new BackupConfigurationChangedResultMessage("Device configuration changed",
                            deviceList,
                            sender.getLineSeparator(),
                            sender.getName().equals("Email notifications"))
                            .systemFQDN(dravevan.getFQDN());
                    sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
                }
                // Independent of the summary, one diff is sent per changed device per sender; with
                // two senders and three devices that makes six sendDiffNotification calls.
                if (config.getNotifyWithConfigurationDiff()) {
                    for (BackupChangeContainer container : event.getDevicesWithChangedBackup()) {

                        Backup oldBackup = container.getOldBackup();
                        Backup newBackup = container.getNewBackup();
                        // Options are rebuilt for each container, and the context size is
                        // overridden only when the config sets one; otherwise the value
                        // DiffSendOptions starts with is kept.
                        DiffSendOptions options = new DiffSendOptions(true, true, true, true);
                        if (Objects.nonNull(config.getDiffContextSize())) {
                            options.setContextSize(config.getDiffContextSize());
                        }
                        // A NotificationSenderException is logged and skipped, so the remaining
                        // devices and senders still get their diffs; any other exception leaves
                        // the handler.
                        try {
                            sender.sendDiffNotification(oldBackup, newBackup, dravevan.getFQDN(), options, true);
                        } catch (NotificationSenderException e) {
                            log.warn("Failed to send diff notification. Reason = '{}'",
                                    Objects.isNull(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
                        }
                    }
                }

            }
        }
    }

    @Override
    public void handleScanHistoryJobCreatedEvent(ScanHistoryJobCreatedEvent event) {
        // Scan and push job events share HistoryJobCreationResultMessage and differ only in the
        // flag checked and the title.
        if (isRunning() && config.isNotifyOnScanHistoryJobCreated()) {
            for (NotificationSender<?> sender : senders) {
                HistoryJobCreationResultMessage message = new HistoryJobCreationResultMessage(
                        "Dravevan - Network Scan result",
                        event,
                        sender.getLineSeparator()
                ).systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    @Override
    public void handlePushHistoryJobCreatedEvent(PushHistoryJobCreatedEvent event) {
        // Mirrors the scan handler, gated by the push-job flag.
        if (isRunning() && config.isNotifyOnPushHistoryJobCreated()) {
            for (NotificationSender<?> sender : senders) {
                HistoryJobCreationResultMessage message = new HistoryJobCreationResultMessage(
                        "Dravevan - Mass Config Push result",
                        event,
                        sender.getLineSeparator()
                ).systemFQDN(dravevan.getFQDN());
                sender.sendNotification(message.getTitle(config.getFqdnInNotificationTitle()), message.getText(config.getFqdnInNotificationText()));
            }
        }
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Loads the config that belongs to this service's group; a missing one fails init with
            // DB_DATA_MALFORMED.
            config = notificationConfigRepo.findByGroup(getGroup());

            if (config == null) {
                log.warn("[init] Cannot init service, Notification config not found");

                throw new ServiceInitException("Notification config not found", ErrorCode.DB_DATA_MALFORMED);
            }

            // Runs only once a non-null config is found, so the senders receive options built from
            // the stored flags; setSenders must already have been called.
            updateSenders();

            log.debug("[init] Service initialized. '{}'", config);
        } catch (Exception ex) {
            // The ServiceInitException thrown above is caught by this same block, so it is
            // rethrown unchanged rather than wrapped a second time; any other failure, such as a
            // repository error, is wrapped with its cause kept.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }

            log.info("Failed to init service. Reason = '{}'", ex.getMessage());

            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    /**
     * Does the specified tasks needed for starting up this implementation of service.
     */
    @Override
    protected boolean doStart() {
        // Start succeeds only once doInit or setConfig has supplied a config; otherwise it returns
        // false.
        if (config != null) {
            log.debug("[start] Service started");

            return true;
        }

        log.warn("[start] Cannot start the service. Notification config is null");

        return false;
    }

    /**
     * Only logs that the service stopped.
     */
    @Override
    protected void doStop() {
        log.debug("[stop] Service stopped");
    }

    @Override
    public NotificationConfig getConfig() {
        // Returns the held instance itself, which is null before doInit or setConfig.
        return config;
    }

}
