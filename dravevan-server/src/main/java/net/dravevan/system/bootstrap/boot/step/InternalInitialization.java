/*
 * Bootstrap step that prepares internal state for the group stored in the step context under
 * "group". It sets the devices' job type to NONE for that group through the device repository and
 * gives the group to each group service in the service registry. It then applies the group's IPv6
 * system settings, runs the data patcher, and cleans old history records when retention is
 * enabled. Only the device reset is wrapped, so its failure fails the step with
 * INTERNAL_INITIALIZATION. Exceptions from the later calls propagate unwrapped and without
 * setStepFailed.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.HistoryJobDataCleaner;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.JobType;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class InternalInitialization extends Step {

    private static final Logger log = LoggerFactory.getLogger(InternalInitialization.class);

    private final DeviceRepository deviceRepo;
    private final SystemSettingsRepository systemSettingsRepo;
    private final ServiceRegistry serviceRegistry;
    private final DataPatcher dataPatcher;
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;
    private final ImportHistoryJobRepository importHistoryJobRepo;
    private final NetworkScanHistoryRepository scanHistoryRepo;
    private final ConfigPushHistoryRepository pushHistoryRepo;
    private final HistoryJobsRetentionRepository jobRetentionRepo;

    @Override
    public String getStepNameI18Key() {
        return "Configuring Dravevan";
    }

    @Override
    public void run() throws StepException {
        log.info("Initializing internal services");

        Group group = (Group) getContext().get("group");

        try {
            deviceRepo.updateJobType(JobType.NONE, group);
        } catch (Exception ex) {
            log.error("Failed to reset devices job type. Reason = '{}'", ex.getMessage());
            setStepFailed(ErrorCode.INTERNAL_INITIALIZATION);

            throw new StepException("Failed to configure Dravevan", ex, ErrorCode.INTERNAL_INITIALIZATION);
        }

        // This runs after the device reset, so group services receive the group only once the
        // reset has succeeded.
        this.serviceRegistry.getGroupServices().forEach(groupService -> groupService.setGroup(group));

        // The result of findByGroup is used directly, so settings must exist for the group.
        // Otherwise this line throws outside any handler.
        systemSettingsRepo.findByGroup(group).applyIpv6Settings();

        dataPatcher.patch();

        //job retention cleanup: will do nothing if the retention is not enabled
        HistoryJobsRetention retention = jobRetentionRepo.getRetention();
        if (retention.isEnabled()) {
            // A new cleaner is built on each run from the four injected history repositories:
            // device, import, scan and push history. It is then given the retention settings that
            // were just read.
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo)
                    .build();

            dataCleaner.cleanUpData(retention);
        }

        log.info("Internal initialization completed");
        setStepSucceed();
    }

}
