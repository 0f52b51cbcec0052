/*
 * Spring configuration that builds the Dravevan system facade and the product version check
 * service from injected properties, licensing client, database access, repository lookup and
 * scheduler. Lombok's all-args constructor lets Spring inject every final field through the
 * constructor. The version check service takes the facade bean itself, along with the check
 * periodicity read from the application properties.
 */
package net.dravevan.system;

import lombok.AllArgsConstructor;

import net.dravevan.DravevanProperties;
import net.dravevan.business.database.Database;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.version.SemVerVersionComparatorAdapter;
import net.dravevan.service.ProductVersionCheckService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class DravevanConfiguration {

    private final ApplicationContext appContext;
    private final DravevanProperties dravevanProperties;
    private final FileSystemProperties fileSystemProperties;
    private final LicensingClient licensingClient;
    /**
     * Used to look up the GroupRepository by class when the facade is built, rather than injecting
     * that repository directly.
     */
    private final RepositoryProvider repositoryProvider;

    private final Database database;

    /**
     * Needed only by the version check service.
     */
    private final Scheduler scheduler;

    @Bean
    Dravevan dravevan() {
        // appContext is passed as DravevanImpl's ApplicationEventPublisher, since ApplicationContext
        // extends that interface.
        return new DravevanImpl(appContext,
                dravevanProperties,
                fileSystemProperties,
                database,
                licensingClient,
                repositoryProvider.lookup(GroupRepository.class),
                new SemVerVersionComparatorAdapter());
    }

    /**
     * The check period comes from the application properties rather than being fixed in this
     * method.
     */
    @Bean
    ProductVersionCheckService productVersionCheckService() {
        // dravevan() returns the proxied singleton, so the version check service updates the same
        // instance that getNewerVersion() reads from.
        return new ProductVersionCheckService(
                appContext,
                scheduler,
                dravevan(),
                dravevanProperties.getVersionCheckPeriodicity());
    }
}
