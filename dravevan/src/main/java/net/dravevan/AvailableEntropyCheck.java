/*
 * Warns at startup when the kernel reports low available entropy, since seed generation can then
 * stall. The listener reacts to the prepared-context event and runs the check only for jar
 * deployments on unix hosts. It reads the proc file, parses one integer and compares it to a
 * threshold; any read or parse failure only logs a warning and returns, so startup is never
 * stopped.
 */
package net.dravevan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationListener;

public class AvailableEntropyCheck implements ApplicationListener<ApplicationPreparedEvent> {

    private static final Logger log = LoggerFactory.getLogger(AvailableEntropyCheck.class);

    @Override
    public void onApplicationEvent(ApplicationPreparedEvent event) {

        // Both profiles come from spring.profiles.active, set before startup, so a war deployment
        // or a Windows host skips the check.
        if (event.getApplicationContext().getEnvironment().acceptsProfiles("jar") &&
                event.getApplicationContext().getEnvironment().acceptsProfiles("unix")) {
            check();
        }
    }

    private void check() {

        log.debug("Checking system entropy");

        final List<String> strings;

        try {
            strings = Files.readAllLines(Paths.get("/proc/sys/kernel/random/entropy_avail"));
        } catch (IOException e) {
            log.warn("Failed to load entropy file, cause: {}", e.getMessage());
            return;
        }

        // An empty file or one with several lines is treated as malformed.
        if(strings.size() != 1) {
            log.warn("Malformed entropy file format");
            return;
        }

        String entropyString = strings.get(0);

        Integer entropyValue;

        try {
            entropyValue = Integer.valueOf(entropyString);
        } catch (NumberFormatException e) {
            log.warn("Failed to convert entropy string to integer, found: {}", entropyString);
            return;
        }

        // For example, 64 triggers both warnings, while 100 or more logs nothing beyond the debug
        // line.
        if(entropyValue < 100){
            // not enough entropy - warn
            log.warn("Not enough entropy in the system to generate security seeds");
            log.warn("Dravevan startup can take a long time due to low entropy");
        }
    }
}
