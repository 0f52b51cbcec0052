/*
 * Spring configuration that builds the DevicesSyncer bean from the injected application context
 * and discovery/backup service, plus three repositories fetched from RepositoryProvider.
 */
package net.dravevan.business.sync;

import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration of the devices' synchronization configuration.
 */
@Configuration
public class SyncerConfiguration {
    /**
     * These are kept only so that devicesSyncer() can pass them on.
     */
    private final ApplicationContext appContext;
    private final DiscoveryBackupService discoveryBackupService;
    private final RepositoryProvider repositoryProvider;

    /**
     * As a default singleton bean, Spring calls this once, so each repository lookup runs once and
     * every injection point shares the same syncer.
     */
    @Bean
    DevicesSyncer devicesSyncer() {
        return new DevicesSyncer(
                this.appContext,
                this.discoveryBackupService,
                repositoryProvider.lookup(DeviceRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(SystemSettingsRepository.class)
        );
    }

    /**
     * Spring supplies all three dependencies through this constructor before any bean method runs.
     */
    public SyncerConfiguration(final ApplicationContext appContext, final DiscoveryBackupService discoveryBackupService, final RepositoryProvider repositoryProvider) {
        this.appContext = appContext;
        this.discoveryBackupService = discoveryBackupService;
        this.repositoryProvider = repositoryProvider;
    }
}
