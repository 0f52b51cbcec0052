/*
 * Adapts ComwareBackupDriver to H3C devices by overriding only the logger and the device
 * specification; everything else is inherited, while prompts and compatibility come from
 * H3cSpecification.
 */
package net.dravevan.core.drivers.vendors.h3c;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * H3c Backup driver implementation
 */
public class H3cBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(H3cBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return H3cSpecification.getInstance();
    }
}
