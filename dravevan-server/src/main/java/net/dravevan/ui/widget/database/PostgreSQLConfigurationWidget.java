/*
 * PostgreSQL form built on the server base. The constructor gives the binder a fresh bean, preset
 * to port 5432, so getConfig has a bean to convert before setConfig replaces it.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.database.PostgreSQLConfig;

public class PostgreSQLConfigurationWidget extends DatabaseServerConfigurationWidget<PostgreSQLConfig, PostgreSQLConfigBean> {

    public PostgreSQLConfigurationWidget() {
        super(PostgreSQLConfigBean.class);

        this.getBinder().setItemDataSource(new PostgreSQLConfigBean());
    }

    @Override
    public PostgreSQLConfig getConfig() {
        PostgreSQLConfigBean dto = this.getBinder().getItemDataSource().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(PostgreSQLConfig config) {
        this.getBinder().setItemDataSource(PostgreSQLConfigBean.fromEntity(config));
    }
}
