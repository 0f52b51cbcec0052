/*
 * Assembles the single Core bean from injected task executors, discovery and backup services, CLI
 * connectors, core properties and the logging system. The discovery and backup service lists are
 * turned into maps keyed by connector type, so Core can pick a service from a job's type. The
 * scanner factory, scan-request converter and job tracker factory are declared as beans and also
 * called from core(); in a @Configuration class Spring routes those calls to the shared bean
 * instances rather than building new ones.
 */
package net.dravevan.core.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.api.handler.scan.AddressScannerFactory;
import net.dravevan.core.api.handler.scan.NetworkScanRequestToAddressScanRequestConverter;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;
import net.dravevan.core.service.discovery.DiscoveryService;
import net.dravevan.core.service.interact.CliInteractionService;
import net.dravevan.core.util.metrics.JobDurationMetrics;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.data.api.scan.ConnectorProperties;
import software.pritanor.core_api.data.api.scan.PropertiesSource;
import software.pritanor.core_api.shared.ConnectorType;

@Configuration
public class ApiConfiguration {

    private final DravevanCoreProperties coreProperties;
    private final ThreadPoolTaskExecutor discoveryTaskExecutor;
    private final List<DiscoveryService> discoveryServiceBeans;
    private final ThreadPoolTaskExecutor backupTaskExecutor;
    private final List<BackupService> backupServiceBeans;
    private final ThreadPoolTaskExecutor networkScanTaskExecutor;
    private final ThreadPoolTaskExecutor interactTaskExecutor;
    private final CliInteractionService interactionService;
    private final TelnetConnector telnetConnector;
    private final SshConnector sshConnector;
    private final ConfigurableLogbackLoggingSystem loggingSystem;


    @Bean
    public Core core(){
        // index the service beans by their connector type
        Map<ConnectorType, DiscoveryService> discoveryServiceMap = new HashMap<>(discoveryServiceBeans.size());
        // Keys come from each service's getType(); if two services report the same type, the later
        // one in list order replaces the earlier, so only one discovery service per connector type
        // is reachable.
        discoveryServiceBeans.forEach(dsb -> discoveryServiceMap.put(dsb.getType(), dsb));

        Map<ConnectorType, BackupService> backupServiceMap = new HashMap<>(backupServiceBeans.size());
        // Same indexing for backup services, with the same last-one-wins rule for duplicate
        // connector types.
        backupServiceBeans.forEach(bsb -> backupServiceMap.put(bsb.getType(), bsb));

        // Each new JobDurationMetrics() creates a separate instance, so discovery and backup
        // durations are recorded in different metric objects.
        return CoreImpl.builder()
                .discoveryTaskExecutor(discoveryTaskExecutor)
                .discoveryServices(discoveryServiceMap).discoveryMetrics(new JobDurationMetrics())
                .backupTaskExecutor(backupTaskExecutor)
                .backupServices(backupServiceMap)
                .backupMetrics(new JobDurationMetrics())
                .networkScanTaskExecutor(networkScanTaskExecutor)
                .addressScannerFactory(addressScannerFactory())
                .networkScanRequestConverter(networkScanRequestConverter())
                .interactTaskExecutor(interactTaskExecutor)
                .interactionService(interactionService)
                .jobTrackerFactory(jobTrackerFactory())
                .coreProperties(coreProperties)
                .loggingSystem(loggingSystem)
                .build();
    }

    @Bean
    NetworkScanRequestToAddressScanRequestConverter networkScanRequestConverter() {

        // Ping and connect timeouts are copied from core properties and marked as coming from the
        // application, giving the converter application-level connector settings for scan
        // requests.
        ConnectorProperties appProperties = ConnectorProperties.builder()
                .pingTimeout(coreProperties.getPingTimeout())
                .connectTimeout(coreProperties.getConnectTimeout())
                .propertiesSource(PropertiesSource.APPLICATION)
                .build();

        return NetworkScanRequestToAddressScanRequestConverter.builder()
                .appConnectorProperties(appProperties)
                .build();
    }

    @Bean
    AddressScannerFactory addressScannerFactory() {
        // The factory receives both the SSH and Telnet connectors together with core properties,
        // so scanners it builds can use either protocol.
        return AddressScannerFactory.builder()
                .sshConnector(sshConnector)
                .telnetConnector(telnetConnector)
                .coreProperties(coreProperties)
                .build();
    }

    @Bean
    JobTrackerFactory jobTrackerFactory() {
        return new JobTrackerFactory();
    }

    /**
     * Spring fills the List parameters with every bean of that type. The four
     * ThreadPoolTaskExecutor parameters share one type, so which executor ends up in which field
     * depends on how the container resolves each parameter, not on argument position.
     */
    public ApiConfiguration(DravevanCoreProperties coreProperties, ThreadPoolTaskExecutor discoveryTaskExecutor, List<DiscoveryService> discoveryServiceBeans, ThreadPoolTaskExecutor backupTaskExecutor, List<BackupService> backupServiceBeans, ThreadPoolTaskExecutor networkScanTaskExecutor, ThreadPoolTaskExecutor interactTaskExecutor, CliInteractionService interactionService, TelnetConnector telnetConnector, SshConnector sshConnector, ConfigurableLogbackLoggingSystem loggingSystem) {
        this.coreProperties = coreProperties;
        this.discoveryTaskExecutor = discoveryTaskExecutor;
        this.discoveryServiceBeans = discoveryServiceBeans;
        this.backupTaskExecutor = backupTaskExecutor;
        this.backupServiceBeans = backupServiceBeans;
        this.networkScanTaskExecutor = networkScanTaskExecutor;
        this.interactTaskExecutor = interactTaskExecutor;
        this.interactionService = interactionService;
        this.telnetConnector = telnetConnector;
        this.sshConnector = sshConnector;
        this.loggingSystem = loggingSystem;
    }
}
