package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpComwareBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpComwareBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpComwareSpecification.getInstance();
    }

}
