/*
 * Base layout for the database forms. It owns the encryption key field, which subclasses bind to
 * their bean's encryptionKey property and place in their own layout, and it supplies the shared
 * missing-key message.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.shared.ui.MarginInfo;

import net.dravevan.database.DatabaseConfig;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MVerticalLayout;

abstract class AbstractDatabaseConfigurationWidget<T extends DatabaseConfig, U extends DatabaseConfigBean>
        extends MVerticalLayout implements HasDatabaseConfiguration<T> {

    private static final String ENCRYPTION_KEY_REQUIRED_MESSAGE = "Encryption key is required!";

    /**
     * Accepts 3 to 255 characters and rejects null; for example "ab" fails and "abc" passes.
     */
    final MTextField encryptionKeyTextField = new MTextField("Encryption key").withRequired(true).withValidator(
            new StringLengthValidator("Encryption key must have at least 3 characters", 3, 255, false));

    AbstractDatabaseConfigurationWidget() {
        encryptionKeyTextField.setMaxLength(255);
        withMargin(new MarginInfo(false, true));
    }

    String getEncryptionKeyRequiredMessage() {
        return ENCRYPTION_KEY_REQUIRED_MESSAGE;
    }
}
