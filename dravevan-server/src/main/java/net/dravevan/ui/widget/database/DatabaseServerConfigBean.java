package net.dravevan.ui.widget.database;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.database.DatabaseServerConfig;

/**
 * Form bean of a database reached over the network: adds the "host", "port" and "databaseName" properties.
 */
@Getter
@Setter
public abstract class DatabaseServerConfigBean extends DatabaseConfigBean {
    private String host;
    private Integer port;
    private String databaseName;

    /**
     * Copies the config into the given bean and returns that same bean.
     */
    static DatabaseServerConfigBean fromEntity(DatabaseServerConfig config, DatabaseServerConfigBean dto) {
        dto.setHost(config.getHost());
        dto.setPort(config.getPort());
        dto.setDatabaseName(config.getDatabaseName());
        dto.setUser(config.getUser());
        dto.setPassword(config.getPassword());
        dto.setEncryptionKey(config.getEncryptionKey());
        return dto;
    }

    abstract DatabaseServerConfig toEntity();
}
