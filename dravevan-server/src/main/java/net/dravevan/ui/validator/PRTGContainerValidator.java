/*
 * Accepts a set only if every element is a string matching the pattern below. An empty set passes,
 * and a non-string element throws ClassCastException.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.AbstractValidator;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PRTGContainerValidator extends AbstractValidator<Set> {
    private static final Logger log = LoggerFactory.getLogger(PRTGContainerValidator.class);

    private static final long serialVersionUID = -7128062346437347102L;

    private static final String REGEX = "(?m)^#\\d+|^@.+";

    public PRTGContainerValidator(String errorMessage) {
        super(errorMessage);
    }

    @Override
    protected boolean isValidValue(Set set) {
        for (Object object : set) {
            String value = (String) object;

            if(!value.matches(REGEX)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Class<Set> getType() {
        return Set.class;
    }
}
