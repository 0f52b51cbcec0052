/*
 * Requires a non-null string of 1 to 255 characters of any content, with a fixed error message.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.StringLengthValidator;

public class EnablePasswordValidator extends StringLengthValidator {

    private static final String WRONG_FORMAT_ERROR_MESSAGE = "Password can consist of any characters and it has to be 1~255 long.";

    public EnablePasswordValidator() {
        super(WRONG_FORMAT_ERROR_MESSAGE, 1, 255, false);
    }

}
