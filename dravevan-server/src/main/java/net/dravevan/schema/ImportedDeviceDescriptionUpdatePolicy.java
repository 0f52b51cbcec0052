package net.dravevan.schema;

/**
 * Whether an import or sync updates the description of a device that already exists.
 */
public enum ImportedDeviceDescriptionUpdatePolicy {
    NEVER("Never"),
    ALWAYS("Always"),
    IF_EMPTY("If empty");

    private final String humanizedValue;

    ImportedDeviceDescriptionUpdatePolicy(String humanizedValue) {
        this.humanizedValue = humanizedValue;
    }

    public String getHumanizedValue() {
        return humanizedValue;
    }
}
