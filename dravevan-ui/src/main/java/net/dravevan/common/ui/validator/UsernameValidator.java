/*
 * Accepts two or more letters, digits, dots, underscores, hyphens or at signs, e.g. 'a@b' but not
 * 'a'.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

public class UsernameValidator extends RegexpValidator {

    private static final String REGEX = "^[a-zA-Z0-9._\\-@]{2,}$";

    public UsernameValidator(String errorMessage) {
        super(REGEX, errorMessage);
    }
}
