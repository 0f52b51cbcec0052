package net.dravevan.unsorted;

import net.dravevan.business.core.event.PushHistoryJobCreatedEvent;
import net.dravevan.business.core.event.ScanHistoryJobCreatedEvent;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.unsorted.event.DravevanEvent;

/**
 * Class responsible for preparing a message for notifications, to be sent by one of the implemented Notification Handlers.
 */
public class HistoryJobCreationResultMessage {

    private final String title;
    private final DravevanEvent event;
    private final String lineSeparator;

    private FQDN systemFQDN;

    public HistoryJobCreationResultMessage(String title, DravevanEvent event, String lineSeparator) {
        this.title = title;
        this.event = event;
        this.lineSeparator = lineSeparator;
    }

    /**
     * Call this before getTitle(true) or getText(true), because both dereference systemFQDN when
     * their flag is true.
     */
    public HistoryJobCreationResultMessage systemFQDN(FQDN systemFQDN) {
        this.systemFQDN = systemFQDN;
        return this;
    }

    public String getTitle(boolean showFQDNInTitle) {
        return (showFQDNInTitle && systemFQDN.isAvailable() ? (systemFQDN.getValue() + " - ") : "") + title;
    }

    /**
     * Compose text of history job notification from data contained in the event.
     *
     * @return composed history job notification text
     */
    public String getText(boolean showFQDNInText) {
        StringBuilder builder = new StringBuilder();

        // Any event that is not a scan event is cast to PushHistoryJobCreatedEvent, so the event
        // must be one of these two types.
        if (event instanceof ScanHistoryJobCreatedEvent) {
            // The replacement string goes through replaceAll, so a '$' or '\' in lineSeparator
            // would be read as regex replacement syntax. Each "\n" becomes lineSeparator, for
            // example "<br>".
            builder.append(((ScanHistoryJobCreatedEvent) event).getJobResult().replaceAll("\\n", lineSeparator));
        } else {
            builder.append(((PushHistoryJobCreatedEvent) event).getJobResult().replaceAll("\\n", lineSeparator));
        }

        // The FQDN line, when shown, comes after the job result and ends with its own separator.
        builder.append(lineSeparator);

        if (showFQDNInText) {
            builder.append("System: ");
            builder.append(systemFQDN.isAvailable() ? systemFQDN.getValue() : "Unknown").append(lineSeparator);
        }

        return builder.toString();
    }

}
