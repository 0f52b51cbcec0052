/*
 * Bean for the PostgreSQL form that defaults the port to 5432.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.database.DatabaseServerConfig;
import net.dravevan.database.PostgreSQLConfig;

public class PostgreSQLConfigBean extends DatabaseServerConfigBean {

    PostgreSQLConfigBean() {
        this.setPort(5432);
    }

    static PostgreSQLConfigBean fromEntity(DatabaseServerConfig config) {
        PostgreSQLConfigBean dto = new PostgreSQLConfigBean();
        // The base method fills the given bean; the cast holds only if it returns that same
        // object.
        return (PostgreSQLConfigBean) DatabaseServerConfigBean.fromEntity(config, dto);
    }

    @Override
    PostgreSQLConfig toEntity() {
        PostgreSQLConfig config = new PostgreSQLConfig(this.getHost(), this.getDatabaseName(), this.getUser(), this.getPassword(), this.getEncryptionKey());
        // The port is set after construction because the constructor takes no port.
        config.setPort(this.getPort());
        return config;
    }
}
