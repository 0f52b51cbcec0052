/*
 * Required password field validated by EnablePasswordValidator, with validation focus enabled.
 */
package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.validator.EnablePasswordValidator;

public class EnablePasswordField extends PasswordField {

    public EnablePasswordField() {
        this.withValidators(new EnablePasswordValidator());
        this.withRequired(true);
        this.withValidationFocus(true);
    }
}
