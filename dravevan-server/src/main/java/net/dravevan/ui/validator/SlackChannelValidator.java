/*
 * Accepts values that start with @ or # and have at least one more character, such as "#general";
 * anything else gets the fixed message.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

public class SlackChannelValidator extends RegexpValidator {

    private static final String REGEX = "^[@#].+";
    private static final String ERROR_MESSAGE = "Incorrect channel format";

    public SlackChannelValidator() {
        super(REGEX, ERROR_MESSAGE);
    }
}
