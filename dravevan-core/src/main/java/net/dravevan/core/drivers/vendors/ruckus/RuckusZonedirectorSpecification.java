/*
 * Holds the single ZoneDirector family specification. The inherited build step creates it once,
 * when the class is initialised, and this subclass narrows the compatible-device set to
 * ZoneDirector alone.
 */
package net.dravevan.core.drivers.vendors.ruckus;

import java.util.Collections;
import java.util.Set;

import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * {@link net.dravevan.core.drivers.DiscoverableDriver} specification for Ruckus ZoneDirector
 */
public final class RuckusZonedirectorSpecification extends RuckusSmartosSpecification {

    private final static DeviceFamilySpecification instance;

    static {
        instance = new RuckusZonedirectorSpecification().build();
    }

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        // A singleton set, so this specification claims exactly one device type.
        return Collections.singleton(DeviceType.RUCKUS_ZONEDIRECTOR);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
