/*
 * Requires a non-null string of 1 to 256 characters of any content, and shows a fixed message
 * otherwise.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.StringLengthValidator;

public class DeviceCredentialPasswordValidator extends StringLengthValidator {

    private static String PASSWORD_WRONG_FORMAT_ERROR = "Password can consist of any characters and it has to be 1~256 long.";

    public DeviceCredentialPasswordValidator() {
        super(PASSWORD_WRONG_FORMAT_ERROR, 1, 256, false);
    }
}
