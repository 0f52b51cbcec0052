/*
 * Supplies the PostgreSQL-specific connection settings to DatabaseServerConfig. The constructor
 * fixes the type and port 5432, and getUrl builds the JDBC URL from host, port and database name.
 */
package net.dravevan.database;

/**
 * PostgreSQL server, on port 5432 unless set otherwise.
 */
public class PostgreSQLConfig extends DatabaseServerConfig {

    private static final long serialVersionUID = 1L;

    public PostgreSQLConfig(String host, String databaseName, String user, String password, String encryptionKey) {
        super(DatabaseType.POSTGRESQL, host, 5432, databaseName, user, password, encryptionKey);
    }

    @Override
    public String getUrl() {
        return "jdbc:postgresql://" + getHost() + ":" + getPort() + "/" + getDatabaseName();
    }

    @Override
    public String getDriverClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getDialect() {
        return "org.hibernate.dialect.PostgreSQL9Dialect";
    }

    @Override
    public String getValidationQuery() {
        return "SELECT 1";
    }
}
