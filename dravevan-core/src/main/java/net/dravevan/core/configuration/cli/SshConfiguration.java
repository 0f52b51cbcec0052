/*
 * Sets up the JSch SSH library at startup and exposes an SSH connector bean built from the core
 * properties. Once Spring has constructed this class, the post-construct hook runs. It routes
 * JSch's internal logging through SLF4J and sets JSch's StrictHostKeyChecking option to "no". The
 * nested adapter maps JSch's integer levels 0 to 4 onto the SLF4J levels trace through error.
 */
package net.dravevan.core.configuration.cli;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;

import javax.annotation.PostConstruct;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.configuration.security.SecurityConfiguration;
import net.dravevan.core.service.cli.ssh.SshConnector;

import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SshConfiguration {

    private final SecurityConfiguration securityConfiguration;

    @PostConstruct
    void configureSsh() {
        // JSch's logger and config are static, so both calls affect all JSch use in the JVM, not
        // just this bean.
        JSch.setLogger(new JSchLogger());
        JSch.setConfig("StrictHostKeyChecking", "no");
    }

    @Bean
    SshConnector sshConnectorService(DravevanCoreProperties properties) {
        return new SshConnector(properties);
    }

    public SshConfiguration(SecurityConfiguration securityConfiguration) {
        this.securityConfiguration = securityConfiguration;
    }

    private class JSchLogger implements com.jcraft.jsch.Logger {
        /**
         * The SLF4J category is the JSch Logger interface's class name, so logging configuration
         * controls it under that name.
         */
        private final org.slf4j.Logger log = LoggerFactory.getLogger(Logger.class.getName());

        @Override
        public boolean isEnabled(int level) {
            // Level 0 maps to trace and 4 to error. For example, JSch level 2 asks whether info is
            // enabled.
            switch (level) {
                case 0:
                    return log.isTraceEnabled();
                case 1:
                    return log.isDebugEnabled();
                case 2:
                    return log.isInfoEnabled();
                case 3:
                    return log.isWarnEnabled();
                case 4:
                    return log.isErrorEnabled();
                default:
                    // Any level outside 0 to 4 throws here, and in log() below, rather than being
                    // ignored.
                    throw new RuntimeException("Invalid log level");
            }
        }

        @Override
        public void log(int level, String message) {
            switch (level) {
                case 0:
                    log.trace(message);
                    break;
                case 1:
                    log.debug(message);
                    break;
                case 2:
                    log.info(message);
                    break;
                case 3:
                    log.warn(message);
                    break;
                case 4:
                    log.error(message);
                    break;
                default:
                    throw new RuntimeException("Invalid log level");
            }
        }
    }
}
