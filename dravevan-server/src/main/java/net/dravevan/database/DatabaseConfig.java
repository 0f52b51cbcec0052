package net.dravevan.database;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Connection settings of a database plus the key that encrypts its sensitive columns. Two configs
 * are equal when all their values are, which tells whether a reconnect is needed.
 */
@Getter
@EqualsAndHashCode
public abstract class DatabaseConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DatabaseType type;

    private final String encryptionKey;

    protected DatabaseConfig(DatabaseType type, String encryptionKey) {
        this.type = type;
        this.encryptionKey = encryptionKey;
    }

    public abstract String getUrl();

    public abstract String getUser();

    public abstract String getPassword();

    public abstract String getDriverClassName();

    /**
     * Hibernate dialect class name.
     */
    public abstract String getDialect();

    /**
     * Query a pooled connection is tested with.
     */
    public abstract String getValidationQuery();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(type=" + type + ", url=" + getUrl() + ", user=" + getUser() + ")";
    }
}
