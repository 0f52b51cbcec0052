/*
 * Accepts exactly 38 characters after trimming, so surrounding spaces are not counted. Null is not
 * allowed.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.StringLengthValidator;

public class LicenseKeyValidator extends StringLengthValidator {

    public LicenseKeyValidator(String errorMessage) {
        super(errorMessage, 38, 38, false);
    }

    @Override
    protected boolean isValidValue(String value) {
        return super.isValidValue(value.trim());
    }

}
