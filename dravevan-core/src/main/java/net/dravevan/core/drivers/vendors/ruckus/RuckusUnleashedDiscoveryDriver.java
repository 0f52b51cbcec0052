/*
 * Discovers Ruckus Unleashed devices through the RuckusSmartosDiscoveryDriver base, supplying the
 * Unleashed specification, the phase 1 pattern and a result tagged with the Ruckus vendor and the
 * Unleashed type.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public final class RuckusUnleashedDiscoveryDriver extends RuckusSmartosDiscoveryDriver {
    /**
     * Needs 'Ruckus' and, later on the same line, 'Unleashed', with at least one character before,
     * between and after them.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile(".+Ruckus.+Unleashed.+");

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusUnleashedSpecification.getInstance();
    }

    @Override
    protected Pattern getPhase1CheckRegex() {
        return PHASE1_REGEX;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.RUCKUS, DeviceType.RUCKUS_UNLEASHED);
    }
}
