/*
 * Spring configuration that builds the file-related beans: property holders bound from the
 * application configuration, the scheduled properties observer and the device output file. Calls
 * between bean methods in a configuration class go through Spring's proxy, so
 * fileExternalProperties and propertiesObserver receive the shared bound instances rather than
 * fresh copies.
 */
package net.dravevan.business.file;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.SchedulerProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@EnableConfigurationProperties
public class FileConfiguration {

    private final Environment environment;
    private final ApplicationContext appContext;
    private final SchedulerProperties schedulerProperties;
    private final Scheduler scheduler;
    private final RepositoryProvider repositoryProvider;

    /**
     * Fields are filled from configuration keys under the dravevan.server.file prefix.
     */
    @ConfigurationProperties("dravevan.server.file")
    @Bean
    FileProperties fileProperties() {

        return new FileProperties();
    }

    @Bean
    FileSystemProperties fileExternalProperties() {

        return new FileSystemProperties(fileProperties());
    }

    @Bean
    PropertiesObserverService propertiesObserver() {

        // The group repository is looked up once here and later handed to the scheduled job
        // through the service's data map.
        PropertiesObserverService service = new PropertiesObserverService(this.appContext, this.scheduler, this.fileExternalProperties(), this.repositoryProvider.lookup(GroupRepository.class));
        // This must be set before the service starts, because doStart reads the period only when
        // it schedules the job.
        service.setPeriodicity(schedulerProperties.getPeriodPropertiesObserve());
        return service;
    }

    @Bean
    DeviceOutputFile deviceOutputFile() {

        // If the property is missing, getProperty yields null and the Lombok null check in the
        // constructor throws.
        return new DeviceOutputFile(environment.getProperty("logging.device-output-file"));
    }

    public FileConfiguration(Environment environment,
                             ApplicationContext appContext,
                             SchedulerProperties schedulerProperties,
                             Scheduler scheduler,
                             RepositoryProvider repositoryProvider) {

        this.environment = environment;
        this.appContext = appContext;
        this.schedulerProperties = schedulerProperties;
        this.scheduler = scheduler;
        this.repositoryProvider = repositoryProvider;
    }
}
