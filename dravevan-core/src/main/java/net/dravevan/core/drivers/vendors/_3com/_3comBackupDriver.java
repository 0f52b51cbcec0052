/*
 * Backs up 3Com devices by reusing the Comware backup flow unchanged, supplying only its own
 * logger and the shared 3Com family specification, which decides which device types this driver
 * serves.
 */
package net.dravevan.core.drivers.vendors._3com;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class _3comBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(_3comBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return _3comSpecification.getInstance();
    }

}
