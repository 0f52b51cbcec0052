/*
 * Base for notification channels bound to a service group. It loads the channel's config during
 * init, lets the service start only when that config is enabled, and passes plain and diff
 * notifications to subclass hooks only while the service runs. Config changes are refused while
 * running, so reconfigureSender stops the service, swaps the config and restarts in that order.
 * Each send call whose hook returns normally bumps a counter, which write adds into the
 * server-wide notification total.
 */
package net.dravevan.business.notifications.senders;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;

import net.dravevan.Configurable;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.schema.Backup;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public abstract class AbstractNotificationSender<T extends Configurable> extends AbstractGroupService implements NotificationSender<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractNotificationSender.class);

    /**
     * Monitor for setConfig; the running check, the assignment and the onConfigChanged callback
     * happen under it as one step.
     */
    private final Object lock = new Object[0];

    /**
     * Counts notifications handed to a subclass hook since this sender was created; both send
     * paths add to it and write reads it.
     */
    private final AtomicLong notificationCount = new AtomicLong(0L);
    private T config;

    AbstractNotificationSender(@NonNull ApplicationContext appContext) {
        super(appContext);
    }

    abstract T fetchConfig();

    @Override
    public void setConfig(@NonNull T config) {

        synchronized (lock) {
            // A running sender keeps its old config, and the caller gets only this warning, not an
            // error, so stop the service first.
            if (this.isRunning()) {
                log.warn("[setConfig] Cannot change config while service '{}' is running", this.getName());
                return;
            }

            log.debug("[setConfig] Service '{}' config changed. From '{}' to '{}'", this.getName(), this.config, config);

            this.config = config;
            // The new config is stored before the hook runs, so getConfig inside onConfigChanged
            // already returns it.
            onConfigChanged(config);
        }
    }

    abstract void onConfigChanged(@NonNull T config);

    @Override
    public void sendNotification(@NonNull String title, @NonNull String text) {
        if (!this.isRunning()) {
            log.trace("[sendNotification] Notification [title='{}', message='{}'] couldn't be sent. Service '{}' not running.  Config = '{}'",
                    title, text, this.getName(), this.getConfig());
            return;
        }

        doSendNotification(title, text);

        // Counted only after the hook returns, so a hook that logs and swallows its own failure is
        // still counted, while an exception thrown from doSendDiffNotification skips the count.
        incrementMetrics();
    }

    abstract void doSendNotification(@NonNull String title, @NonNull String text);

    @Override
    public void sendDiffNotification(@NonNull Backup oldBackup, @NonNull Backup newBackup, @NonNull FQDN fqdn, @NonNull DiffSendOptions options, boolean scheduled)
            throws NotificationSenderException {

        if (!this.isRunning()) {
            log.trace("[sendNotification] Diff notification [oldBackupID='{}', newBackupID='{}'] couldn't be sent. Service '{}' not running. Config = '{}'",
                    oldBackup.getId(), newBackup.getId(), this.getName(), this.getConfig());
            return;
        }

        doSendDiffNotification(oldBackup, newBackup, fqdn, options, scheduled);

        incrementMetrics();
    }

    abstract void doSendDiffNotification(@NonNull Backup oldBackup, @NonNull Backup newBackup, @NonNull FQDN fqdn, @NonNull DiffSendOptions options, boolean scheduled)
            throws NotificationSenderException;

    @Override
    public void reconfigureSender(@NonNull T config) {
        this.stop();
        this.setConfig(config);
        this.start();
    }

    @Override
    protected void doInit() throws ServiceInitException {
        T config = fetchConfig();
        log.debug("[init] Service '{} 'fetched '{}' config. '{}'", this.getName(), this.getType().getName(), config);

        // A null config means none was found for this group; init fails with DB_DATA_MALFORMED
        // rather than leaving config null for doStart.
        if (config == null) {
            log.warn("[init] Cannot init '{}' service. '{}' config not found.", this.getName(), this.getType().getName());
            throw new ServiceInitException("Missing email notifications configuration. Malformed DB data", ErrorCode.DB_DATA_MALFORMED);
        }

        this.setConfig(config);
    }

    @Override
    protected boolean doStart() {
        // Needs a config already set by doInit or setConfig. The enabled flag alone decides the
        // result; false leaves the service stopped, so every later send is dropped with a trace
        // log.
        boolean canStart = getConfig().getEnabled();

        if (!canStart) {
            log.debug("[start] Service '{}' couldn't be started. Config = '{}'", this.getName(), this.getConfig());
        } else {
            log.debug("[start] Service '{}' started. Config = '{}'", this.getName(), this.getConfig());
        }

        return canStart;
    }

    @Override
    protected void doStop() {
        log.debug("[stop] Service '{}' stopped", this.getName());
    }

    void incrementMetrics() {
        notificationCount.incrementAndGet();
    }

    @Override
    public void write(Map<MetricsType, Object> metrics) {
        long count;
        // Several senders can write into the same map, so an existing total, which must be a Long,
        // is added to rather than replaced. Example: the map holds 5 and this sender counted 3,
        // giving 8. The counter itself is not reset here.
        if (metrics.containsKey(MetricsType.SERVER_NOTIFICATION_TOTAL)) {
            count = (long) metrics.get(MetricsType.SERVER_NOTIFICATION_TOTAL) + notificationCount.get();
        } else {
            count = notificationCount.get();
        }

        metrics.put(MetricsType.SERVER_NOTIFICATION_TOTAL, count);
    }

    @Override
    public T getConfig() {
        return config;
    }
}
