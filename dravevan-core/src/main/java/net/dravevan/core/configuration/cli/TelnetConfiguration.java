/*
 * Exposes a Telnet connector bean constructed from the core properties, so Spring can inject it
 * wherever a TelnetConnector is needed.
 */
package net.dravevan.core.configuration.cli;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.service.cli.telnet.TelnetConnector;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TelnetConfiguration {

    @Bean
    TelnetConnector telnetConnectorService(DravevanCoreProperties properties) {
        return new TelnetConnector(properties);
    }
}
