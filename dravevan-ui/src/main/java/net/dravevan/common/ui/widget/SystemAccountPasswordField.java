/*
 * Password field that starts required, holds SystemAccountPasswordValidator as a pending validator
 * attached on the first check, and moves focus to the input when validation fails.
 */
package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.validator.SystemAccountPasswordValidator;

public class SystemAccountPasswordField extends PasswordField
{
    public SystemAccountPasswordField()
    {
        super();

        this.withValidators(new SystemAccountPasswordValidator());
        this.withRequired(true);
        this.withValidationFocus(true);
    }
}
