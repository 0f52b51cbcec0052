/*
 * Contract for a database form: load a config, read one back, and check validity.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.ui.Component;

import net.dravevan.database.DatabaseConfig;

public interface HasDatabaseConfiguration<T extends DatabaseConfig> extends Component {

    T getConfig();

    void setConfig(T config);

    boolean isValid();
}
