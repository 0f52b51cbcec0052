/*
 * Backs up Ruckus Unleashed devices with the shared SmartOS backup setup, differing only in
 * returning the Unleashed specification.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

public final class RuckusUnleahsedBackupDriver extends RuckusSmartosBackupDriver {
    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusUnleashedSpecification.getInstance();
    }
}
