/*
 * Backs up 3Com 29xx devices through the Comware backup flow, using the locked specification. Once
 * the prompt has been seen, it runs that specification's unlock dialog, which moves the CLI into
 * its full command mode.
 */
package net.dravevan.core.drivers.vendors._3com;

import java.io.IOException;

import net.sf.expectit.Expect;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareBackupDriver;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class _3comLockedBackupDriver extends ComwareBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(_3comLockedBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return _3comLockedSpecification.getInstance();
    }

    @Override
    protected void postPromptHook(Expect expect, String promptRegex, DiscoveredDeviceInfo device) throws IOException {
        // The device info is wrapped for the hook, which throws IllegalStateException for any type
        // other than _3COM_29XX.
        _3comLockedSpecification.getInstance()
                .preEnableSwitchHook(expect, promptRegex, new ModeSwitchDeviceInfo(device));
    }
}
