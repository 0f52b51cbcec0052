/*
 * In-memory HSQL config that borrows every fixed value from HsqlConfig and differs from it only in
 * the mem: URL.
 */
package net.dravevan.database;

/**
 * Private in-memory HSQL database, used until a configured database is connected.
 */
public class InMemoryHsqlConfig extends DatabaseConfig {

    private static final long serialVersionUID = 1L;

    public InMemoryHsqlConfig() {
        // No encryption key is passed, so getEncryptionKey returns null for this config.
        super(DatabaseType.HSQL, null);
    }

    @Override
    public String getUrl() {
        // The database name is fixed, so every instance in one JVM points at the same in-memory
        // database.
        return "jdbc:hsqldb:mem:dravevan";
    }

    @Override
    public String getUser() {
        return HsqlConfig.USER;
    }

    @Override
    public String getPassword() {
        return HsqlConfig.PASSWORD;
    }

    @Override
    public String getDriverClassName() {
        return HsqlConfig.DRIVER;
    }

    @Override
    public String getDialect() {
        return HsqlConfig.DIALECT;
    }

    @Override
    public String getValidationQuery() {
        return HsqlConfig.VALIDATION_QUERY;
    }
}
