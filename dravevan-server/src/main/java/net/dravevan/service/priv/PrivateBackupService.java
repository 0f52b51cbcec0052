/*
 * Declares the backup operations: sending backups and diffs to notification targets, loading a
 * backup with its device, diffing, searching, gathering search setup data and exporting. The
 * Spring transaction and async annotations on the methods set how implementations run when called
 * through Spring.
 */
package net.dravevan.service.priv;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.DiffResult;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;
import net.dravevan.unsorted.ExportType;
import net.dravevan.unsorted.ZipException;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

public interface PrivateBackupService extends PrivateService {

    /**
     * Runs in a read-only transaction. noRollbackFor keeps a ServiceException from marking that
     * transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = ServiceException.class)
    NotificationSendResult sendBackups(
            @NonNull Collection<NotificationSenderTarget> targets,
            @NonNull List<Backup> backups,
            @NonNull SystemAccount account,
            boolean flag
    );

    Backup loadBackupWithDevice(@NonNull Backup backup1);

    DiffResult diff(@NonNull Long deviceId, @NonNull Long backupIdA) throws ServiceException;

    /**
     * The method is marked async and returns a future. Called through Spring, the search runs on a
     * task executor, and the caller must wait on the result or attach a callback to it.
     */
    @Async
    @Transactional(readOnly = true)
    ListenableFuture<BackupSearchResult> backupSearch(@NonNull BackupSearchRequest request, @NonNull SystemAccount account);

    @Transactional
    ConfigSearchInitDataDto getConfigSearchInitData(@NonNull SystemAccount account);

    NotificationSendResult sendDiff(
            @NonNull Collection<NotificationSenderTarget> targets,
            @NonNull Backup backup1,
            @NonNull Backup backup2,
            @NonNull DiffSendOptions options1
    );

    /**
     * The export comes back as a byte-array stream, so the whole result is held in memory.
     * ZipException here is the project's own type, not the java.util.zip one.
     */
    ByteArrayInputStream exportBackups(@NonNull ExportType type) throws ZipException;

}
