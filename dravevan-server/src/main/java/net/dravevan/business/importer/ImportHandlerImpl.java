/*
 * Runs one device import. It invokes the importer and drops addresses that fail validation. It
 * asks the licensing client to approve the rest against the group's license key. Approved devices
 * are synced into the group under the group's description-update policy, an ImportHistoryJob is
 * recorded and a success or failure event is published. Hard failures (importer error, licensing
 * exception, denial, sync error) go through importFailHandler, which records zero successes and
 * publishes a failure event with no result. A partial approval still syncs the approved devices
 * but carries the denial reason as the fail cause. One atomic counter, increased by imports and by
 * network-scan events, is exposed as the total-import metric.
 */
package net.dravevan.business.importer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.dravevan.business.core.event.NetworkScanFinishedEvent;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.sync.CreateDeviceOrUpdateDeviceDescIfEmptyPolicy;
import net.dravevan.business.sync.CreateDeviceOrUpdateDeviceDescPolicy;
import net.dravevan.business.sync.CreateNonExistingDevicePolicy;
import net.dravevan.business.sync.DevicesSyncPolicy;
import net.dravevan.business.sync.DevicesSyncResult;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.business.sync.SyncException;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemSettings;
import net.dravevan.unsorted.AddressValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.licensing_dto.dravevan.ApprovalCode;
import software.pritanor.licensing_dto.dravevan.addition.AdditionResponse;

class ImportHandlerImpl implements ImportHandler {

    private static final Logger log = LoggerFactory.getLogger(ImportHandlerImpl.class);

    /**
     * AtomicLong keeps increments from the event listener and from imports consistent when they
     * happen concurrently.
     */
    private AtomicLong totalImportCount = new AtomicLong(); //Overall import counts will be reset if server is restarted

    private final ApplicationEventPublisher eventPublisher;
    private final LicensingClient licensingClient;
    private final ImportHistoryJobRepository importJobRepo;
    private final SystemSettingsRepository systemSettingsRepo;
    private final DevicesSyncer devicesSyncer;
    private final AddressValidator addressValidator;

    /**
     * Network scans add to the same counter as imports, so the SERVER_IMPORT_TOTAL metric includes
     * both.
     */
    @EventListener
    void onScannedDevicesFinishedEvent(NetworkScanFinishedEvent event) {
        totalImportCount.incrementAndGet();
    }

    @Override
    @Transactional
    public ImportResult importDevices(Importer importer, Group group, SystemAccount owner) {
        final ImporterType importerType = importer.getType();
        // The importer reports failure as an error message rather than an exception; a non-null
        // message ends the import before licensing is contacted.
        final ImporterResult importerResult = importer.doImport();
        String importFailCause = importerResult.getErrorMessage();

        if (importFailCause != null) {
            log.info("Import failed: '{}'", importFailCause);
            // Zero failed devices are recorded because no addresses were processed yet.
            return importFailHandler(importerType, group, importFailCause, 0);
        }

        // keySet is a view of the importer's device map, so removing invalid addresses below also
        // removes their entries from that map.
        final Set<String> addressesFromImport = importerResult.getDeviceMap().keySet();

        final Set<Device> createdDevices = new HashSet<>();
        final Set<Device> duplicatedDevices = new HashSet<>();
        int invalid = 0;
        int failedCount = 0;
        if (! addressesFromImport.isEmpty()) {
            // drop addresses that are not in a valid format before asking licensing for approval
            final Iterator<String> iterator = addressesFromImport.iterator();
            while (iterator.hasNext()) {
                String address = iterator.next();
                // Each invalid address is removed in place and counted; the invalid count appears
                // in the log and the result but not in the history job.
                if (!addressValidator.validate(address)) {
                    iterator.remove();
                    invalid++;
                }
            }
            final AdditionResponse additionResponse;

            try {
                // Only validated addresses are sent; on a licensing failure the failed count is
                // the size of this validated set.
                additionResponse = licensingClient.deviceAddition(group.getLicenseKey(), addressesFromImport);

            } catch (LicensingException e) {
                log.info("Import failed: '{}'", e.getMessage());
                return importFailHandler(importerType, group, e.getMessage(), addressesFromImport.size());
            }
            // A full denial ends the import with nothing synced.
            if (additionResponse.getApprovalCode() == ApprovalCode.DENIED) {
                log.info("Import failed: '{}'", additionResponse.getDenialReason());
                return importFailHandler(importerType, group, additionResponse.getDenialReason().toString(), addressesFromImport.size());
            }

            // A partial approval does not end the import: the reason becomes the fail cause,
            // approved addresses are still synced, and a failure event is published at the end.
            if (additionResponse.getApprovalCode() == ApprovalCode.PARTIALLY_APPROVED) {
                log.info("Import failed: '{}'", additionResponse.getDenialReason());
                importFailCause = additionResponse.getDenialReason().toString();
            }

            // toIntExact throws ArithmeticException if the rejected count is outside int range,
            // instead of truncating it.
            failedCount = Math.toIntExact(additionResponse.getRejectedAddressCount());
            Set<Device> devices = new HashSet<>(additionResponse.getApprovedAddresses().size());
            for (String address : additionResponse.getApprovedAddresses()) {
                Device device = new Device();
                device.setGroup(group);
                device.setAddress(address);
                // The description is looked up in the importer's map by the approved address.
                device.setDescription(importerResult.getDeviceMap().get(address));
                devices.add(device);
            }

            if (! devices.isEmpty()) {
                try {
                    // The policy decides how existing devices are treated; created devices count
                    // as succeeded and updated ones as duplicated.
                    DevicesSyncResult result = devicesSyncer.sync(devices, group, getPolicy(group), owner);
                    createdDevices.addAll(result.getCreatedDevices());
                    duplicatedDevices.addAll(result.getUpdatedDevices());
                } catch (SyncException e) {
                    // A sync error discards any counts gathered so far and reports every validated
                    // address as failed.
                    return importFailHandler(importerType, group, e.getMessage(), addressesFromImport.size());
                }
            }
        }
        // Also reached when the importer returned no addresses or all of them were invalid, which
        // gives a zero-count history job and a success event.
        totalImportCount.incrementAndGet();

        importJobRepo.save(ImportHistoryJob.builder()
                .setImporterType(importer.getType())
                .setSucceed(createdDevices.size())
                .setFailed(failedCount)
                .setDuplicated(duplicatedDevices.size())
                .setFailCauseMessage(importFailCause)
                .setGroup(group)
                .build());

        log.info("Importer finished: succeed: {} failed: {} duplicated: {} invalid: {}",
                createdDevices.size(),
                failedCount,
                duplicatedDevices.size(),
                invalid);

        ImportResult importResult = new ImportResult(importFailCause,
                createdDevices.size(),
                failedCount,
                duplicatedDevices.size(),
                invalid,
                createdDevices);

        // A partial approval is the only way to reach here with a non-null cause, so its failure
        // event still carries the full result.
        if (Objects.isNull(importFailCause)) {
            eventPublisher.publishEvent(new ImportSuccessfulEvent(importerType, importResult));
        } else {
            eventPublisher.publishEvent(new ImportFailedEvent(importerType, importFailCause, importResult));
        }

        return importResult;
    }

    /**
     * Shared exit for hard failures. It stores a history job with zero succeeded and duplicated
     * plus the given failed count, and publishes a failure event without a result. It returns a
     * result with zero invalid and an empty created set, so invalid counts from validation are not
     * reported.
     */
    private ImportResult importFailHandler(final ImporterType type, final Group group, String importFailCause,
                                           int failed) {
        final int succeed = 0;
        final int duplicated = 0;

        importJobRepo.save(ImportHistoryJob.builder()
                .setGroup(group)
                .setImporterType(type)
                .setFailCauseMessage(importFailCause)
                .setSucceed(succeed)
                .setFailed(failed)
                .setDuplicated(duplicated)
                .build());

        eventPublisher.publishEvent(new ImportFailedEvent(type, importFailCause, null));
        return new ImportResult(importFailCause, succeed, failed, duplicated, 0, new HashSet<>());
    }

    @Override
    public void write(Map<MetricsType, Object> metrics) {
        metrics.put(MetricsType.SERVER_IMPORT_TOTAL, totalImportCount.get());
    }

    /**
     * Chooses one of three sync policies from the group's imported-device description update
     * setting; an unrecognized value throws IllegalStateException, which importDevices does not
     * catch.
     */
    private DevicesSyncPolicy getPolicy(Group group) {
        SystemSettings systemSettings = systemSettingsRepo.findByGroup(group);

        switch (systemSettings.getImportedDeviceDescriptionUpdatePolicy()) {
            case NEVER: return new CreateNonExistingDevicePolicy();
            case ALWAYS: return new CreateDeviceOrUpdateDeviceDescPolicy();
            case IF_EMPTY: return new CreateDeviceOrUpdateDeviceDescIfEmptyPolicy();
            default: throw new IllegalStateException("Unknown imported device description update policy - " + systemSettings.getImportedDeviceDescriptionUpdatePolicy());
        }
    }

    public ImportHandlerImpl(ApplicationEventPublisher eventPublisher, LicensingClient licensingClient, ImportHistoryJobRepository importJobRepo, SystemSettingsRepository systemSettingsRepo, DevicesSyncer devicesSyncer, AddressValidator addressValidator) {
        this.eventPublisher = eventPublisher;
        this.licensingClient = licensingClient;
        this.importJobRepo = importJobRepo;
        this.systemSettingsRepo = systemSettingsRepo;
        this.devicesSyncer = devicesSyncer;
        this.addressValidator = addressValidator;
    }
}
