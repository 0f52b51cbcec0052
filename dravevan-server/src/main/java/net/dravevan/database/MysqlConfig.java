/*
 * MySQL config that sets port 3306 and builds a jdbc:mysql URL from the host, port and database
 * name. The login comes from the base class.
 */
package net.dravevan.database;

/**
 * MySQL server, on port 3306 unless set otherwise.
 */
public class MysqlConfig extends DatabaseServerConfig {

    private static final long serialVersionUID = 1L;

    public MysqlConfig(String host, String databaseName, String user, String password, String encryptionKey) {
        super(DatabaseType.MYSQL, host, 3306, databaseName, user, password, encryptionKey);
    }

    @Override
    public String getUrl() {
        return "jdbc:mysql://" + getHost() + ":" + getPort() + "/" + getDatabaseName();
    }

    @Override
    public String getDriverClassName() {
        return "com.mysql.jdbc.Driver";
    }

    @Override
    public String getDialect() {
        return "org.hibernate.dialect.MySQL5InnoDBDialect";
    }

    @Override
    public String getValidationQuery() {
        return "SELECT 1";
    }
}
