/*
 * isValidValue returns false for every string, so each value it checks is reported with the given
 * message.
 */
package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.AbstractStringValidator;

public class FalseValidator extends AbstractStringValidator {

    public FalseValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    protected boolean isValidValue(String value) {
        return false;
    }

}
