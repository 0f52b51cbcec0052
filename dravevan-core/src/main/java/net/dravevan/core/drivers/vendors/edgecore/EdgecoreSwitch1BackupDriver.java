/*
 * Supplies EdgecoreSwitchBackupDriver with this class's logger and the
 * EdgecoreSwitch1Specification instance, which carries the Edgecore prompts and pagination rules.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public final class EdgecoreSwitch1BackupDriver extends EdgecoreSwitchBackupDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return EdgecoreSwitch1Specification.getInstance();
    }
}
