/*
 * Identifies ZoneDirector controllers by reusing the discovery flow of the parent SmartOS driver.
 * It overrides only three hooks: the family specification, the phase-one text pattern, and the
 * result builder, which tags matches with the ZoneDirector type.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * {@link net.dravevan.core.drivers.DiscoverableDriver} implementation for Ruckus ZoneDirector
 */
public final class RuckusZonedirectorDiscoveryDriver extends RuckusSmartosDiscoveryDriver {

    /**
     * The pattern needs at least one character before the vendor word, one between it and
     * ZoneDirector, and one after. Without DOTALL the dots stop at line breaks, so both words must
     * sit on one line.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile(".+Ruckus.+ZoneDirector.+");

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return RuckusZonedirectorSpecification.getInstance();
    }

    @Override
    protected Pattern getPhase1CheckRegex() {
        return PHASE1_REGEX;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.RUCKUS, DeviceType.RUCKUS_ZONEDIRECTOR);
    }

}
