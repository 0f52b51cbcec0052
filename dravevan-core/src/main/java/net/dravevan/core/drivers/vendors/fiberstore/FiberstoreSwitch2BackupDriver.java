/*
 * Reuses the shared Fiberstore backup flow, substituting only its own logger and the switch 2
 * specification.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitchBackupDriver
 */
public final class FiberstoreSwitch2BackupDriver extends FiberstoreSwitchBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitch2BackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        // Determines the prompts, modes and paging rules the inherited backup flow applies.
        return FiberstoreSwitch2Specification.getInstance();
    }
}
