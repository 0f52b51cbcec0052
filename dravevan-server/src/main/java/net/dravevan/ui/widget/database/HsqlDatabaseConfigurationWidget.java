/*
 * Form for an HSQL database with only a path field and the inherited encryption key, both bound by
 * name to an HsqlConfigBean. setConfig hands the binder a bean built from the config, and
 * getConfig turns the binder's current bean back into an HsqlConfig. isValid reports failures the
 * same way the server form does.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.shared.ui.label.ContentMode;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.database.HsqlConfig;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;

public class HsqlDatabaseConfigurationWidget extends AbstractDatabaseConfigurationWidget<HsqlConfig, HsqlConfigBean> {

    private final MBeanFieldGroup<HsqlConfigBean> binder;
    private final MTextField databasePathTextField = new MTextField("Database path").withRequired(true);

    public HsqlDatabaseConfigurationWidget() {
        super();

        this.databasePathTextField.setMaxLength(255);

        // Unlike the server forms, no bean is set here; the binder first receives one in
        // setConfig.
        this.binder = new MBeanFieldGroup<>(HsqlConfigBean.class);
        this.binder.bind(this.databasePathTextField, "path");
        this.binder.bind(this.encryptionKeyTextField, "encryptionKey");
        this.binder.withEagerValidation();

        add(this.databasePathTextField, this.encryptionKeyTextField);

        add(new MLabel("<br>").withContentMode(ContentMode.HTML));
    }

    @Override
    public HsqlConfig getConfig() {
        HsqlConfigBean dto = this.binder.getItemDataSource().getBean();
        return dto.toEntity();
    }

    @Override
    public void setConfig(HsqlConfig config) {
        this.binder.setItemDataSource(HsqlConfigBean.fromEntity(config));
    }

    @Override
    public boolean isValid() {
        // Focus moves to the path field if it is invalid, otherwise to the key field. Both fields
        // then get their required-if-empty message.
        if (!this.binder.isValid()) {
            if (!this.databasePathTextField.isValid()) {
                this.databasePathTextField.focus();
            } else if (!this.encryptionKeyTextField.isValid()) {
                this.encryptionKeyTextField.focus();
            }

            UiUtils.showRequiredIfFieldEmpty(this.databasePathTextField, "Database path is required!");
            UiUtils.showRequiredIfFieldEmpty(this.encryptionKeyTextField, this.getEncryptionKeyRequiredMessage());

            return false;
        }

        return true;
    }
}
