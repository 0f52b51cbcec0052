/*
 * Spring configuration that builds the import handler and the four per-source import services from
 * collaborators injected through the constructor. Repositories are fetched from RepositoryProvider
 * by type as each bean is created. Because the class is a @Configuration, Spring routes the
 * repeated importHandler() calls through its proxy, so all four services share the one delegate
 * bean, which in turn wraps the importHandlerImpl bean.
 */
package net.dravevan.business.importer;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.unsorted.AddressValidator;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImporterConfiguration {

    /**
     * The application context is passed on to both the handler implementation and every service.
     */
    private final ApplicationContext appContext;
    private final Scheduler scheduler;
    private final LicenseOperationLock lock;
    private final LicensingClient licensingClient;
    private final DevicesSyncer devicesSyncer;
    private final RepositoryProvider repositoryProvider;

    @Bean
    ImportHandler importHandler() {
        return new ImportHandlerDelegate(lock, importHandlerImpl());
    }

    @Bean
    ImportHandler importHandlerImpl() {
        return new ImportHandlerImpl(appContext, licensingClient, repositoryProvider.lookup(ImportHistoryJobRepository.class),
                repositoryProvider.lookup(SystemSettingsRepository.class), devicesSyncer, new AddressValidator());
    }

    @Bean
    ImportZabbixService zabbixService() {
        return new ImportZabbixService(appContext,
                scheduler,
                repositoryProvider.lookup(ZabbixConfigRepository.class),
                repositoryProvider.lookup(GroupRepository.class),
                importHandler());
    }

    @Bean
    ImportNetxmsService netxmsService() {
        return new ImportNetxmsService(appContext, scheduler, repositoryProvider.lookup(NetxmsConfigRepository.class),
                repositoryProvider.lookup(GroupRepository.class), importHandler());
    }

    @Bean
    ImportPowercodeService powerCodeService() {
        return new ImportPowercodeService(appContext, scheduler, repositoryProvider.lookup(PowercodeConfigRepository.class),
                repositoryProvider.lookup(GroupRepository.class), importHandler());
    }

    @Bean
    ImportPRTGService prtgService() {
        return new ImportPRTGService(appContext, scheduler, repositoryProvider.lookup(PRTGConfigRepository.class),
                repositoryProvider.lookup(GroupRepository.class), importHandler());
    }

    /**
     * Constructor injection; all six collaborators are held for the bean methods above.
     */
    public ImporterConfiguration(ApplicationContext appContext,
                                 Scheduler scheduler,
                                 LicenseOperationLock lock,
                                 LicensingClient licensingClient,
                                 DevicesSyncer devicesSyncer, RepositoryProvider repositoryProvider) {
        this.appContext = appContext;
        this.scheduler = scheduler;
        this.lock = lock;
        this.licensingClient = licensingClient;
        this.devicesSyncer = devicesSyncer;
        this.repositoryProvider = repositoryProvider;
    }
}
