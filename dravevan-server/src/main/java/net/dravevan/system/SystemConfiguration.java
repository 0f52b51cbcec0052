/*
 * Spring configuration that assembles the server's startup machinery: an ordered list of boot
 * steps, a setup wizard whose steps are linked into a small graph, a registry of the system and
 * group services, the state manager with one bean per system state, and the data patcher with its
 * backup patches. Bean methods call each other (serviceRegistry(), patcher(), boot(), wizard(),
 * stateManager()), and because the class is a @Configuration these calls return the container's
 * single bean, so boot, wizard and states share one registry and one state manager. Boot and
 * wizard are both initialized with init() before Spring receives them.
 */
package net.dravevan.system;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AllArgsConstructor;

import net.dravevan.DravevanProperties;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.metrics.Metrics;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.patch.BackupsDuplicityPatch;
import net.dravevan.system.bootstrap.boot.patch.BackupsLineEndingsPatch;
import net.dravevan.system.bootstrap.boot.patch.BackupsTrailingWhitespacePatch;
import net.dravevan.system.bootstrap.boot.patch.DataPatch;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibility;
import net.dravevan.system.bootstrap.boot.step.DatabaseConfigValidation;
import net.dravevan.system.bootstrap.boot.step.DatabaseConnectionCheck;
import net.dravevan.system.bootstrap.boot.step.DatabaseDataValidation;
import net.dravevan.system.bootstrap.boot.step.DatabaseUpdate;
import net.dravevan.system.bootstrap.boot.step.EncryptionKeyValidation;
import net.dravevan.system.bootstrap.boot.step.InternalInitialization;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibility;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.CheckingDatabaseData;
import net.dravevan.system.bootstrap.wizard.step.PopulatingDefaultData;
import net.dravevan.system.bootstrap.wizard.step.SavingDatabaseConfig;
import net.dravevan.system.bootstrap.wizard.step.SavingLicenseKey;
import net.dravevan.system.bootstrap.wizard.step.SettingEncryptionKey;
import net.dravevan.system.bootstrap.wizard.step.ValidatingExistingData;
import net.dravevan.system.bootstrap.wizard.step.ValidatingLicenseKey;
import net.dravevan.system.service.GroupService;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.service.SystemService;
import net.dravevan.system.state.ConfirmationState;
import net.dravevan.system.state.ErrorState;
import net.dravevan.system.state.NormalState;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.BootState;
import net.dravevan.system.state.states.DatabaseErrorState;
import net.dravevan.system.state.states.LicenseKeyConfirmationState;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.system.state.states.WizardState;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@AllArgsConstructor
public class SystemConfiguration {

    private final ApplicationContext appContext;
    /**
     * Used only by the state manager.
     */
    private final ThreadPoolTaskScheduler taskScheduler;
    private final DravevanProperties dravevanProperties;
    private final FileSystemProperties fileSystemProperties;
    private final LicensingClient licensingClient;
    private final Metrics metrics;
    private final Scheduler scheduler;
    private final RepositoryProvider repositoryProvider;

    /**
     * Spring fills these with every bean of the matching type; the service registry receives them
     * as given.
     */
    private final Collection<SystemService> systemServices;
    private final Collection<GroupService> groupServices;

    private final Database database;

    @Bean
    Boot boot() {
        // Steps go in as they are added: workdir and logging checks first, then database config
        // validation, connection check, database update, encryption key and data checks, then
        // internal initialization, with license validation last.
        Boot boot = new Boot(appContext);

        /* pre-boot: workdir availability & structure */
        boot.addStep(new ConfigFileAccessibility(fileSystemProperties));
        boot.addStep(new LoggingPathAccessibility(appContext));
        boot.addStep(new DatabaseConfigValidation(fileSystemProperties));
        boot.addStep(new DatabaseConnectionCheck(database));
        boot.addStep(new DatabaseUpdate(database));
        boot.addStep(new EncryptionKeyValidation(database, repositoryProvider.lookup(GroupRepository.class)));
        boot.addStep(new DatabaseDataValidation(database));
        // Takes the shared service registry and data patcher beans together with the device,
        // settings and history job repositories.
        boot.addStep(new InternalInitialization(
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(SystemSettingsRepository.class),
                serviceRegistry(),
                patcher(),
                repositoryProvider.lookup(DeviceHistoryJobRepository.class),
                repositoryProvider.lookup(ImportHistoryJobRepository.class),
                repositoryProvider.lookup(NetworkScanHistoryRepository.class),
                repositoryProvider.lookup(ConfigPushHistoryRepository.class),
                repositoryProvider.lookup(HistoryJobsRetentionRepository.class)
        ));

        boot.addStep(new LicenseKeyValidation(appContext, fileSystemProperties, licensingClient, repositoryProvider.lookup(GroupRepository.class)));

        // init runs only after every step has been added, so the boot bean reaches Spring fully
        // set up.
        boot.init();
        return boot;
    }

    @Lazy
    @Bean
    WizardDataStorage wizardDataStorage(){
        return new WizardDataStorage();
    }

    /**
     * Lazy, like its data storage, so it is created on first request; wizardState() below makes
     * that request when the state bean is built.
     */
    @Lazy
    @Bean
    Wizard wizard() {
        Wizard wizard = new Wizard(appContext, wizardDataStorage());

        ValidatingLicenseKey validatingLicenseKey = new ValidatingLicenseKey(licensingClient);
        SavingLicenseKey savingLicenseKey = new SavingLicenseKey(fileSystemProperties);

        // Fully qualified because boot steps with the same simple names are imported above; these
        // are the wizard versions.
        net.dravevan.system.bootstrap.wizard.step.DatabaseConnectionCheck databaseConnectionCheck =
                new net.dravevan.system.bootstrap.wizard.step.DatabaseConnectionCheck(database);
        net.dravevan.system.bootstrap.wizard.step.DatabaseUpdate databaseUpdate =
                new net.dravevan.system.bootstrap.wizard.step.DatabaseUpdate(database);
        SavingDatabaseConfig savingDatabaseConfig = new SavingDatabaseConfig(fileSystemProperties);

        SettingEncryptionKey settingEncryptionKey = new SettingEncryptionKey();

        CheckingDatabaseData checkingDatabaseData = new CheckingDatabaseData();
        PopulatingDefaultData populatingDefaultData = new PopulatingDefaultData(database);
        ValidatingExistingData validatingExistingData = new ValidatingExistingData(database);

        net.dravevan.system.bootstrap.wizard.step.InternalInitialization internalInitialization =
                new net.dravevan.system.bootstrap.wizard.step.InternalInitialization(
                        serviceRegistry(),
                        repositoryProvider.lookup(SystemSettingsRepository.class));

        // Main chain: validate the license, save it, check and update the database, save the
        // database config, set the encryption key, then inspect the data; the database config is
        // saved only after the connection check and update steps in this chain.
        validatingLicenseKey.addNext(savingLicenseKey);
        savingLicenseKey.addNext(databaseConnectionCheck);
        databaseConnectionCheck.addNext(databaseUpdate);
        databaseUpdate.addNext(savingDatabaseConfig);
        savingDatabaseConfig.addNext(settingEncryptionKey);
        settingEncryptionKey.addNext(checkingDatabaseData);

        // The lambda defers the group count to whenever the condition is checked rather than to
        // bean build time; with no groups the count is 0 and the branch to default data applies,
        // while with 3 groups it does not.
        checkingDatabaseData.addNext(populatingDefaultData, () -> repositoryProvider.lookup(GroupRepository.class).count() == 0);
        // This second successor carries no condition.
        checkingDatabaseData.addNext(validatingExistingData);

        // Both branches lead to the same internal initialization step, which has no successor and
        // so ends the graph.
        populatingDefaultData.addNext(internalInitialization);
        validatingExistingData.addNext(internalInitialization);

        // The head of the addNext chain is the entry point.
        wizard.setInitialStep(validatingLicenseKey);

        // Each of the ten steps in the graph is registered once; the registration order differs
        // from the addNext chain, which is what links each step to its successor.
        wizard.addWizardStep(validatingLicenseKey);
        wizard.addWizardStep(databaseConnectionCheck);
        wizard.addWizardStep(databaseUpdate);
        wizard.addWizardStep(savingLicenseKey);
        wizard.addWizardStep(savingDatabaseConfig);
        wizard.addWizardStep(settingEncryptionKey);
        wizard.addWizardStep(checkingDatabaseData);
        wizard.addWizardStep(populatingDefaultData);
        wizard.addWizardStep(validatingExistingData);
        wizard.addWizardStep(internalInitialization);

        wizard.init();
        return wizard;
    }

    @Bean
    ServiceRegistry serviceRegistry() {
        // One registry holds both kinds of service, and as a bean it is the same instance handed
        // to both initialization steps and the state manager.
        ServiceRegistry serviceRegistry = new ServiceRegistry();

        serviceRegistry.registerSystemServices(systemServices);
        serviceRegistry.registerGroupServices(groupServices);

        return serviceRegistry;
    }

    /* System states registration */

    @Bean
    public StateManager stateManager() {
        // The state manager gets the shared service registry and the injected task scheduler.
        return new StateManager(appContext, serviceRegistry(), taskScheduler);
    }

    /**
     * Each state bean is declared by its category type (normal, confirmation or error) and built
     * around the one shared state manager.
     */
    @Bean
    NormalState okState() {
        // Only the OK state also needs metrics and the system settings repository.
        return new OkState(stateManager(), metrics, repositoryProvider.lookup(SystemSettingsRepository.class));
    }

    @Bean
    NormalState wizardState() {
        // Wraps the wizard bean, so the setup wizard is obtained when this state bean is created.
        return new WizardState(stateManager(), wizard());
    }

    @Bean
    NormalState bootState() {
        // Wraps the boot bean, so every boot step above exists before this state does.
        return new BootState(stateManager(), boot());
    }

    @Bean
    ConfirmationState licenseConfirmationState() {
        return new LicenseKeyConfirmationState(stateManager());
    }

    @Bean
    ErrorState licenseErrorState() {
        return new LicenseKeyErrorState(stateManager());
    }

    @Bean
    ErrorState licensingOfflineState() {
        return new LicensingOfflineState(stateManager());
    }

    @Bean
    ErrorState databaseErrorState() {
        return new DatabaseErrorState(stateManager());
    }


    @Bean
    DataPatcher patcher() {
        // LinkedHashSet keeps insertion order, so patches stay in the order added below: line
        // endings, duplicity, trailing whitespace; a patch equal to one already present would be
        // dropped.
        Set<DataPatch> patches = new LinkedHashSet<>(); // patches order is important
        // Each patch receives the same three repositories, for patch usage, devices and backups.
        patches.add(new BackupsLineEndingsPatch(
                repositoryProvider.lookup(PatchesUsageRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(BackupRepository.class)));
        patches.add(new BackupsDuplicityPatch(
                repositoryProvider.lookup(PatchesUsageRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(BackupRepository.class)));
        patches.add(new BackupsTrailingWhitespacePatch(
                repositoryProvider.lookup(PatchesUsageRepository.class),
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(BackupRepository.class)));

        // The patcher also gets the group repository alongside the ordered patch set.
        return new DataPatcher(repositoryProvider.lookup(GroupRepository.class), patches);
    }
}
