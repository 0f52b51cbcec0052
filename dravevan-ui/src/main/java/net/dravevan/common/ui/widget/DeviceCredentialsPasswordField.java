/*
 * Required password field validated by DeviceCredentialPasswordValidator, with validation focus
 * enabled.
 */
package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.validator.DeviceCredentialPasswordValidator;

public class DeviceCredentialsPasswordField extends PasswordField {

    public DeviceCredentialsPasswordField() {
        this.withValidators(new DeviceCredentialPasswordValidator());
        this.withRequired(true);
        this.withValidationFocus(true);
    }
}
