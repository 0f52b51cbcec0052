/*
 * Base of the network database configs. Equality covers these fields plus the type and key of the
 * base class. The Lombok getters for user and password implement the abstract getters of the base
 * class.
 */
package net.dravevan.database;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A database reached over the network: host, port, database name and login.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public abstract class DatabaseServerConfig extends DatabaseConfig {

    private static final long serialVersionUID = 1L;

    private final String host;

    /**
     * Port is the only mutable field, so the port a subclass passes in, such as 3306 for MySQL,
     * can be changed after construction.
     */
    @Setter
    private Integer port;

    private final String databaseName;

    private final String user;

    private final String password;

    protected DatabaseServerConfig(DatabaseType type, String host, Integer port, String databaseName, String user,
                                   String password, String encryptionKey) {
        super(type, encryptionKey);
        this.host = host;
        this.port = port;
        this.databaseName = databaseName;
        this.user = user;
        this.password = password;
    }
}
