/*
 * Wires the core subsystem together as Spring beans. One CoreClientImpl is built from the request
 * builder, two execution caches, the core API and wrapped handlers for discovery, backup, scan,
 * interaction and device output responses. The discovery/backup, network scan and interaction
 * services each get that client, the shared Scheduler and their repositories. Calls between @Bean
 * methods here go through the configuration proxy, so every call such as batchExecutionCache()
 * returns the same singleton and all consumers share one cache instance. The raw response
 * handlers, the output file and the request builder are also collected as event producers for one
 * AsyncEventPublisher.
 */
package net.dravevan.business.core;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Executor;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.builder.BatchRequestBuilder;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.event.AsyncEventPublisher;
import net.dravevan.business.core.event.EventProducer;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EnablePasswordRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.ScannedDeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.business.file.DeviceOutputFile;
import net.dravevan.business.scheduler.Scheduler;

import org.springframework.boot.autoconfigure.integration.IntegrationAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.data.api.InteractionResponse;
import software.pritanor.core_api.data.api.scan.ScanResult;

@Configuration
@EnableIntegration
@EnableConfigurationProperties({CoreProperties.class})
@Import({IntegrationAutoConfiguration.class})
@RequiredArgsConstructor
public class CoreConfiguration {

    // Set through the constructor that Lombok generates for the final fields, so the other beans
    // here can reach them as plain fields.
    private final ApplicationContext appContext;
    private final CoreProperties coreProperties;

    private final Scheduler scheduler;
    private final Core core;
    private final DeviceOutputFile deviceOutputFile;

    // Every repository below is fetched by its class from this provider rather than injected
    // directly.
    private final RepositoryProvider repoProvider;

    // Named explicitly so consumers can select this pool by qualifier instead of by type.
    @Bean("coreResponseHandlerExecutor")
    public Executor coreResponseHandlerExecutor() {
        var executor = new ThreadPoolTaskExecutor();

        // Core and max sizes are equal and the queue is effectively unbounded, so the pool never
        // grows past the configured size. With a size of 4, a fifth concurrent task waits in the
        // queue rather than starting a new thread.
        executor.setCorePoolSize(coreProperties.getResponseHandlerPoolSize());
        executor.setMaxPoolSize(coreProperties.getResponseHandlerPoolSize());

        executor.setQueueCapacity(Integer.MAX_VALUE);
        executor.setThreadNamePrefix("core-response-handler-");

        return executor;
    }

    @Bean
    DiscoveryBackupService discoveryBackupService() {
        // The three services below receive the same CoreClient singleton and the same Scheduler,
        // and each pairs its own config repository with the shared ScheduleRepository.
        return new DiscoveryBackupService(
                appContext,
                coreClient(),
                scheduler,
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(ScheduleRepository.class)
        );
    }

    @Bean
    InternalNetworkScanService internalNetworkScanService() {
        return new InternalNetworkScanService(
                appContext,
                coreClient(),
                scheduler,
                repoProvider.lookup(NetworkScanConfigRepository.class),
                repoProvider.lookup(ScheduleRepository.class)
        );
    }

    @Bean
    InternalInteractionService internalInteractionService() {
        return new InternalInteractionService(
                appContext,
                coreClient(),
                scheduler,
                repoProvider.lookup(InteractionConfigRepository.class),
                repoProvider.lookup(ScheduleRepository.class)
        );
    }

    @Bean
    public CoreClient coreClient() {
        // The client gets the synchronizing wrappers for discovery, backup and interaction rather
        // than the raw handlers, so every response it dispatches passes through those wrappers
        // first. Arguments are positional and must match the CoreClientImpl constructor order.
        return new CoreClientImpl(
                batchRequestBuilder(),
                batchExecutionCache(),
                core,
                transactionSynchronizationDiscoveryResponseHandler(),
                transactionSynchronizationBackupResponseHandler(),
                scanResponseHandler(),
                delegatingInteractionResponseResponseHandler(),
                deviceOutputResponseHandler(),
                repoProvider.lookup(ScannedDeviceRepository.class),
                repoProvider.lookup(InteractionOutputGroupRepository.class),
                repoProvider.lookup(InteractedDeviceRepository.class));
    }

    @Bean
    public ScanTargetsCalculator subnetCalculator() {
        return new ScanTargetsCalculator();
    }

    // The raw discovery handler. It is shared by the transaction wrapper, the scan handler and the
    // event publisher.
    @Bean
    ResponseHandler<DiscoveryResponse> discoveryResponseHandler() {
        // The delay falls back to 300 when dravevan.core.inter-connection-delay is absent. Note that
        // this key sits outside the dravevan.server.core prefix bound by CoreProperties.
        int interConnectionDelay = appContext
                .getEnvironment()
                .getProperty("dravevan.core.inter-connection-delay", Integer.class, 300);

        return new DiscoveryResponseHandler(
                interConnectionDelay,
                batchExecutionCache(),
                appContext,
                repoProvider.lookup(GroupRepository.class),
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(DeviceCredentialRepository.class),
                repoProvider.lookup(DeviceConnectionRepository.class),
                repoProvider.lookup(EnablePasswordRepository.class),
                repoProvider.lookup(PortRepository.class),
                repoProvider.lookup(DeviceHistoryJobRepository.class),
                repoProvider.lookup(ConnectorConfigRepository.class)
        );
    }

    // Wraps the discovery handler together with the batch cache. This is the instance that
    // coreClient() hands to the client.
    @Bean
    ResponseHandler<DiscoveryResponse> transactionSynchronizationDiscoveryResponseHandler() {
        return new TransactionSynchronizationResponseHandler<>(batchExecutionCache(), discoveryResponseHandler());
    }

    // Raw backup handler, writing through the batch cache. It is wrapped below and also registered
    // as an event producer.
    @Bean
    ResponseHandler<BackupResponse> backupResponseHandler() {
        return new BackupResponseHandler(
                batchExecutionCache(),
                appContext,
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(BackupRepository.class),
                repoProvider.lookup(DeviceHistoryJobRepository.class)
        );
    }

    // Same wrapping as for discovery, sharing the single batch cache instance.
    @Bean
    ResponseHandler<BackupResponse> transactionSynchronizationBackupResponseHandler() {
        return new TransactionSynchronizationResponseHandler<>(batchExecutionCache(), backupResponseHandler());
    }

    // The only response handler using the interaction cache rather than the batch cache.
    @Bean
    ResponseHandler<InteractionResponse> interactionResponseHandler() {
        return new InteractionResponseHandler(
                interactionExecutionCache(),
                repoProvider.lookup(GroupRepository.class),
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(InteractionConfigRepository.class),
                repoProvider.lookup(InteractionOutputGroupRepository.class),
                repoProvider.lookup(InteractedDeviceRepository.class));
    }

    // Puts the serializing wrapper in front of the interaction handler. The client receives this
    // wrapper, while the event publisher gets the unwrapped handler.
    @Bean
    ResponseHandler<InteractionResponse> delegatingInteractionResponseResponseHandler() {
        return new DelegatingInteractionResponseHandler(interactionResponseHandler());
    }

    @Bean
    ResponseHandler<ScanResult> scanResponseHandler() {
        // The cast relies on the discoveryResponseHandler bean being a DiscoveryResponseHandler
        // instance. Because the call returns the singleton, scan results feed the same discovery
        // handler that the client uses.
        return new ScanResponseHandler(
                appContext,
                batchExecutionCache(),
                repoProvider.lookup(NetworkScanConfigRepository.class),
                repoProvider.lookup(ScannedDeviceRepository.class),
                (DiscoveryResponseHandler) discoveryResponseHandler()
        );
    }

    @Bean
    ResponseHandler<DeviceOutput> deviceOutputResponseHandler() {
        return new DeviceOutputResponseHandler(deviceOutputFile);
    }

    // The builder sees both caches, so the entries it creates for batches and interactions land in
    // the same instances the response handlers read.
    @Bean
    BatchRequestBuilder batchRequestBuilder() {
        return new BatchRequestBuilder(
                batchExecutionCache(),
                interactionExecutionCache(),
                subnetCalculator(),
                appContext,
                repoProvider.lookup(GroupRepository.class),
                repoProvider.lookup(DeviceRepository.class),
                repoProvider.lookup(DeviceCredentialRepository.class),
                repoProvider.lookup(EnablePasswordRepository.class),
                repoProvider.lookup(InteractionOutputGroupRepository.class),
                repoProvider.lookup(InteractedDeviceRepository.class),
                repoProvider.lookup(SystemSettingsRepository.class),
                repoProvider.lookup(ConnectorConfigGroupRepository.class),
                repoProvider.lookup(ConnectorConfigRepository.class)
        );
    }

    // Has no pool size set, so ThreadPoolTaskScheduler keeps its default of a single thread, and
    // published events run one after another on it.
    @Bean
    ThreadPoolTaskScheduler asyncScheduler() {
        var scheduler = new ThreadPoolTaskScheduler();

        scheduler.setThreadNamePrefix("async-event-");

        return scheduler;
    }

    @Bean
    AsyncEventPublisher asyncEventPublisher() {
        // Six producers are registered. Each cast assumes the bean returned also implements
        // EventProducer; otherwise startup fails with a ClassCastException.
        Collection<EventProducer> eventProducers = new LinkedList<>();
        eventProducers.add((EventProducer) discoveryResponseHandler());
        eventProducers.add((EventProducer) backupResponseHandler());
        eventProducers.add((EventProducer) scanResponseHandler());
        eventProducers.add((EventProducer) interactionResponseHandler());
        eventProducers.add(deviceOutputFile);
        eventProducers.add(batchRequestBuilder());

        // The publisher runs on the single-thread scheduler above and receives the properties that
        // carry the publish period.
        return new AsyncEventPublisher(coreProperties, appContext, asyncScheduler(), eventProducers);
    }

    // Two separate caches: this one is shared by discovery, backup, scan, the transaction
    // wrappers, the client and the builder.
    @Bean
    ExecutionCache batchExecutionCache() {
        return new ExecutionCache();
    }

    // Used only by the interaction handler and the builder, keeping interaction entries apart from
    // the batch ones.
    @Bean
    ExecutionCache interactionExecutionCache() {
        return new ExecutionCache();
    }
}
