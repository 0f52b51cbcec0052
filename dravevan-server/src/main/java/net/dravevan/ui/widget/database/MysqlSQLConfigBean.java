/*
 * Bean for the MySQL form that defaults the port to 3306.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.database.DatabaseServerConfig;
import net.dravevan.database.MysqlConfig;

public class MysqlSQLConfigBean extends DatabaseServerConfigBean {

    MysqlSQLConfigBean() {
        this.setPort(3306);
    }

    static MysqlSQLConfigBean fromEntity(DatabaseServerConfig config) {
        MysqlSQLConfigBean dto = new MysqlSQLConfigBean();
        // The base method fills the given bean; the cast holds only if it returns that same
        // object.
        return (MysqlSQLConfigBean) DatabaseServerConfigBean.fromEntity(config, dto);
    }

    @Override
    MysqlConfig toEntity() {
        MysqlConfig config = new MysqlConfig(this.getHost(), this.getDatabaseName(), this.getUser(), this.getPassword(), this.getEncryptionKey());
        // The port is set after construction because the constructor takes no port.
        config.setPort(this.getPort());
        return config;
    }
}
