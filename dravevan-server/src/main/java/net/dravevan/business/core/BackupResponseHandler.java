/*
 * Processes backup results that the core returns asynchronously for a batch. Each response looks
 * up its batch state in ExecutionCache by correlation ID, and all work for it runs under that
 * state's lock. A cancelled device is skipped; otherwise the device is removed from the cache and
 * its result recorded, and a successful backup is compared with the device's newest stored backup
 * to either refresh that backup or save a new one. Once the state reports completion, the batch
 * leaves the cache and a finished event is published, plus a change event when any stored backup
 * differed.
 */
package net.dravevan.business.core;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import net.dravevan.business.backup.comparator.BackupComparator;
import net.dravevan.business.core.cache.BackupChangeContainer;
import net.dravevan.business.core.cache.BatchExecutionState;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.BackupConfigurationChangeEvent;
import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.core.event.DeviceBackedUpEvent;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.JobType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.api.BackupResponse;

class BackupResponseHandler extends AbstractEventProducer implements ResponseHandler<BackupResponse> {

    private static final Logger log = LoggerFactory.getLogger(BackupResponseHandler.class);

    /**
     * Shared per-batch state, keyed by correlation ID; the same state object is reached by every
     * response of one batch.
     */
    private final ExecutionCache cache;
    private final ApplicationEventPublisher eventPublisher;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;
    private final DeviceHistoryJobRepository dhjRepo;

    @Override
    @Async("coreResponseHandlerExecutor")
    @Transactional
    public void handleResponse(BackupResponse response) {
        log.debug("Handling response {}", response);

        // A missing state means the batch is unknown or already finalized, and the response is
        // dropped with only a warning.
        final BatchExecutionState executionState = this.cache.getExecutionState(response.getCorrelationId());
        if (Objects.isNull(executionState)) {
            log.warn("Unable to handle backup response. BatchExecutionState not found in cache!");
            return;
        }

        // The state's own lock serializes responses of the same batch, so the completion check and
        // finalization happen exactly once per batch, even with several executor threads.
        final ReentrantLock lock = executionState.getLock();

        lock.lock();
        try {
            // A cancelled device still goes through the completion check, because it may have been
            // the last outstanding member of the batch.
            if (executionState.isCancelled(response.getId())) {
                log.info("Device backup has been cancelled, found in cancelled IDs in BatchExecutionState");
                this.finalizeIfComplete(response.getCorrelationId(), executionState);
                return;
            }

            log.debug("Removing device from cache with ID '{}'", response.getId());
            // The device is removed from the cache before its result is processed, so this happens
            // even when the device record is missing or the backup failed.
            this.cache.removeDevice(response.getId());

            this.handleBackupResponse(response, executionState);

            this.finalizeIfComplete(response.getCorrelationId(), executionState);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Finalizes only when the state reports completion; otherwise the batch stays cached for the
     * remaining responses.
     */
    private void finalizeIfComplete(String correlationId, BatchExecutionState state) {
        if (state.isComplete()) {
            this.finalizeBackupBatch(correlationId, state);
        }
    }

    private void handleBackupResponse(BackupResponse response, BatchExecutionState executionState) {
        Backup backup = null;

        final Device device = this.deviceRepo.findById(response.getId());

        // A device deleted since the request was sent is marked cancelled in the state, so the
        // batch can still complete without it.
        if (Objects.isNull(device)) {
            log.warn("Device with ID {} does not exists, cancelling request", response.getId());
            executionState.cancel(response.getId());
            return;
        }

        log.debug("Setting device job type to NONE");
        device.setJobType(JobType.NONE);

        // An unexpected failure returns early, before any history job is saved or any
        // DeviceBackedUpEvent is queued.
        if (response.isUnexpectedFailed()) {
            log.debug("Handling unexpected exception during discovery, adding device to the execution state");
            executionState.addFailedDevice(device);
            return;
        }

        // One history entry is saved for each response that reaches this point, and the response's
        // error log is attached when there is one.
        final DeviceHistoryJob dhj = this.dhjRepo.save(
                DeviceHistoryJob.builder()
                        .setGroup(device.getGroup())
                        .setDevice(device)
                        .setErrorLogs(response.getErrorLog() == null ? null : Collections.singleton(response.getErrorLog()))
                        .setTask(JobType.BACKUP)
                        .build());

        if (response.getErrorLog() == null) {
            log.debug("Handling successful backup response");

            final Backup newBackup = new Backup();

            newBackup.setDevice(device);
            newBackup.setType(response.getBackupType());
            newBackup.setBytesBackup(response.getBackup());

            // Fetches the device's most recent backup by creation time, which may be null for a
            // device that has never been backed up.
            final Backup oldBackup = this.backupRepo.findFirstByDevice_IdOrderByCreateTimeDesc(device.getId());

            final BackupComparator comparator = BackupComparator.builder().backup1(newBackup).backup2(oldBackup).deviceType(device.getType()).build();

            log.debug("Comparing backups");
            // When the content is equal, no new row is written; the existing backup only gets its
            // last valid time set to the current epoch seconds.
            if (comparator.equalBackups()) {
                log.debug("Updating last valid time on latest backup");
                backup = oldBackup;
                backup.setLastValidTime(Instant.now().getEpochSecond());
            } else {
                log.debug("Creating new backup for device");
                backup = newBackup;

                // A change is recorded only against an earlier backup, so a device's first backup
                // never triggers BackupConfigurationChangeEvent.
                if (Objects.nonNull(oldBackup)) {
                    executionState.addChangedBackup(device, oldBackup, newBackup);
                }
            }
            // The saved instance is reassigned to backup so that the event below carries the
            // persisted entity.
            backup = this.backupRepo.save(backup);
            executionState.addSuccessfullyHandled(response.getId());
        } else {
            log.debug("Handling failed backup response, adding device to the execution state");
            executionState.addFailedDevice(device);
        }

        // Queued for both success and ordinary failure; on failure, backup is still null.
        this.addEvent(new DeviceBackedUpEvent(device, dhj, backup));
    }

    private void finalizeBackupBatch(String correlationId, BatchExecutionState executionState) {
        log.debug("Finalizing backup batch operation");
        // Removing the state first makes any late response for this correlation ID hit the
        // not-found branch instead of finalizing the batch twice.
        this.cache.remove(correlationId);

        final BatchExecutionFinishedEvent event = new BatchExecutionFinishedEvent(
                executionState.getBatchSize(),
                0,
                executionState.getCancelledCount(),
                0,
                executionState.getSuccessfullyHandledCount(),
                executionState.getFailedDevices(),
                0,
                0,
                executionState.getUnManaged(),
                JobType.BACKUP,
                JobType.NONE);

        this.eventPublisher.publishEvent(event);

        // Published after the finished event, and only when at least one device's backup changed.
        final List<BackupChangeContainer> devicesWithChangedBackup = executionState.getBackupChangeContainers();
        if (!devicesWithChangedBackup.isEmpty()) {
            this.eventPublisher.publishEvent(new BackupConfigurationChangeEvent(devicesWithChangedBackup));
        }

        log.trace("Cache state after job completion '{}'", this.cache);
    }

    public BackupResponseHandler(ExecutionCache cache, ApplicationEventPublisher eventPublisher, DeviceRepository deviceRepo, BackupRepository backupRepo, DeviceHistoryJobRepository dhjRepo) {
        this.cache = cache;
        this.eventPublisher = eventPublisher;
        this.deviceRepo = deviceRepo;
        this.backupRepo = backupRepo;
        this.dhjRepo = dhjRepo;
    }
}
