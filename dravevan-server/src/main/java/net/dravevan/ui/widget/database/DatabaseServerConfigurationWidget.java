/*
 * Form for server-based databases that lays out host, port, database name, user, password and the
 * inherited encryption key. Each field is bound by property name to a bean of class U through one
 * MBeanFieldGroup. Subclasses supply the bean with getBinder().setItemDataSource and turn it into
 * a config. isValid checks the whole group and then points the user at the problem.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;

import java.io.Serializable;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.database.DatabaseConfig;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;

public abstract class DatabaseServerConfigurationWidget<T extends DatabaseConfig, U extends DatabaseConfigBean> extends AbstractDatabaseConfigurationWidget<T, U> {

    private final MTextField hostnameTextField = new MTextField("Host").withValidator(new AddressValidator("Database address must be a valid hostname, IPv4 or IPv6 address"))
            .withRequired(true);
    private final IntegerField portField;
    private final MTextField databaseNameTextField;
    private final MTextField usernameTextField;
    private final MPasswordField passwordTextField;
    private final MBeanFieldGroup<U> binder;

    DatabaseServerConfigurationWidget(Class<U> clazz) {
        this.hostnameTextField.setMaxLength(255);

        this.portField = new FIntegerField("Database port");
        // Clamps negative ports to 0: entering -5 sets the field to 0. The reset fires this
        // listener again with 0, which is not negative, so it stops there.
        this.portField.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            Integer value = (Integer) event.getProperty().getValue();
            if (value != null && value < 0) {
                this.portField.setValue(0);
            }
        });

        this.databaseNameTextField = new MTextField("Database name").withRequired(true);
        this.databaseNameTextField.setMaxLength(255);

        this.usernameTextField = new MTextField("Database user").withRequired(true);
        this.usernameTextField.setMaxLength(255);

        this.passwordTextField = new MPasswordField("Database password").withRequired(true);
        this.passwordTextField.setMaxLength(255);

        add(this.hostnameTextField, this.portField, this.databaseNameTextField, this.usernameTextField, this.passwordTextField, encryptionKeyTextField);
        // An HTML line break leaves blank space below the last field.
        add(new MLabel("<br>").withContentMode(ContentMode.HTML));

        // Each string names a property of the bean class U and must match it exactly.
        this.binder = new MBeanFieldGroup<>(clazz);
        this.binder.bind(this.hostnameTextField, "host");
        this.binder.bind(this.portField, "port");
        this.binder.bind(this.databaseNameTextField, "databaseName");
        this.binder.bind(this.usernameTextField, "user");
        this.binder.bind(this.passwordTextField, "password");
        this.binder.bind(this.encryptionKeyTextField, "encryptionKey");
        this.binder.withEagerValidation();
    }

    @Override
    public boolean isValid() {
        // On failure, focus goes to the first invalid field in the order host, database name,
        // user, password. Then each required field, including the encryption key, is passed to
        // UiUtils.showRequiredIfFieldEmpty with its own message, so several messages can appear at
        // once.
        if (!this.binder.isValid()) {

            if (!this.hostnameTextField.isValid()) {
                this.hostnameTextField.focus();
            } else if (!this.databaseNameTextField.isValid()) {
                this.databaseNameTextField.focus();
            } else if (!this.usernameTextField.isValid()) {
                this.usernameTextField.focus();
            } else if (!this.passwordTextField.isValid()) {
                this.passwordTextField.focus();
            }

            UiUtils.showRequiredIfFieldEmpty(this.hostnameTextField, "Hostname is required!");
            UiUtils.showRequiredIfFieldEmpty(this.databaseNameTextField, "Database name is required!");
            UiUtils.showRequiredIfFieldEmpty(this.usernameTextField, "Database user is required!");
            UiUtils.showRequiredIfFieldEmpty(this.passwordTextField, "Database password is required!");
            UiUtils.showRequiredIfFieldEmpty(this.encryptionKeyTextField, this.getEncryptionKeyRequiredMessage());

            return false;
        }

        return true;
    }

    /**
     * Lets subclasses set and read the bean, since the binder is private.
     */
    protected MBeanFieldGroup<U> getBinder() {
        return this.binder;
    }
}
