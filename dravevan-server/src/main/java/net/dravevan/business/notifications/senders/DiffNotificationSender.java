package net.dravevan.business.notifications.senders;

import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.schema.Backup;

/**
 * Every NotificationSender extends this. A sender that cannot render diffs may implement it as a
 * no-op.
 */
public interface DiffNotificationSender {

    /**
     * Send a notification of a backup change using diff algorithm.
     *
     * @param oldBackup previous backup of a device
     * @param newBackup new backup of a device
     * @param fqdn      FQDN of the instance
     * @param options   options for how the content of the diff should be sent
     * @param scheduled indicates if the diff was triggered by scheduled backup
     */
    void sendDiffNotification(Backup oldBackup, Backup newBackup, FQDN fqdn, DiffSendOptions options, boolean scheduled)
            throws NotificationSenderException;

}
