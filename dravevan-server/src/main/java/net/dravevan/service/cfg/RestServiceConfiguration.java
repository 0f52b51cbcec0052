/*
 * Builds the one REST-facing service bean by combining three private services from the injected
 * provider with the shared state manager, token factory and API token repository.
 */
package net.dravevan.service.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.ApiTokenRepository;
import net.dravevan.business.token.TokenFactory;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.service.pub.rest.PublicRestServiceImpl;
import net.dravevan.system.state.StateManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for Rest layer services
 */
@Configuration
@RequiredArgsConstructor
public class RestServiceConfiguration {
    /**
     * Injected through the Lombok-generated constructor. Each lookup returns the first entry that
     * is an instance of the requested class. If no entry matches, it throws
     * IllegalArgumentException, so creating this bean fails.
     */
    private final PrivateServiceProvider serviceProvider;
    private final RepositoryProvider repoProvider;
    private final StateManager stateManager;
    private final TokenFactory tokenFactory;

    @Bean
    public PublicRestService publicRestService() {
        // Builder setters take named values, so their order here does not matter, unlike the
        // positional constructors in the service-layer configuration.
        return PublicRestServiceImpl.builder()
                .privateDeviceService(serviceProvider.lookup(PrivateDeviceService.class))
                .privateBackupService(serviceProvider.lookup(PrivateBackupService.class))
                .privateScheduleService(serviceProvider.lookup(PrivateScheduleService.class))
                .stateManager(stateManager)
                .tokenFactory(tokenFactory)
                .apiTokenRepo(repoProvider.lookup(ApiTokenRepository.class))
                .build();
    }
}
