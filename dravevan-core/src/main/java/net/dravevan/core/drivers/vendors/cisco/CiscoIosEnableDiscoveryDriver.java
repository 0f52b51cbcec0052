package net.dravevan.core.drivers.vendors.cisco;

/**
 * Cisco IOS discovery that runs the phase-2 check in enable mode, for devices that refuse "show
 * version" at the base prompt. Being an enable-mode driver, it is sorted after the base-mode ones.
 */
public class CiscoIosEnableDiscoveryDriver extends CiscoIosDiscoveryDriver {

    @Override
    protected boolean requiresEnable() {
        return true;
    }
}
