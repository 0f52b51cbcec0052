/*
 * Returns a new recipient Validator for a sender type: EMAIL and SLACK each get their own
 * validator. Any other type is logged and rejected with IllegalStateException, and a null type is
 * refused through the @NonNull check. The single enum constant acts as the shared instance.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.data.Validator;

import lombok.NonNull;

import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.ui.validator.EmailAddressValidator;
import net.dravevan.ui.validator.SlackChannelValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

enum SenderRecipientValidatorFactory {
    INSTANCE;

    private static final Logger log = LoggerFactory.getLogger(SenderRecipientValidatorFactory.class);

    Validator getValidator(@NonNull SenderType senderType) {
        switch (senderType) {
            case EMAIL: return new EmailAddressValidator();
            case SLACK: return new SlackChannelValidator();
            default:
                String message = "No recipient validator for " + senderType.getName() + " sender";
                log.error(message);
                throw new IllegalStateException(message);
        }
    }
}
