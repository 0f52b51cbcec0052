package net.dravevan.schema;

/**
 * Sensitive data stripping policy of the system settings or of a tag. DEFAULT is for tags only and
 * means the global policy applies.
 */
public enum BackupStrippingPolicy {
    ALWAYS_STRIP_DATA("Always strip"),
    NEVER_STRIP_DATA("Never strip"),
    DEFAULT("Default");

    private final String stringValue;

    BackupStrippingPolicy(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Reverse of {@link #getStringValue()}; null for an unknown text.
     */
    public static BackupStrippingPolicy stringValueOf(String stringValue) {
        for (BackupStrippingPolicy policy : values()) {
            if (policy.stringValue.equals(stringValue)) {
                return policy;
            }
        }
        return null;
    }
}
