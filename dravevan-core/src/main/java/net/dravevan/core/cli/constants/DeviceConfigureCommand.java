package net.dravevan.core.cli.constants;

/**
 * List of device flows to reach configure mode
 * commands issued sequentially directly from enable mode
 */
public enum DeviceConfigureCommand {

    GENERIC("configure"),
    GENERIC_TERMINAL("configure terminal"),
    AUDIOCODES_MEDIANT("configure system"),
    CASA_CMTS("config"),
    CISCO_ASATD("enable"),
    DCN_SWITCH("config"),
    HP_MSM_CONTROLLER("config"),
    FIBERSTORE("config"),
    RUCKUS_SMARTOS("config");

    /**
     * Several constants share the same command text (e.g. "config"), so this text does not
     * identify a constant uniquely.
     */
    private final String valueAsString;

    DeviceConfigureCommand(String valueAsString) {
        this.valueAsString = valueAsString;
    }

    /**
     * Returns the command text, so concatenation and printing give the command to send; name()
     * still gives the constant name.
     */
    @Override
    public String toString() {
        return valueAsString;
    }
}
