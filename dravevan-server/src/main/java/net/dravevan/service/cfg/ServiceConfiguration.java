/*
 * Root of the service-layer configuration. Importing the private, REST and Vaadin configurations
 * makes Spring register their beans along with the two deletion services defined here. Both
 * deletion services receive the application context and the scheduler, plus repositories fetched
 * one by one from the repository provider by class.
 */
package net.dravevan.service.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.service.DeleteBackupService;
import net.dravevan.service.DeleteHistoryJobService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration class for the Service layer
 */
@Configuration
@Import({PrivateServiceConfiguration.class, RestServiceConfiguration.class, VaadinServiceConfiguration.class})
@RequiredArgsConstructor
public class ServiceConfiguration {

    // Passed unchanged as the first constructor argument of both deletion services.
    private final ApplicationContext appContext;

    // Shared by both deletion services as their second constructor argument.
    private final Scheduler scheduler;

    // Source of every repository handed to the deletion services. Each call asks for a single
    // repository by its class.
    private final RepositoryProvider repoProvider;

    // Spring registers this bean under the method name deleteBackupService, and by default creates
    // it once as a singleton.
    @Bean
    DeleteBackupService deleteBackupService() {
        // Constructor arguments are positional, so the lookups must follow the DeleteBackupService
        // parameter order. Here group comes before schedule, followed by backup, device and backup
        // retention.
        return new DeleteBackupService(appContext, scheduler,
                repoProvider.lookup(GroupRepository.class),
                repoProvider.lookup(ScheduleRepository.class),
                repoProvider.lookup(BackupRepository.class),
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(BackupsRetentionRepository.class)
        );
    }

    // Registered under the method name deleteHistoryJobService. It takes seven repositories, one
    // more than the backup deletion service's six.
    @Bean
    DeleteHistoryJobService deleteHistoryJobService() {
        // Schedule precedes group here, the reverse of the backup service, because each
        // constructor has its own parameter order. The four history job repositories then come
        // before the retention repository.
        return new DeleteHistoryJobService(appContext, scheduler,
                repoProvider.lookup(ScheduleRepository.class),
                repoProvider.lookup(GroupRepository.class),
                repoProvider.lookup(DeviceHistoryJobRepository.class),
                repoProvider.lookup(ImportHistoryJobRepository.class),
                repoProvider.lookup(ConfigPushHistoryRepository.class),
                repoProvider.lookup(NetworkScanHistoryRepository.class),
                repoProvider.lookup(HistoryJobsRetentionRepository.class)
        );
    }

}
