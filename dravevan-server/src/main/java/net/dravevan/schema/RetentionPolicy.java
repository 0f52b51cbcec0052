package net.dravevan.schema;

/**
 * Retention policy with the value a new or migrated retention starts with: days for the age
 * policy, a count for the keep-last policy.
 */
public enum RetentionPolicy {
    DELETE_ENTITIES_OLDER_THAN_X_DAYS(30),
    KEEP_LAST_ENTITIES(10);

    private final int defaultValue;

    RetentionPolicy(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }
}
