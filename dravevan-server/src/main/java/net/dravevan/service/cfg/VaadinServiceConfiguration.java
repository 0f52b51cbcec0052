/*
 * Defines the Vaadin-facing service beans. All but the dashboard are thin facades, each built from
 * one private service that its bean method looks up by class in the shared provider. Spring calls
 * each bean method to create a singleton, so each lookup runs once, when that bean is created,
 * rather than on every use. If the provider holds no instance of a requested class, the lookup
 * throws IllegalArgumentException and creation of that bean fails.
 */
package net.dravevan.service.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.metrics.Metrics;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateDeviceInteractionService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.priv.PrivateImportService;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.service.pub.vaadin.VaadinDeviceInteractionService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinWidgetMetadataService;
import net.dravevan.service.pub.vaadin.impl.VaadinBackupServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinCommentServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinCredentialServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinDashboardServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinDeviceInteractionServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinDeviceServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinHistoryServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinImportServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinNetworkScanServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinNotificationsServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinScheduleServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinSettingsServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinTagServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinUserManagementServiceImpl;
import net.dravevan.service.pub.vaadin.impl.VaadinWidgetMetadataServiceImpl;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for Vaadin related services
 */
@Configuration
@RequiredArgsConstructor
public class VaadinServiceConfiguration {
    /**
     * Package-private type, reachable here because it shares this package. It is injected through
     * the Lombok constructor together with metrics and dravevan.
     */
    private final PrivateServiceProvider serviceProvider;
    /**
     * Used only by the dashboard facade below.
     */
    private final Metrics metrics;
    /**
     * Used only by the dashboard facade below.
     */
    private final Dravevan dravevan;

    /**
     * This is the only facade here that wraps no private service. It is built straight from
     * metrics and dravevan, so it does not depend on serviceProvider.
     */
    @Bean
    VaadinDashboardService vaadinDashboardService() {
        return VaadinDashboardServiceImpl.builder()
                .metrics(metrics)
                .dravevan(dravevan)
                .build();
    }

    /**
     * The lookup matches by interface, so any provider entry implementing PrivateBackupService
     * qualifies. If several do, the first in the collection's iteration order wins.
     */
    @Bean
    VaadinBackupService vaadinBackupService() {
        return VaadinBackupServiceImpl.builder()
                .privateBackupService(serviceProvider.lookup(PrivateBackupService.class))
                .build();
    }

    /**
     * The provider casts the match to the requested class, so the builder receives a
     * PrivateCommentService with no cast needed here.
     */
    @Bean
    VaadinCommentService vaadinCommentService() {
        return VaadinCommentServiceImpl.builder()
                .privateCommentService(serviceProvider.lookup(PrivateCommentService.class))
                .build();
    }

    /**
     * Spring names this bean vaadinDeviceCredentialService after the method, not after its
     * VaadinCredentialService type. Anything resolving it by name must use that method name.
     */
    @Bean
    VaadinCredentialService vaadinDeviceCredentialService() {
        return VaadinCredentialServiceImpl.builder()
                .privateCredentialService(serviceProvider.lookup(PrivateCredentialService.class))
                .build();
    }

    /**
     * Same pattern: one private service looked up by class and passed to the builder. A missing
     * implementation stops this bean from being created.
     */
    @Bean
    VaadinDeviceInteractionService vaadinDeviceInteractionService() {
        return VaadinDeviceInteractionServiceImpl.builder()
                .privateDeviceInteractionService(serviceProvider.lookup(PrivateDeviceInteractionService.class))
                .build();
    }

    /**
     * PrivateDeviceService is also looked up by the REST configuration. This facade and the REST
     * service each receive whatever entry the provider's lookup returns for that class.
     */
    @Bean
    VaadinDeviceService vaadinDeviceService() {
        return VaadinDeviceServiceImpl.builder()
                .privateDeviceService(serviceProvider.lookup(PrivateDeviceService.class))
                .build();
    }

    /**
     * Each builder setter takes exactly one private service, so adding a dependency to a facade
     * means adding another lookup call here.
     */
    @Bean
    VaadinHistoryService vaadinHistoryService() {
        return VaadinHistoryServiceImpl.builder()
                .privateHistoryService(serviceProvider.lookup(PrivateHistoryService.class))
                .build();
    }

    /**
     * Wraps the private import service. The lookup happens once, at bean creation.
     */
    @Bean
    VaadinImportService vaadinImportService() {
        return VaadinImportServiceImpl.builder()
                .privateImportService(serviceProvider.lookup(PrivateImportService.class))
                .build();
    }

    /**
     * Wraps the private network scan service, found by class in the provider.
     */
    @Bean
    VaadinNetworkScanService vaadinNetworkScanService() {
        return VaadinNetworkScanServiceImpl.builder()
                .privateNetworkScanService(serviceProvider.lookup(PrivateNetworkScanService.class))
                .build();
    }

    /**
     * The facade type is plural, while the private service and its builder setter use the singular
     * name.
     */
    @Bean
    VaadinNotificationsService vaadinNotificationsService() {
        return VaadinNotificationsServiceImpl.builder()
                .privateNotificationService(serviceProvider.lookup(PrivateNotificationService.class))
                .build();
    }

    /**
     * PrivateScheduleService is also handed to the REST facade through its own lookup in the REST
     * configuration.
     */
    @Bean
    VaadinScheduleService vaadinScheduleService() {
        return VaadinScheduleServiceImpl.builder()
                .privateScheduleService(serviceProvider.lookup(PrivateScheduleService.class))
                .build();
    }

    /**
     * Wraps the private settings service, looked up by class.
     */
    @Bean
    VaadinSettingsService vaadinSettingsService() {
        return VaadinSettingsServiceImpl.builder()
                .privateSettingsService(serviceProvider.lookup(PrivateSettingsService.class))
                .build();
    }

    /**
     * Wraps the private tag service, looked up by class.
     */
    @Bean
    VaadinTagService vaadinTagService() {
        return VaadinTagServiceImpl.builder()
                .privateTagService(serviceProvider.lookup(PrivateTagService.class))
                .build();
    }

    /**
     * Wraps the private user management service, looked up by class.
     */
    @Bean
    VaadinUserManagementService vaadinUserManagementService() {
        return VaadinUserManagementServiceImpl.builder()
                .privateUserManagementService(serviceProvider.lookup(PrivateUserManagementService.class))
                .build();
    }

    /**
     * The bean is registered as presetService after the method name. Its builder setter, named
     * privateWidgetMetadataServiceImpl, receives whichever PrivateWidgetMetadataService
     * implementation the lookup finds.
     */
    @Bean
    VaadinWidgetMetadataService presetService() {
        return VaadinWidgetMetadataServiceImpl.builder()
                .privateWidgetMetadataServiceImpl(serviceProvider.lookup(PrivateWidgetMetadataService.class))
                .build();
    }
}
