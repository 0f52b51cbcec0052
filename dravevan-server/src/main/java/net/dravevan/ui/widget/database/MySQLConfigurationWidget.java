/*
 * MySQL form built on the server base. The constructor gives the binder a fresh bean, preset to
 * port 3306, so getConfig has a bean to convert before setConfig replaces it.
 */
package net.dravevan.ui.widget.database;

import net.dravevan.database.MysqlConfig;

public class MySQLConfigurationWidget extends DatabaseServerConfigurationWidget<MysqlConfig, MysqlSQLConfigBean> {

    public MySQLConfigurationWidget() {
        super(MysqlSQLConfigBean.class);

        this.getBinder().setItemDataSource(new MysqlSQLConfigBean());
    }

    @Override
    public MysqlConfig getConfig() {
        MysqlSQLConfigBean dto = this.getBinder().getItemDataSource().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(MysqlConfig config) {
        this.getBinder().setItemDataSource(MysqlSQLConfigBean.fromEntity(config));
    }
}
