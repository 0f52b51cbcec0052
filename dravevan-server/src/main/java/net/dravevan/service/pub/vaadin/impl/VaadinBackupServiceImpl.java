package net.dravevan.service.pub.vaadin.impl;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.ExportType;
import net.dravevan.unsorted.ZipException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * The builder supplies privateBackupService. userInfo is injected and is the session user used in
 * logs and to scope searches.
 */
@Builder
@Slf4j
public class VaadinBackupServiceImpl implements VaadinBackupService {

    @Autowired
    DravevanUser userInfo;

    /**
     * Injected private {@link PrivateBackupService}
     */
    @NonNull
    private final PrivateBackupService privateBackupService;

    /**
     * Send backups to the given sender targets
     *
     * @param backups       selected backups to send
     * @param senderTargets targets to sent
     * @param account       account sending backups
     * @return result of sending
     */
    @Override
    public NotificationSendResult sendBackups(@NonNull Collection<NotificationSenderTarget> senderTargets, @NonNull List<Backup> backups,
            @NonNull SystemAccount account, boolean isWindows) {

        // Logs the session user, but the send uses the account argument. Nothing here checks that
        // the two match.
        log.trace("User '{}' sends backup(s)", userInfo.getUsername());

        return privateBackupService.sendBackups(senderTargets, backups, account, isWindows);
    }

    /**
     * Get backup and load its device
     *
     * @param backup which will be downloaded with device
     * @return downloaded backup with data
     */
    @Override
    public Backup getBackupAndFetchDevice(@NonNull Backup backup) {

        log.trace("User '{}' getting backup and its device", userInfo.getUsername());

        return privateBackupService.loadBackupWithDevice(backup);
    }

    /**
     * Do backup search from request and return {@link BackupSearchResult}
     *
     * @param request request with search details
     * @return future of the search result
     */
    @Override
    public ListenableFuture<BackupSearchResult> backupSearch(@NonNull BackupSearchRequest request) {

        log.trace("User '{}' searching backup configurations '{}'", userInfo.getUsername(), request);

        // Searches as the session user's account, not one chosen by the caller. The result arrives
        // through the returned future.
        return privateBackupService.backupSearch(request, userInfo.getAccount());
    }

    @Override
    public ConfigSearchInitDataDto getConfigSearchInitialData() {

        log.trace("User '{}' getting search config initial data'", userInfo.getUsername());

        // Initial data is scoped to the session user's account.
        return privateBackupService.getConfigSearchInitData(userInfo.getAccount());
    }

    @Override
    public NotificationSendResult sendDiff(@NonNull Collection<NotificationSenderTarget> senderTargets, @NonNull Backup original,
            @NonNull Backup revised, @NonNull DiffSendOptions options) {
        // Logged at info, unlike the trace logs of the other calls.
        log.info("User '{}' sending diff", userInfo.getUsername());

        return privateBackupService.sendDiff(senderTargets, original, revised, options);
    }

    /**
     * Export backups to ZIP
     *
     * @param exportType type of backup export
     * @return future with the exported ZIP stream, failed if the ZIP export fails
     */
    @Override
    @Async
    public ListenableFuture<ByteArrayInputStream> exportBackups(@NonNull ExportType exportType) {

        // @Async runs this on a Spring task executor through the proxy, so callers get the future
        // at once. A call from inside this class would run synchronously.
        try {
            // The export is already finished here. The future only carries the resulting stream.
            return AsyncResult.forValue(privateBackupService.exportBackups(exportType));
        } catch (ZipException e) {
            // The ZipException becomes a failed future: get() throws an ExecutionException whose
            // cause is the ZipException.
            return AsyncResult.forExecutionException(e);
        }
    }
}
