package net.dravevan.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

/**
 * Validate Channel ID
 * <ul>
 * <li>must start with '@' or '#', followed by at least one character</li>
 * </ul>
 */
public class SlackChannelIDValidator extends RegexpValidator {

    /**
     * A lone "#" or "@" fails because ".+" needs another character; "#general" passes, "general"
     * fails.
     */
    private static final String REGEX = "^[@#].+";
    private static final String ERROR_MESSAGE = "Incorrect channel ID format";

    public SlackChannelIDValidator() {
        super(REGEX, ERROR_MESSAGE);
    }
}
