package net.dravevan.core;

import net.dravevan.core.api.ApiConfiguration;
import net.dravevan.core.configuration.cli.CliBackupConfiguration;
import net.dravevan.core.configuration.cli.CliConnectorFactoryConfiguration;
import net.dravevan.core.configuration.cli.CliDiscoveryConfiguration;
import net.dravevan.core.configuration.cli.CliInteractionConfiguration;
import net.dravevan.core.configuration.cli.SshConfiguration;
import net.dravevan.core.configuration.cli.TelnetConfiguration;
import net.dravevan.core.configuration.security.SecurityConfiguration;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.springframework.boot.autoconfigure.integration.IntegrationAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.integration.util.CallerBlocksPolicy;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Supplies the four worker pools used by the imported configurations. Every pool reads its sizes
 * from DravevanCoreProperties when its bean is created.
 */
@Configuration
@EnableConfigurationProperties(DravevanCoreProperties.class)
@Import({
        IntegrationAutoConfiguration.class,
        ApiConfiguration.class,
        CliDiscoveryConfiguration.class,
        CliBackupConfiguration.class,
        CliConnectorFactoryConfiguration.class,
        CliInteractionConfiguration.class,
        SshConfiguration.class,
        TelnetConfiguration.class,
        SecurityConfiguration.class
})
public class DravevanCoreApplication {

    private final Environment environment;
    private final DravevanCoreProperties properties;

    @Bean
    public ConfigurableLogbackLoggingSystem loggingSystem() {
        return new ConfigurableLogbackLoggingSystem(ClassLoader.getSystemClassLoader(), environment);
    }

    @Bean
    public ThreadPoolTaskExecutor discoveryTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("discovery-");
        // Threads beyond the core size are started only once the queue is full. With a queue
        // capacity of 0, each task is handed straight to a thread.
        executor.setCorePoolSize(properties.getDiscoveryPoolCoreSize());
        // This must be at least 1 and not below the core size, otherwise initialize() throws
        // IllegalArgumentException at startup.
        executor.setMaxPoolSize(properties.getDiscoveryPoolMaxSize());
        executor.setQueueCapacity(properties.getDiscoveryPoolQueueCapacity());
        executor.setKeepAliveSeconds(properties.getDiscoveryPoolKeepAliveSeconds());
        // When every thread and queue slot is busy, the submitting thread blocks for up to
        // Integer.MAX_VALUE ms (about 24.8 days) and the task is not dropped.
        // RejectedExecutionException comes only after that wait, or once the pool is shut down.
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Integer.MAX_VALUE));
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        // Core threads also exit after the keep-alive, so an idle pool shrinks to zero threads.
        // This needs a keep-alive above 0, otherwise initialize() fails.
        executor.setAllowCoreThreadTimeOut(true);
        executor.initialize();
        return executor;
    }

    @Bean
    public ThreadPoolTaskExecutor backupTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("backup-");
        executor.setCorePoolSize(properties.getBackupPoolCoreSize());
        executor.setMaxPoolSize(properties.getBackupPoolMaxSize());
        executor.setQueueCapacity(properties.getBackupPoolQueueCapacity());
        executor.setKeepAliveSeconds(properties.getBackupPoolKeepAliveSeconds());
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Integer.MAX_VALUE));
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);
        executor.initialize();
        return executor;
    }

    @Bean
    public ThreadPoolTaskExecutor networkScanTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("scan-");
        executor.setCorePoolSize(properties.getScanPoolCoreSize());
        executor.setMaxPoolSize(properties.getScanPoolMaxSize());
        // Threads beyond the core size are started only once the queue is full.
        executor.setQueueCapacity(properties.getScanPoolQueueCapacity());
        executor.setKeepAliveSeconds(properties.getScanPoolKeepAliveSeconds());
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Integer.MAX_VALUE));
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);
        executor.initialize();
        return executor;
    }

    @Bean
    public ThreadPoolTaskExecutor interactTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("interact-");
        executor.setCorePoolSize(properties.getInteractPoolCoreSize());
        executor.setMaxPoolSize(properties.getInteractPoolMaxSize());
        executor.setQueueCapacity(properties.getInteractPoolQueueCapacity());
        executor.setKeepAliveSeconds(properties.getInteractPoolKeepAliveSeconds());
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Integer.MAX_VALUE));
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);
        executor.initialize();
        return executor;
    }

    public DravevanCoreApplication(Environment environment, DravevanCoreProperties properties) {
        this.environment = environment;
        this.properties = properties;
    }
}
