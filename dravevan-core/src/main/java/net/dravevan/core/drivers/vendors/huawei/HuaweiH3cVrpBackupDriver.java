/*
 * Reuses the inherited Comware backup flow unchanged, supplying only its logger and the shared
 * Huawei specification, whose compatible types cover both VRP and Comware devices.
 */
package net.dravevan.core.drivers.vendors.huawei;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class HuaweiH3cVrpBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HuaweiH3cVrpBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HuaweiH3cVrpSpecification.getInstance();
    }
}
