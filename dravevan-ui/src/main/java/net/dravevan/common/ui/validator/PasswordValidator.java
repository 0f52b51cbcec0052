package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

import net.dravevan.I18Nconstants;

/**
 * Accepts passwords of at least 8 characters with a lower case letter, an upper case letter and a
 * digit. An empty value passes; the field's required flag covers it.
 */
public class PasswordValidator extends RegexpValidator {

    private static final String REGEX = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9]).{8,}$";

    public PasswordValidator() {
        super(REGEX, I18Nconstants.PASSWORD_WRONG_FORMAT_ERROR);
    }
}
