/*
 * Exposes a single CliConnectorFactory bean built from the injected DravevanCoreProperties, so
 * other components obtain the factory from the Spring context.
 */
package net.dravevan.core.configuration.cli;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.CliConnectorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CliConnectorFactoryConfiguration {

    @Bean
    public CliConnectorFactory cliConnectorFactory(DravevanCoreProperties coreProperties) {
        return new CliConnectorFactory(coreProperties);
    }

}
