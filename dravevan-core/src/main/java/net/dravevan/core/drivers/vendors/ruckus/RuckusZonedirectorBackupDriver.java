/*
 * Backs up Ruckus ZoneDirector devices with the shared SmartOS backup setup, differing only in
 * returning the ZoneDirector specification.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

public final class RuckusZonedirectorBackupDriver extends RuckusSmartosBackupDriver {
    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusZonedirectorSpecification.getInstance();
    }
}
