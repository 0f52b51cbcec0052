package net.dravevan.service.pub.vaadin;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;
import net.dravevan.unsorted.ExportType;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Public backup service invoked by Vaadin UI.
 */
public interface VaadinBackupService extends PublicService {

    /**
     * Sends the given backups to the given notification targets.
     *
     * @param targets       list of {@link NotificationSenderTarget}
     * @param backupList    list of backups to send
     * @param systemAccount account on whose behalf the backups are sent
     * @param addDevice     flag to add device information to the message before sending
     * @return {@link NotificationSendResult}
     */
    @Transactional(readOnly = true, noRollbackFor = ServiceException.class)
    NotificationSendResult sendBackups(@NonNull Collection<NotificationSenderTarget> targets, @NonNull List<Backup> backupList, @NonNull SystemAccount systemAccount, boolean addDevice);

    /**
     * Gets the backup and fetches the full corresponding device which was the backup done for.
     *
     * @param backup the backup to take
     * @return the backup with corresponding full device
     */
    Backup getBackupAndFetchDevice(@NonNull Backup backup);

    /**
     * Finds and returns backups according to the search request
     */
    @Async
    @Transactional(readOnly = true)
    ListenableFuture<BackupSearchResult> backupSearch(@NonNull BackupSearchRequest request);

    /**
     * Returns initial config search data.
     *
     * @return Config search configuration data.
     */
    ConfigSearchInitDataDto getConfigSearchInitialData();

    /**
     * Sends diff from two backups to a provided target.
     *
     * @param targets different targets
     * @param left the older backup
     * @param right the newer backup
     * @param options diff options for sending backups
     * @return sendDiff result
     */
    NotificationSendResult sendDiff(@NonNull Collection<NotificationSenderTarget> targets, @NonNull Backup left, @NonNull Backup right, @NonNull DiffSendOptions options);

    @Async
    ListenableFuture<ByteArrayInputStream> exportBackups(@NonNull ExportType exportType);

}
