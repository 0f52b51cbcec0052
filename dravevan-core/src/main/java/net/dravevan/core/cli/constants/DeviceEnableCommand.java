/*
 * Maps each device flow to the command that moves a CLI session from exec mode into enable mode;
 * toString returns that command text, so a constant can be sent to the device as is.
 */
package net.dravevan.core.cli.constants;

/**
 * List of device flows to reach enable mode
 * commands issued sequentially directly from exec mode
 */
public enum DeviceEnableCommand {

    /**
     * Several flows share the same command text, such as configure, but stay separate constants.
     */
    GENERIC("enable"),
    CISCO_FIRELINUX("connect fxos"),
    CISCO_ASATD("system support diagnostic-cli"),
    CITRIX_NETSCALER("shell"),
    EXABLAZE("configure"),
    HARMONIC("configure"),
    F5_TMOS("tmsh"),
    H3C("system-view"),
    HALON_SECURITYROUTER("configure"),
    JUNOS("cli"),
    NETONIX("..."),
    PANOS("configure"),
    RUCKUS_SMARTOS("enable force"),
    TELCOSYS_TMARC("config"),
    UBNT_ER("configure"),
    VYATTA("configure"),
    VYOS("configure");

    private final String valueAsString;

    DeviceEnableCommand(String valueAsString) {
        this.valueAsString = valueAsString;
    }

    @Override
    public String toString() {
        return valueAsString;
    }
}
