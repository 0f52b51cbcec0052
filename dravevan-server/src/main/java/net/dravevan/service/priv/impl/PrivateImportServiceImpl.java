/*
 * Runs device imports into a group and manages the stored scheduled-import configs for the Netxms,
 * Zabbix, Powercode and PRTG config types. Address-list and CSV imports run asynchronously and
 * share the importRunning flag, so at most one of those two runs at a time. Each one publishes a
 * started event, calls the import handler, then publishes a finished event. Config saves and
 * deletes pick a scheduler service and a repository from the config's runtime class. Stopping and
 * restarting the scheduler waits until the transaction commits, so a rolled-back change leaves the
 * current schedule running.
 */
package net.dravevan.service.priv.impl;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.database.repository.BaseGroupRepository;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.importer.AbstractImportService;
import net.dravevan.business.importer.ImportHandler;
import net.dravevan.business.importer.ImportNetxmsService;
import net.dravevan.business.importer.ImportPRTGService;
import net.dravevan.business.importer.ImportPowercodeService;
import net.dravevan.business.importer.ImportResult;
import net.dravevan.business.importer.ImportZabbixService;
import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.config.AddressImporterConfig;
import net.dravevan.business.importer.config.CsvImporterConfig;
import net.dravevan.business.importer.impl.AddressImporter;
import net.dravevan.business.importer.impl.CsvImporter;
import net.dravevan.business.importer.impl.NetxmsImporter;
import net.dravevan.business.importer.impl.ZabbixImporter;
import net.dravevan.business.importer.impl.powercode.PowercodeImporter;
import net.dravevan.business.importer.impl.prtg.PRTGImporter;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateImportService;
import net.dravevan.unsorted.event.ImportFinishedEvent;
import net.dravevan.unsorted.event.ImportStartedEvent;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Builder
public class PrivateImportServiceImpl implements PrivateImportService {

    private ApplicationEventPublisher eventPublisher;

    private ImportHandler importHandler;

    private ImportZabbixService zabbixService;
    private ZabbixConfigRepository zabbixConfigRepo;

    private ImportNetxmsService netxmsService;
    private NetxmsConfigRepository netxmsConfigRepo;

    private ImportPowercodeService powerCodeService;
    private PowercodeConfigRepository powerCodeRepo;

    private ImportPRTGService prtgService;
    private PRTGConfigRepository prtgConfigRepo;

    /**
     * Guard shared by the two async imports: compareAndSet from false to true claims it, and the
     * finally blocks reset it to false.
     */
    private final AtomicBoolean importRunning = new AtomicBoolean(Boolean.FALSE);

    @Override
    public boolean isImportRunning() {
        return importRunning.get();
    }

    @Override
    @Async
    public void importFromAddressListAsync(@NonNull String addressString, @NonNull Group group, @NonNull SystemAccount origin) {
        log.info("Importing from address list");
        log.debug(addressString);

        // If another address-list or CSV import holds the flag, this call returns at once with no
        // import and no events.
        if (!importRunning.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            log.info("Cannot run import from address list. Another import is currently running.");
            return;
        }

        // Stays null if importDevices throws, so listeners then get a finished event that carries
        // a null result.
        ImportResult importResult = null;
        try {
            eventPublisher.publishEvent(new ImportStartedEvent());

            importResult = importHandler.importDevices(new AddressImporter(new AddressImporterConfig(addressString)), group, origin);
        } finally {
            // Inside finally so the finished event and the flag reset happen even on failure;
            // without the reset, every later async import would be refused.
            eventPublisher.publishEvent(new ImportFinishedEvent(importResult));

            importRunning.set(Boolean.FALSE);
        }
    }

    @Override
    @Async
    public void importFromCsvFileAsync(@NonNull String fileString, boolean skipFirstLine, @NonNull Group group, @NonNull SystemAccount origin) {
        log.info("Importing from .csv file; skip first line = {}", skipFirstLine);
        log.debug(fileString);

        if (!importRunning.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            log.info("Cannot rung import from CSV file. Another import is currently running.");
            return;
        }

        ImportResult importResult = null;
        try {
            eventPublisher.publishEvent(new ImportStartedEvent());

            // skipFirstLine goes into the CSV config, so the importer decides whether the first
            // line is skipped.
            importResult = importHandler.importDevices(new CsvImporter(new CsvImporterConfig(fileString, skipFirstLine)), group, origin);
        } finally {
            eventPublisher.publishEvent(new ImportFinishedEvent(importResult));

            importRunning.set(Boolean.FALSE);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public ZabbixConfig getZabbixImportConfiguration(@NonNull Group group) {
        log.debug("Getting Zabbix config");
        // Zabbix and NetXMS configs are looked up per group.
        return zabbixConfigRepo.findByGroup(group);
    }

    @Override
    @Transactional(readOnly = true)
    public NetxmsConfig getNetXMSImportConfiguration(@NonNull Group group) {
        log.debug("Getting NetXMS config");
        return netxmsConfigRepo.findByGroup(group);
    }

    @Override
    @Transactional(readOnly = true)
    public PowercodeConfig getPowercodeConfig() {
        log.debug("Getting Powercode config");
        // Powercode and PRTG configs ignore the group and return the one with the earliest create
        // time.
        return powerCodeRepo.findFirstByOrderByCreateTimeAsc();
    }

    @Override
    @Transactional(readOnly = true)
    public PRTGConfig getPRTGImportConfiguration() {
        log.debug("Getting PRTG config");
        return this.prtgConfigRepo.findFirstByOrderByCreateTimeAsc();
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public <T extends AbstractScheduledNmsImporterConfig> void saveConfig(@NonNull T config, @NonNull Group group) throws ServiceException {
        log.info("Saving {} config", config.getClass().getSimpleName());

        // Both lookups use the runtime class, so an unsupported config type throws before anything
        // is written.
        AbstractImportService<T> service = getImporterService(config.getClass());
        BaseGroupRepository repo = getRepo(config.getClass());

        // The group is set on the config before the save, so the persisted row belongs to the
        // given group.
        config.setGroup(group);

        try {
            // A DataIntegrityViolationException here becomes a ServiceException, and rollbackFor
            // makes that roll back the transaction, so afterCommit is never registered.
            repo.save(config);
        } catch (DataIntegrityViolationException e) {
            log.warn("Schedule does not exists");
            throw new ServiceException("Schedule does not exists anymore. Possibly removed by another user");
        }

        // reschedule the importer only once the new config is committed
        TxSynchronization.afterCommit(() -> {
            // The running importer is always stopped. It only restarts when the saved config has a
            // schedule, so saving with a null schedule leaves imports stopped.
            service.stop();
            if (config.getSchedule() != null) {
                log.info("Scheduling new import {}", config.getSchedule().getName());
                service.setConfig(config);
                service.start();
            }
        });
    }

    @Override
    @Transactional
    public <T extends AbstractScheduledNmsImporterConfig> void deleteConfig(@NonNull Class<T> clazz, @NonNull Long id) {
        log.info("Deleting {} config", clazz.getSimpleName());

        // The repository is chosen by the class argument, since only an id is given.
        BaseGroupRepository<?> repo = getRepo(clazz);

        repo.delete(id);

        // The service lookup is inside the lambda, so it runs after commit; a rolled-back delete
        // leaves the scheduler running.
        TxSynchronization.afterCommit(() -> getImporterService(clazz).stop());
    }

    @Override
    @Transactional
    public ImportResult importDevicesNow(@NonNull AbstractScheduledNmsImporterConfig configuration, @NonNull Group group, @NonNull SystemAccount origin) {
        log.info("Importing devices using '{}' config into group '{}'.", configuration.getClass().getSimpleName(), group);

        Importer importer = getImporter(configuration);
        return importHandler.importDevices(importer, group, origin);
    }

    /**
     * Builds a fresh importer for one run; it is not handed to the scheduled services.
     */
    private Importer getImporter(@NonNull AbstractScheduledNmsImporterConfig config) {
        if (config == null) {
            throw new NullPointerException("config");
        }

        // instanceof also matches subclasses, and the first matching branch wins, so the order of
        // the checks matters if config types ever inherit from each other.
        if (config instanceof NetxmsConfig) {
            return new NetxmsImporter((NetxmsConfig) config);
        } else if (config instanceof ZabbixConfig) {
            return new ZabbixImporter((ZabbixConfig) config);
        } else if (config instanceof PowercodeConfig) {
            return new PowercodeImporter((PowercodeConfig) config);
        } else if (config instanceof PRTGConfig) {
            return new PRTGImporter((PRTGConfig) config);
        } else {
            throw new IllegalArgumentException("Unsupported import config " + config.getClass().getSimpleName());
        }
    }

    /**
     * Maps a config class to its scheduled import service through an unchecked cast; the raw Class
     * parameter lets saveConfig pass config.getClass() directly.
     */
    private <T extends AbstractScheduledNmsImporterConfig> AbstractImportService<T> getImporterService(@NonNull Class clazz) {
        // isAssignableFrom is true when clazz is NetxmsConfig or a supertype of it. For example,
        // ZabbixConfig.class fails this test and matches the next one.
        if (clazz.isAssignableFrom(NetxmsConfig.class)) {
            return (AbstractImportService<T>) netxmsService;
        } else if (clazz.isAssignableFrom(ZabbixConfig.class)) {
            return (AbstractImportService<T>) zabbixService;
        } else if (clazz.isAssignableFrom(PowercodeConfig.class)) {
            return (AbstractImportService<T>) powerCodeService;
        } else if (clazz.isAssignableFrom(PRTGConfig.class)) {
            return (AbstractImportService<T>) prtgService;
        } else {
            // Throws IllegalStateException, while getRepo throws IllegalArgumentException for the
            // same unknown type, so callers see different exceptions depending on which lookup
            // runs first.
            throw new IllegalStateException("Unknown importer config type!");
        }
    }

    /**
     * Uses the same class tests in the same order as getImporterService, so both lookups resolve
     * the same config type for a given class.
     */
    private <T extends AbstractScheduledNmsImporterConfig> BaseGroupRepository<?> getRepo(@NonNull Class<T> clazz) {
        if (clazz.isAssignableFrom(NetxmsConfig.class)) {
            return netxmsConfigRepo;
        } else if (clazz.isAssignableFrom(ZabbixConfig.class)) {
            return zabbixConfigRepo;
        } else if (clazz.isAssignableFrom(PowercodeConfig.class)) {
            return powerCodeRepo;
        } else if (clazz.isAssignableFrom(PRTGConfig.class)) {
            return prtgConfigRepo;
        } else {
            throw new IllegalArgumentException("Unknown ImporterConfig class");
        }
    }
}
