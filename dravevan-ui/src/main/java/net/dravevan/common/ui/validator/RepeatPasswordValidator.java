/*
 * Checks that a repeat-password field matches a password field. Listeners on both fields keep a
 * cached password value and set or clear an error on the repeat field as the user types or
 * commits. isValidValue compares a value with the cached password.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.Property;
import com.vaadin.data.validator.AbstractStringValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.UserError;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.fields.MPasswordField;

public class RepeatPasswordValidator extends AbstractStringValidator {

    private static final Logger log = LoggerFactory.getLogger(RepeatPasswordValidator.class);

    private final MPasswordField passwordField;
    private final MPasswordField repeatPasswordField;
    private final String errorMessage;

    private String passwordFieldValue;

    public RepeatPasswordValidator(String errorMessage, MPasswordField passwordField, MPasswordField repeatPasswordField) {
        // The base message is empty. Mismatches are shown instead through a UserError built from
        // errorMessage.
        super("");

        this.errorMessage = errorMessage;
        this.passwordField = passwordField;
        this.repeatPasswordField = repeatPasswordField;

        // Text change listeners fire while the user types, and value change listeners fire on
        // commit. The Serializable intersection lets the lambdas be serialized together with the
        // fields.
        passwordField.withTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            handlePasswordFieldChange(event.getText());
        });

        repeatPasswordField.withTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
            handleRepeatPasswordFieldChange(event.getText());
        });

        passwordField.withValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            handlePasswordFieldChange((String) event.getProperty().getValue());
        });

        repeatPasswordField.withValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            handleRepeatPasswordFieldChange((String) event.getProperty().getValue());
        });
    }

    private void handlePasswordFieldChange(String text) {
        passwordFieldValue = text;

        // An empty repeat field gets no error, so typing the password first does not flag it.
        if (Objects.nonNull(repeatPasswordField.getValue()) && !repeatPasswordField.getValue().isEmpty()) {
            if (Objects.equals(text, repeatPasswordField.getValue())) {
                repeatPasswordField.setComponentError(null);
            } else {
                repeatPasswordField.setComponentError(new UserError(errorMessage));
            }
        }
    }

    private void handleRepeatPasswordFieldChange(String text) {
        // Clearing the repeat field also clears its error.
        if (Objects.equals(text, passwordField.getValue()) || StringUtils.isEmpty(text)) {
            repeatPasswordField.setComponentError(null);
        } else {
            repeatPasswordField.setComponentError(new UserError(errorMessage));
        }
    }

    @Override
    protected boolean isValidValue(String value) {
        // Compares with the cached value, which stays null until a password field listener has
        // run.
        return Objects.equals(passwordFieldValue, value);
    }


}
