/*
 * File-backed HSQL config. The URL places the database files under the given path, and the driver,
 * dialect, validation query and login are fixed constants. InMemoryHsqlConfig also uses these
 * constants.
 */
package net.dravevan.database;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Embedded HSQL database kept in files under the given directory.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class HsqlConfig extends DatabaseConfig {

    private static final long serialVersionUID = 1L;

    /**
     * These constants are package-private so that InMemoryHsqlConfig reuses the same values.
     */
    static final String DRIVER = "org.hsqldb.jdbcDriver";
    static final String DIALECT = "org.hibernate.dialect.HSQLDialect";
    static final String VALIDATION_QUERY = "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
    static final String USER = "SA";
    static final String PASSWORD = "";

    /**
     * The directory that holds the database files; it is part of the equality check.
     */
    private final String path;

    public HsqlConfig(String path, String encryptionKey) {
        super(DatabaseType.HSQL, encryptionKey);
        this.path = path;
    }

    @Override
    public String getUrl() {
        // For example, the path /opt/data gives jdbc:hsqldb:file:/opt/data/dravevan.
        return "jdbc:hsqldb:file:" + path + "/dravevan";
    }

    @Override
    public String getUser() {
        return USER;
    }

    @Override
    public String getPassword() {
        return PASSWORD;
    }

    @Override
    public String getDriverClassName() {
        return DRIVER;
    }

    @Override
    public String getDialect() {
        return DIALECT;
    }

    @Override
    public String getValidationQuery() {
        return VALIDATION_QUERY;
    }
}
