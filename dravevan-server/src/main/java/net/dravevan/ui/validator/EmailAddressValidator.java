/*
 * Vaadin's email validator preset with a fixed error message, so callers pass no constructor
 * argument.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.EmailValidator;

public class EmailAddressValidator extends EmailValidator {

    private static final String ERROR_MESSAGE = "Incorrect email address format";

    public EmailAddressValidator() {
        super(ERROR_MESSAGE);
    }
}
