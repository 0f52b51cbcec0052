/*
 * Builds the title and body of a notification about a user who logged in, failed to log in or, for
 * any other event, logged out. Only the event's type chooses the sentence, and the user name is
 * inserted as given. systemFQDN must be set before getTitle or getText is called with its flag
 * true.
 */
package net.dravevan.unsorted;

import net.dravevan.business.aaa.event.UserLoginFailedEvent;
import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Class responsible for preparing a message for notifications, to be sent by one of the implemented Notification Handlers.
 */
public class LoginResultMessage {

    private final String title;
    private final String userName;
    private final DravevanEvent event;
    private final String lineSeparator;

    private FQDN systemFQDN;

    public LoginResultMessage(String title, String userName, DravevanEvent event, String lineSeparator) {
        this.title = title;
        this.userName = userName;
        this.event = event;
        this.lineSeparator = lineSeparator;
    }

    public LoginResultMessage systemFQDN(FQDN systemFQDN) {
        this.systemFQDN = systemFQDN;
        return this;
    }

    public String getTitle(boolean showFQDNInTitle) {
        return (showFQDNInTitle && systemFQDN.isAvailable() ? (systemFQDN.getValue() + " - ") : "") + title;
    }

    /**
     * Compose text of login notification from the type of the event.
     *
     * @return composed login notification text
     */
    public String getText(boolean showFQDNInText) {
        String text;

        if (event instanceof UserLoginSuccessfulEvent) {
            text = String.format("User '%s' has logged in to Dravevan.", userName);
        } else if (event instanceof UserLoginFailedEvent) {
            text = String.format("User '%s' failed to log in to Dravevan.", userName);
        } else {
            // Any event that is neither a successful nor a failed login falls through to the
            // logout sentence.
            text = String.format("User '%s' has logged out of Dravevan.", userName);
        }

        // The System line follows the sentence after one separator and ends the text without a
        // trailing separator.
        return text + (showFQDNInText ? lineSeparator + "System: " + (systemFQDN.isAvailable() ? systemFQDN.getValue() : "Unknown") : "");
    }

}
