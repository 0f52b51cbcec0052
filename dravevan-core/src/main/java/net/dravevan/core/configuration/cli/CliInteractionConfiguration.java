/*
 * Registers a Spring bean for the CLI interaction service, built from the core properties and the
 * CLI connector factory.
 */
package net.dravevan.core.configuration.cli;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.CliConnectorFactory;
import net.dravevan.core.service.interact.CliInteractionService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CliInteractionConfiguration {

    /**
     * Spring fills both parameters with beans it finds in the application context.
     */
    @Bean
    public CliInteractionService cliInteractionService(DravevanCoreProperties coreProperties, CliConnectorFactory connectorFactory) {
        return new CliInteractionService(coreProperties, connectorFactory);
    }
}
