package net.dravevan.core.configuration.security;

import org.springframework.context.annotation.Configuration;

/**
 * Security settings of the core. SshConfiguration takes it as a dependency, so it is initialised
 * before JSch is configured. It defines no beans of its own.
 */
@Configuration
public class SecurityConfiguration {
}
