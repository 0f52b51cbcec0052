/*
 * Binds the shared Wifi controller backup steps (enable mode, "show running-config", banner
 * removal) to the CLI v.2 specification. Only the logger and the specification differ from the v.1
 * driver.
 */
package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup driver implementation for Aruba Wifi Controller devices (CLI v.2)
 */

public class ArubaWifiController2BackupDriver extends ArubaWifiControllerBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ArubaWifiController2BackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ArubaWifiController2Specification.getInstance();
    }
}
