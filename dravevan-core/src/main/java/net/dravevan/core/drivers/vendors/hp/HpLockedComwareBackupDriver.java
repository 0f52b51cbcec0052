package net.dravevan.core.drivers.vendors.hp;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpLockedComwareBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(HpLockedComwareBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpLockedComwareSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(Expect expect, String promptRegex, DiscoveredDeviceInfo device) throws IOException {
        // Unlocks the full command set as soon as the prompt is seen, so that "display
        // current-configuration" is available.
        HpLockedComwareSpecification.getInstance()
                .preEnableSwitchHook(expect, promptRegex, new ModeSwitchDeviceInfo(device));
    }
}
