/*
 * Supplies EdgecoreSwitchBackupDriver with this class's logger and the
 * EdgecoreSwitch2Specification instance, which carries generic prompts and Edgecore pagination
 * rules.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public final class EdgecoreSwitch2BackupDriver extends EdgecoreSwitchBackupDriver {

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return EdgecoreSwitch2Specification.getInstance();
    }
}
