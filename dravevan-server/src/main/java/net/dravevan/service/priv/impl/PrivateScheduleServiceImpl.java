/*
 * Manages schedules for a group and keeps every scheduled consumer in step with them: device
 * discovery backup jobs, four monitoring-import configurations, network scan and interaction
 * configurations, and the backup and history-job retention cleanups. Deleting a schedule first
 * moves each dependent onto the group's default schedule, restarting affected importers and
 * re-registering jobs, and only then removes the row. Making a schedule default moves the
 * isDefault flag from the old default to the new one, then moves only the dependents that track
 * the default. Changes are announced as EntitySetChangeEvent through the Spring event publisher.
 * Read methods build display lists of scheduled tasks, and conversions between periodicity, cron
 * and readable text go through the ScheduleRepresentationConverter singleton, with
 * ConversionException rethrown as ServiceException.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.core.InternalInteractionService;
import net.dravevan.business.core.InternalNetworkScanService;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.importer.ImportNetxmsService;
import net.dravevan.business.importer.ImportPRTGService;
import net.dravevan.business.importer.ImportPowercodeService;
import net.dravevan.business.importer.ImportZabbixService;
import net.dravevan.business.scheduler.ScheduleRepresentationConverter;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.DeleteBackupService;
import net.dravevan.service.DeleteHistoryJobService;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.unsorted.ConversionException;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok's builder and the package-private all-arguments constructor mean every collaborator is
 * handed in when the instance is built; none is created here, and a field left out of the builder
 * stays null.
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateScheduleServiceImpl implements PrivateScheduleService {

    //cross-service dependencies

    private ApplicationEventPublisher eventPublisher;

    /**
     * Retention cleanup runners; when the default schedule changes they are stopped, given the new
     * schedule and retention settings, and restarted only if that retention is enabled.
     */
    private DeleteBackupService deleteBackupService;
    private DeleteHistoryJobService deleteHistoryJobService;
    /**
     * Holds discovery backup jobs per schedule; removeSchedule and addSchedule are called as
     * devices leave or join a schedule.
     */
    private DiscoveryBackupService discoveryBackupService;

    /**
     * Each importer is stopped, handed its reloaded or changed config, and started again whenever
     * its schedule is moved.
     */
    private ImportNetxmsService importNetxmsService;
    private ImportZabbixService importZabbixService;
    private ImportPowercodeService importPowercodeService;
    private ImportPRTGService importPRTGService;

    /**
     * Job registries for network scans and interactions, driven by Schedule through removeSchedule
     * and addSchedule.
     */
    private InternalNetworkScanService internalNetworkScanService;
    private InternalInteractionService internalInteractionService;

    /**
     * Used only to check that the requester may access every device on a schedule before that
     * schedule is deleted.
     */
    private PrivateTagService privateTagService;

    //cross-service dependencies end

    private GroupRepository groupRepo;
    /**
     * Also the source of the group's default schedule via findByGroupAndIsDefaultIsTrue, which
     * several helpers below read.
     */
    private ScheduleRepository scheduleRepo;

    private DeviceRepository deviceRepo;

    private NetxmsConfigRepository netxmsConfigRepo;
    private ZabbixConfigRepository zabbixConfigRepo;
    private PowercodeConfigRepository powercodeConfigRepo;
    private PRTGConfigRepository prtgConfigRepo;

    private NetworkScanConfigRepository networkScanConfigRepo;
    private InteractionConfigRepository interactionConfigRepo;

    /**
     * getRetention takes no group, so a single retention setting drives each of the two cleanups.
     */
    private BackupsRetentionRepository backupRetentionRepo;
    private HistoryJobsRetentionRepository historyJobRetentionRepo;

    /**
     * Converts the DTO, binds it to the group and saves it; rollbackFor makes a thrown
     * ServiceException roll the transaction back. A DataIntegrityViolationException raised during
     * the save is reported as "Schedule already exists", and the ADD event carries the group
     * rather than the new schedule.
     */
    @Override
    @Transactional(rollbackFor = {ServiceException.class})
    public Schedule createSchedule(@NonNull CreateScheduleDto createScheduleDto,
                                   @NonNull Group group)
            throws ServiceException {

        log.info("Saving schedule '{}'", createScheduleDto);

        try {
            // Conversion failures leave as ServiceException carrying the converter's message
            // before anything is saved; the catch below does not handle them.
            Schedule schedule = convertCreateScheduleDto(createScheduleDto);
            schedule.setGroup(group);

            // Keep the returned entity: it is the saved instance handed back to the caller.
            schedule = scheduleRepo.save(schedule);

            //add event
            eventPublisher.publishEvent(new EntitySetChangeEvent(Schedule.class, EntitySetOperation.ADD, group));

            return schedule;
        } catch (DataIntegrityViolationException e) {
            throw new ServiceException("Schedule already exists");
        }
    }

    /**
     * Delegates to the shared converter and wraps ConversionException, keeping its message and
     * cause; no repository is touched, so the result is an unsaved Schedule with no group set.
     */
    @Override
    public Schedule convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto)
            throws ServiceException {
        try {
            return ScheduleRepresentationConverter.getInstance().convertCreateScheduleDto(createScheduleDto);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Every schedule is deleted against the earliest-created group, the first by ascending create
     * time, whose default schedule receives the dependents. Because a ServiceException rolls back
     * the whole transaction, one default schedule or one schedule used by inaccessible devices in
     * the collection also undoes the database changes already made for the others.
     */
    @Override
    @Transactional(rollbackFor = {ServiceException.class})
    public void deleteSchedules(@NonNull Collection<Schedule> schedules,
                                @NonNull SystemAccount requester)
            throws ServiceException {

        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        for (Schedule schedule : schedules)
            deleteSchedule(requester, schedule, group);
    }

    /**
     * Refuses the default schedule, since dependents are moved onto it; then reassigns devices,
     * the four import configs, network scans and interactions before deleting the row, so nothing
     * still refers to the schedule when it goes. The device step runs first because its access
     * check can abort before any other dependent is touched.
     */
    private void deleteSchedule(@NonNull SystemAccount account,
                                @NonNull Schedule schedule,
                                @NonNull Group group)
            throws ServiceException {

        log.info("Deleting schedule '{}'", schedule.getName());

        if (schedule.getIsDefault()) {
            log.info("Default schedule cannot be deleted");
            throw new ServiceException("Default schedule cannot be deleted.");
        }

        //move everything that uses this schedule to the default schedule before deleting it
        updateDevicesOnScheduleRemoval(account, schedule, group);
        updateZabbixConfigOnScheduleRemoval(schedule, group);
        updateNetXMSConfigOnScheduleRemoval(schedule, group);
        updatePowercodeConfigOnScheduleRemoval(schedule, group);
        updatePRTGConfigOnScheduleRemoval(schedule, group);

        //update network scan configs
        updateNetworkScanConfigsOnScheduleRemoval(schedule, group);

        //update interaction configs
        updateInteractionConfigsOnScheduleRemoval(schedule, group);

        //now delete the schedule itself, finally
        scheduleRepo.delete(schedule);
        // From here the schedule is gone from the repository; the REMOVE event below carries it in
        // a singleton list, unlike the group payload createSchedule sends.
        log.info("Schedule deleted. '{}'", schedule);

        //notify event
        eventPublisher.publishEvent(new EntitySetChangeEvent(Schedule.class, EntitySetOperation.REMOVE,
                Collections.singletonList(schedule)));
    }

    /**
     * Checks access against every device on the schedule before the bulk update, so a denied
     * requester changes no device; the thrown ServiceException then rolls back the caller's
     * transaction.
     */
    private void updateDevicesOnScheduleRemoval(@NonNull SystemAccount account,
                                                @NonNull Schedule schedule,
                                                @NonNull Group group)
            throws ServiceException {
        //update devices to use the DEFAULT schedule
        Set<Device> affectedDevices = deviceRepo.findAllBySchedule(schedule);

        //check whether the requester can access all devices in the set
        if (!privateTagService.hasAccountAccessToDevices(account, affectedDevices))
            throw new ServiceException("Sorry, you can't delete this schedule. It is used by devices you don't have " +
                    "access to.");

        // Bulk update returning the number of rows changed; zero is normal when no device used the
        // schedule and is simply not logged. The deleted schedule's discovery backup job is
        // removed below whether or not any device moved.
        int updated = deviceRepo.updateScheduleToDefault(schedule, group);
        if (updated > 0)
            log.info("{} devices updated to default schedule", updated);

        //remove the discovery backup job of the deleted schedule
        discoveryBackupService.removeSchedule(schedule);
    }

    /**
     * Moves the import config off the deleted schedule with a bulk update and restarts the
     * importer only when a row changed; the config is read back by group after the update and
     * passed to the importer between stop and start.
     */
    private void updateZabbixConfigOnScheduleRemoval(@NonNull Schedule schedule,
                                                     @NonNull Group group) {

        // Example: if the group's config used the deleted schedule, updated is 1 and the importer
        // restarts; if not, it is 0 and the running importer is left untouched.
        int updated = zabbixConfigRepo.updateScheduleToDefault(schedule, group);
        if (updated > 0) {
            log.info("Zabbix import re-scheduled to current default schedule");

            //restart the import service
            ZabbixConfig zabbixConfig = zabbixConfigRepo.findByGroup(group);
            importZabbixService.stop();
            importZabbixService.setConfig(zabbixConfig);
            importZabbixService.start();
        }
    }

    /**
     * Same bulk update, reload by group and stop, setConfig, start sequence as the previous
     * helper, applied to this importer.
     */
    private void updateNetXMSConfigOnScheduleRemoval(@NonNull Schedule schedule,
                                                     @NonNull Group group) {

        int updated = netxmsConfigRepo.updateScheduleToDefault(schedule, group);
        if (updated > 0) {
            log.info("NetXMS import re-scheduled to current default schedule");

            //restart the import service
            NetxmsConfig netxmsConfig = netxmsConfigRepo.findByGroup(group);
            importNetxmsService.stop();
            importNetxmsService.setConfig(netxmsConfig);
            importNetxmsService.start();
        }
    }

    /**
     * Same pattern for this importer: nothing is restarted unless the bulk update changed at least
     * one row.
     */
    private void updatePowercodeConfigOnScheduleRemoval(@NonNull Schedule schedule,
                                                        @NonNull Group group) {

        int updated = powercodeConfigRepo.updateScheduleToDefault(schedule, group);
        if (updated > 0) {
            log.info("Powercode import re-schedule to current default schedule");

            //restart the import service
            PowercodeConfig powercodeConfig = powercodeConfigRepo.findByGroup(group);
            importPowercodeService.stop();
            importPowercodeService.setConfig(powercodeConfig);
            importPowercodeService.start();
        }
    }

    /**
     * Same pattern once more; the four helpers run in sequence, so each importer is restarted
     * independently of the others.
     */
    private void updatePRTGConfigOnScheduleRemoval(@NonNull Schedule schedule,
                                                   @NonNull Group group) {

        int updated = prtgConfigRepo.updateScheduleToDefault(schedule, group);
        if (updated > 0) {
            log.info("PRTG import re-schedule to current default schedule");

            //restart the import service
            PRTGConfig prtgConfig = prtgConfigRepo.findByGroup(group);
            importPRTGService.stop();
            importPRTGService.setConfig(prtgConfig);
            importPRTGService.start();
        }
    }

    /**
     * Points every network scan config on the deleted schedule at the group's default and marks it
     * as tracking the default schedule. The save comes before the job changes; then the deleted
     * schedule's job is removed and the default's job added once per config, the nonNull check
     * skipping re-registration when the group has no default. Example: three configs give one
     * removeSchedule and three addSchedule calls, all with the default. With no configs, the old
     * job is still removed and an event with an empty set is published.
     */
    private void updateNetworkScanConfigsOnScheduleRemoval(@NonNull Schedule schedule,
                                                           @NonNull Group group) {

        Set<NetworkScanConfig> configs = networkScanConfigRepo.findBySchedule(schedule);

        //assign default schedule
        Schedule defaultSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);

        configs.forEach(config -> {
            config.setSchedule(defaultSchedule);
            config.setTrackDefaultSchedule(true);
        });

        //persist the change first
        networkScanConfigRepo.save(configs);

        //remove job, re-register, then notify everyone

        //remove it first
        internalNetworkScanService.removeSchedule(schedule);

        //now re-register all affected configs
        for (NetworkScanConfig config : configs)
            if (Objects.nonNull(config.getSchedule()))
                internalNetworkScanService.addSchedule(config.getSchedule());

        //now notify everyone
        eventPublisher.publishEvent(new EntitySetChangeEvent(NetworkScanConfig.class, EntitySetOperation.MODIFY, configs));
    }

    /**
     * Same sequence as the network scan helper for interaction configs: reassign to the default
     * and mark tracking, save, remove the deleted schedule's job, register the default once per
     * config, then publish MODIFY with the whole set, empty or not.
     */
    private void updateInteractionConfigsOnScheduleRemoval(@NonNull Schedule schedule,
                                                           @NonNull Group group) {

        Set<InteractionConfig> configs = interactionConfigRepo.findBySchedule(schedule);

        //assign default schedule
        Schedule defaultSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);

        configs.forEach(config -> {
            config.setSchedule(defaultSchedule);
            config.setTrackDefaultSchedule(true);
        });

        //persist the change first
        interactionConfigRepo.save(configs);

        //remove job, re-register, then notify everyone

        //remove it first
        internalInteractionService.removeSchedule(schedule);

        //now re-register all affected configs
        for (InteractionConfig config : configs)
            if (Objects.nonNull(config.getSchedule()))
                internalInteractionService.addSchedule(config.getSchedule());

        //now notify everyone
        eventPublisher.publishEvent(new EntitySetChangeEvent(InteractionConfig.class, EntitySetOperation.MODIFY, configs));
    }

    /**
     * Rejects the schedule that is already default, compared with equals, then clears the old
     * flag, sets the new one and saves both. The later steps move retention cleanups and
     * everything that follows the default onto the new schedule; the returned Tuple holds the new
     * default first and the former default second.
     */
    @Override
    @Transactional
    public Tuple<Schedule, Schedule> makeScheduleDefault(@NonNull Schedule newDefaultSchedule,
                                                         @NonNull Group group)
            throws ServiceException {

        log.info("Updating schedule '{}' to be default", newDefaultSchedule);

        // Kept after saving because the device, network scan and interaction steps need the former
        // default to find what still uses it.
        Schedule currentDefaultSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);
        if (currentDefaultSchedule.equals(newDefaultSchedule)) {
            log.info("Schedule '{}' already default", newDefaultSchedule);
            throw new ServiceException("Schedule is already default.");
        }

        currentDefaultSchedule.setIsDefault(false);
        newDefaultSchedule.setIsDefault(true);

        currentDefaultSchedule = scheduleRepo.save(currentDefaultSchedule);
        newDefaultSchedule = scheduleRepo.save(newDefaultSchedule);

        //add event
        eventPublisher.publishEvent(new EntitySetChangeEvent(Schedule.class, EntitySetOperation.MODIFY, group));

        //update retention cleanup jobs
        updateHistoryJobRetentionOnDefaultScheduleChange(newDefaultSchedule);
        updateBackupRetentionOnDefaultScheduleChange(newDefaultSchedule);

        //update devices
        updateDevicesOnDefaultScheduleChange(currentDefaultSchedule, newDefaultSchedule);

        //update netxms config
        updateNetXMSConfigOnDefaultScheduleChange(newDefaultSchedule, group);

        //update zabbix config
        updateZabbixConfigOnDefaultScheduleChange(newDefaultSchedule, group);

        //update powercode config
        updatePowercodeConfigOnDefaultScheduleChange(newDefaultSchedule, group);

        //update PRTG config
        updatePRTGConfigOnDefaultScheduleChange(newDefaultSchedule, group);

        //update network scans and interactions
        updateNetworkScanConfigsOnDefaultScheduleChanged(currentDefaultSchedule, newDefaultSchedule, group);
        // Network scans and interactions also receive the former default, so its job can be
        // dropped once nothing uses it.
        updateInteractionConfigsOnDefaultScheduleChanged(currentDefaultSchedule, newDefaultSchedule, group);

        return new Tuple<>(newDefaultSchedule, currentDefaultSchedule);
    }

    /**
     * Moves only devices whose trackDefaultSchedule is set; devices pinned to the former default
     * stay on it, and saving and publishing happen only when something moved. Afterwards the
     * former default's discovery job is removed only if no device still uses it, while the new
     * default's job is always added. Example: five devices on the old default, three tracking:
     * three move, two remain, the count is nonzero and the old job stays.
     */
    private void updateDevicesOnDefaultScheduleChange(@NonNull Schedule currentDefaultSchedule,
                                                      @NonNull Schedule newDefaultSchedule) {

        //move devices tracking the DEFAULT schedule to the new default schedule
        Set<Device> devices = deviceRepo.findAllBySchedule(currentDefaultSchedule);
        Set<Device> updatedDevices = new HashSet<>();
        for (Device device : devices)
            if (device.getTrackDefaultSchedule()) {
                device.setSchedule(newDefaultSchedule);
                updatedDevices.add(device);
            }

        if (!updatedDevices.isEmpty()) {
            // Keep the set returned by the repository so the event carries the saved devices.
            updatedDevices = deviceRepo.save(updatedDevices);

            //we need to publish an event about change
            eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.MODIFY,
                    updatedDevices));
        }

        //remove the old job if no device uses the previous default schedule anymore, then register the new one
        if (deviceRepo.countBySchedule(currentDefaultSchedule) == 0)
            discoveryBackupService.removeSchedule(currentDefaultSchedule);
        discoveryBackupService.addSchedule(newDefaultSchedule);
    }

    /**
     * Follows the new default only when the group has a config and its trackDefaultSchedule is
     * true; the null check treats a missing flag as false instead of unboxing a null Boolean. The
     * importer is then restarted with the changed config and a MODIFY event published.
     */
    private void updateZabbixConfigOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule,
                                                           @NonNull Group group) {

        ZabbixConfig zabbixConfig = zabbixConfigRepo.findByGroup(group);
        if (zabbixConfig != null && zabbixConfig.getTrackDefaultSchedule() != null && zabbixConfig.getTrackDefaultSchedule()) {
            zabbixConfig.setSchedule(newDefaultSchedule);

            //restart the import service
            importZabbixService.stop();
            importZabbixService.setConfig(zabbixConfig);
            importZabbixService.start();

            eventPublisher.publishEvent(new EntitySetChangeEvent(ZabbixConfig.class, EntitySetOperation.MODIFY,
                    zabbixConfig));
        }
    }

    /**
     * Same tracking check and restart as the previous helper; a group without this config is
     * skipped silently.
     */
    private void updateNetXMSConfigOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule,
                                                           @NonNull Group group) {

        NetxmsConfig netxmsConfig = netxmsConfigRepo.findByGroup(group);
        if (netxmsConfig != null && netxmsConfig.getTrackDefaultSchedule() != null && netxmsConfig.getTrackDefaultSchedule()) {
            netxmsConfig.setSchedule(newDefaultSchedule);

            //restart the import service
            importNetxmsService.stop();
            importNetxmsService.setConfig(netxmsConfig);
            importNetxmsService.start();

            eventPublisher.publishEvent(new EntitySetChangeEvent(NetxmsConfig.class, EntitySetOperation.MODIFY,
                    netxmsConfig));
        }
    }

    /**
     * Same rule for this importer: an untracked or absent config keeps its schedule and its
     * importer is not restarted.
     */
    private void updatePowercodeConfigOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule,
                                                              @NonNull Group group) {

        PowercodeConfig powercodeConfig = powercodeConfigRepo.findByGroup(group);
        if (powercodeConfig != null && powercodeConfig.getTrackDefaultSchedule() != null && powercodeConfig.getTrackDefaultSchedule()) {
            powercodeConfig.setSchedule(newDefaultSchedule);

            //restart the import service
            importPowercodeService.stop();
            importPowercodeService.setConfig(powercodeConfig);
            importPowercodeService.start();

            eventPublisher.publishEvent(new EntitySetChangeEvent(PowercodeConfig.class, EntitySetOperation.MODIFY,
                    powercodeConfig));
        }
    }

    /**
     * Same rule for the last importer; each of the four helpers publishes its own MODIFY event.
     */
    private void updatePRTGConfigOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule,
                                                         @NonNull Group group) {
        PRTGConfig prtgConfig = prtgConfigRepo.findByGroup(group);
        if (prtgConfig != null && prtgConfig.getTrackDefaultSchedule() != null && prtgConfig.getTrackDefaultSchedule()) {
            prtgConfig.setSchedule(newDefaultSchedule);

            //restart the import service
            importPRTGService.stop();
            importPRTGService.setConfig(prtgConfig);
            importPRTGService.start();

            eventPublisher.publishEvent(new EntitySetChangeEvent(PRTGConfig.class, EntitySetOperation.MODIFY,
                    prtgConfig));
        }
    }

    /**
     * Unlike deletion, only the group's configs returned by findDefaultScheduleTrackingConfigs
     * move, and nothing happens when that set is empty, not even job changes. After saving and
     * notifying, the former default's job is removed only if findBySchedule finds no config left
     * on it, and the new default's job is added once.
     */
    private void updateNetworkScanConfigsOnDefaultScheduleChanged(@NonNull Schedule currentDefaultSchedule,
                                                                  @NonNull Schedule newDefaultSchedule,
                                                                  @NonNull Group group) {

        //get all configs tracking default schedule and update their schedule to the correct
        Set<NetworkScanConfig> configs = networkScanConfigRepo.findDefaultScheduleTrackingConfigs(group);

        if (!configs.isEmpty()) {
            //update
            configs.forEach(config -> config.setSchedule(newDefaultSchedule));

            //persist
            networkScanConfigRepo.save(configs);

            //notify
            eventPublisher.publishEvent(new EntitySetChangeEvent(NetworkScanConfig.class, EntitySetOperation.MODIFY,
                    configs));

            //remove old job if no config uses it anymore and add new job
            if (networkScanConfigRepo.findBySchedule(currentDefaultSchedule).isEmpty())
                internalNetworkScanService.removeSchedule(currentDefaultSchedule);
            internalNetworkScanService.addSchedule(newDefaultSchedule);
        }
    }

    /**
     * Mirrors the network scan helper for interaction configs, with the same empty-set short cut
     * and the same conditional removal of the former default's job.
     */
    private void updateInteractionConfigsOnDefaultScheduleChanged(@NonNull Schedule currentDefaultSchedule,
                                                                  @NonNull Schedule newDefaultSchedule,
                                                                  @NonNull Group group) {

        //get all configs tracking default schedule and update their schedule to the correct
        Set<InteractionConfig> configs = interactionConfigRepo.findDefaultScheduleTrackingConfigs(group);

        if (!configs.isEmpty()) {
            //update
            configs.forEach(config -> config.setSchedule(newDefaultSchedule));

            //persist
            interactionConfigRepo.save(configs);

            //notify
            eventPublisher.publishEvent(new EntitySetChangeEvent(InteractionConfig.class, EntitySetOperation.MODIFY,
                    configs));

            //remove old job if no config uses it anymore and add new job
            if (interactionConfigRepo.findBySchedule(currentDefaultSchedule).isEmpty())
                internalInteractionService.removeSchedule(currentDefaultSchedule);
            internalInteractionService.addSchedule(newDefaultSchedule);
        }
    }

    /**
     * Stops the backup cleanup before changing its schedule and retention, then starts it again
     * only when retention is enabled; a disabled retention leaves the cleanup stopped after the
     * change.
     */
    private void updateBackupRetentionOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule) {

        BackupsRetention retention = backupRetentionRepo.getRetention();
        deleteBackupService.stop();
        deleteBackupService.setSchedule(newDefaultSchedule);
        deleteBackupService.setRetention(retention);
        if (retention.isEnabled())
            deleteBackupService.start();
    }

    /**
     * Same stop, reconfigure, conditional start sequence for the history-job cleanup;
     * makeScheduleDefault runs it before the backup cleanup.
     */
    private void updateHistoryJobRetentionOnDefaultScheduleChange(@NonNull Schedule newDefaultSchedule) {

        HistoryJobsRetention retention = historyJobRetentionRepo.getRetention();
        deleteHistoryJobService.stop();
        deleteHistoryJobService.setSchedule(newDefaultSchedule);
        deleteHistoryJobService.setRetention(retention);
        if (retention.isEnabled())
            deleteHistoryJobService.start();
    }

    /**
     * True when any scheduled work exists: a managed device with a schedule, any of the four
     * import configs scheduled, or at least one scheduled network scan. The device count takes no
     * group argument, so it covers devices of every group. All five queries run before the results
     * are combined.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean scheduledTasksExist(@NonNull Group group) {

        boolean isZabbixImportScheduled = zabbixConfigRepo.isScheduled(group);
        boolean isNetxmsImportScheduled = netxmsConfigRepo.isScheduled(group);
        boolean isPowercodeImportScheduled = powercodeConfigRepo.isScheduled(group);
        boolean isPRTGImportScheduled = prtgConfigRepo.isScheduled(group);
        boolean areNetworkScansScheduled = networkScanConfigRepo.isAtLeastOneScheduled(group);
        long count = deviceRepo.countByScheduleNotNullAndManagedIsTrue();

        return count > 0
                || isZabbixImportScheduled
                || isNetxmsImportScheduled
                || isPowercodeImportScheduled
                || isPRTGImportScheduled
                || areNetworkScansScheduled;
    }

    @Override
    @Transactional(readOnly = true)
    public Set<Schedule> getSchedules(@NonNull Group group) {
        log.debug("Getting schedule");
        return scheduleRepo.findAllByGroup(group);
    }

    /**
     * Builds one task per import config that exists and has a schedule, labelled with fixed text
     * and the schedule's name, in a fixed order; absent or unscheduled configs are left out, so
     * the list may be empty.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledImportTasks(@NonNull Group group) {
        //get all the import configs
        ZabbixConfig zabbix = zabbixConfigRepo.findByGroup(group);
        NetxmsConfig netxms = netxmsConfigRepo.findByGroup(group);
        PowercodeConfig powercode = powercodeConfigRepo.findByGroup(group);
        PRTGConfig prtg = prtgConfigRepo.findByGroup(group);

        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        if (zabbix != null && zabbix.getSchedule() != null)
            scheduledTasks.add(new ScheduledTask("Devices import from Zabbix", zabbix.getSchedule().getName()));
        if (netxms != null && netxms.getSchedule() != null)
            scheduledTasks.add(new ScheduledTask("Devices import from NetXMS", netxms.getSchedule().getName()));
        if (powercode != null && powercode.getSchedule() != null)
            scheduledTasks.add(new ScheduledTask("Devices import from Powercode", powercode.getSchedule().getName()));
        if (prtg != null && prtg.getSchedule() != null)
            scheduledTasks.add(new ScheduledTask("Devices import from PRTG", prtg.getSchedule().getName()));

        return scheduledTasks;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledScanTasks(@NonNull Group group) {
        // Task name is the config name, plus " - " and the description when one is set. Example:
        // name "Core" with description "nightly" gives "Core - nightly"; with no description just
        // "Core". Unscheduled scans are skipped, and order follows the set's iteration.
        Set<NetworkScanConfig> networkScans = networkScanConfigRepo.findAllByGroup(group);

        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        networkScans.forEach(config -> {
            if (Objects.nonNull(config.getSchedule())) {
                StringBuilder taskNameBuilder = new StringBuilder();
                taskNameBuilder.append(config.getName());

                if (Objects.nonNull(config.getDescription())) {
                    taskNameBuilder.append(" - ");
                    taskNameBuilder.append(config.getDescription());
                }

                scheduledTasks.add(new ScheduledTask(taskNameBuilder.toString(), config.getSchedule().getName()));
            }
        });

        return scheduledTasks;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledPushTasks(@NonNull Group group) {
        // Same naming rule and skipping of unscheduled entries as the scan tasks, applied to
        // interaction configs.
        Set<InteractionConfig> interactionConfigs = interactionConfigRepo.findAllByGroup(group);

        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        interactionConfigs.forEach(config -> {
            if (Objects.nonNull(config.getSchedule())) {
                StringBuilder taskNameBuilder = new StringBuilder();
                taskNameBuilder.append(config.getName());

                if (Objects.nonNull(config.getDescription())) {
                    taskNameBuilder.append(" - ");
                    taskNameBuilder.append(config.getDescription());
                }

                scheduledTasks.add(new ScheduledTask(taskNameBuilder.toString(), config.getSchedule().getName()));
            }
        });

        return scheduledTasks;
    }


    /**
     * Each enabled retention becomes a task showing the name of the earliest-created group's
     * default schedule. Example: an enabled backup retention with KEEP_LAST_ENTITIES and value 10
     * yields "Backups clean up. Keeps last 10 backups."; any other policy with value 30 yields
     * "Backups clean up. Deletes backups older than 30 days."
     */
    @Override
    @Transactional(readOnly = true)
    public List<ScheduledTask> getScheduledRetentionCleanupJobs() {
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        List<ScheduledTask> scheduledTasks = new ArrayList<>();

        BackupsRetention backupRetention = backupRetentionRepo.getRetention();
        // Read even when neither retention is enabled; it is used only for the tasks' schedule
        // name.
        Schedule schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);

        if (backupRetention.isEnabled()) {
            String policy = (backupRetention.getPolicy() == RetentionPolicy.KEEP_LAST_ENTITIES ?
                    "Keeps last " + backupRetention.getRetentionValue() + " backups." :
                    "Deletes backups older than " + backupRetention.getRetentionValue() + " days."
            );
            String task = "Backups clean up. " + policy;
            scheduledTasks.add(new ScheduledTask(task, schedule.getName()));
        }

        HistoryJobsRetention historyJobsRetention = historyJobRetentionRepo.getRetention();
        if (historyJobsRetention.isEnabled()) {
            String policy = (historyJobsRetention.getPolicy() == RetentionPolicy.KEEP_LAST_ENTITIES ?
                    "Keeps last " + historyJobsRetention.getRetentionValue() + " history jobs." :
                    "Deletes history jobs older than " + historyJobsRetention.getRetentionValue() + " days."
            );
            String task = "History jobs clean up. " + policy;
            scheduledTasks.add(new ScheduledTask(task, schedule.getName()));
        }

        return scheduledTasks;
    }

    /**
     * Null or empty search text uses the unfiltered overload; any other text is first turned into
     * a search string by DbUtils.toSearchString before the paged query.
     */
    @Override
    public List<Schedule> pageAndSearchSchedules(@NonNull Group group,
                                                 String searchText,
                                                 @NonNull Pageable pageable) {
        if (searchText != null && !searchText.isEmpty())
            return scheduleRepo.pageAndSearchSchedules(group, DbUtils.toSearchString(searchText), pageable);
        else
            return scheduleRepo.pageAndSearchSchedules(group, pageable);
    }

    /**
     * Same search-text rule as pageAndSearchSchedules, so a count and a page request built from
     * the same text use the same filter.
     */
    @Override
    public int countAndSearchSchedules(@NonNull Group group,
                                       String searchText) {
        if (searchText != null && !searchText.isEmpty())
            return scheduleRepo.countAndSearchSchedules(group, DbUtils.toSearchString(searchText));
        else
            return scheduleRepo.countAndSearchSchedules(group);
    }

    /**
     * Plain lookup by id; the repository's result is passed through unchanged.
     */
    @Override
    @Transactional(readOnly = true)
    public Schedule getSchedule(@NonNull Long scheduleId) {
        return scheduleRepo.findById(scheduleId);
    }

    /**
     * Pages over all schedules with no group filter, unlike getSchedules(Group).
     */
    @Override
    @Transactional(readOnly = true)
    public Page<Schedule> getSchedules(@NonNull Pageable pageable) {
        return scheduleRepo.findAll(pageable);
    }

    /**
     * A ConversionException from the converter becomes a ServiceException with the same message
     * and the original as cause.
     */
    @Override
    public String cronExpressionAsPrettyString(@NonNull String cronExpresion) throws ServiceException {
        try {
            return ScheduleRepresentationConverter.getInstance().cronExpressionAsPrettyString(cronExpresion);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Turns a periodicity DTO into a cron expression through the same converter, with the same
     * exception wrapping.
     */
    @Override
    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity)
            throws ServiceException {
        try {
            return ScheduleRepresentationConverter.getInstance().schedulePeriodicityAsCronExpression(schedulePeriodicity);
        } catch (ConversionException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
