/*
 * Backs up Cisco ASA threat defense devices with the inherited Firepower backup flow, overriding
 * only the logger and supplying the ASA threat defense specification, read once into a constant.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CiscoAsaTdBackupDriver extends CiscoFirepowerBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoAsaTdBackupDriver.class);
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = CiscoAsaTdSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }
}
