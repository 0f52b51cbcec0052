/*
 * Builds the title and body of a notification that summarises a finished discovery or backup batch
 * from the event's counters. The counter rows come from
 * Util.extractBatchExecutionFinishedEventData, so counters at zero are left out, except the
 * success count. The failed devices are appended as a sorted list only when at least one failed.
 * systemFQDN must be set before getTitle or getText is called with its flag true.
 */
package net.dravevan.unsorted;

import java.util.List;

import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.common.ui.Tuple;
import net.dravevan.schema.Device;
import net.dravevan.schema.JobType;

/**
 * Class responsible for preparing a message for notifications, to be sent by one of the implemented Notification Handlers.
 */
public class BatchExecutionFinishedResultMessage {

    private final String title;
    private final BatchExecutionFinishedEvent event;
    private final String lineSeparator;
    private final boolean formatForEmail;

    private FQDN systemFQDN;

    public BatchExecutionFinishedResultMessage(String title, BatchExecutionFinishedEvent event, String lineSeparator, boolean formatForEmail) {
        this.title = title;
        this.event = event;
        this.lineSeparator = lineSeparator;
        this.formatForEmail = formatForEmail;
    }

    public BatchExecutionFinishedResultMessage systemFQDN(FQDN systemFQDN) {
        this.systemFQDN = systemFQDN;
        return this;
    }

    public String getTitle(boolean showFQDNInTitle) {
        return (showFQDNInTitle && systemFQDN.isAvailable() ? (systemFQDN.getValue() + " - ") : "") + title;
    }

    /**
     * Compose text of batch execution notification from data contained in the event.
     *
     * @return composed batch execution notification text
     */
    public String getText(boolean showFQDNInText) {
        StringBuilder builder = new StringBuilder();

        // Any original job type other than DISCOVERY, including null, is reported as a backup
        // result.
        if (JobType.DISCOVERY.equals(event.getOriginalJobType())) {
            builder.append("Discovery result");
        } else {
            builder.append("Backup result");
        }

        builder.append(lineSeparator);

        if (showFQDNInText) {
            builder.append("System: ");
            builder.append(systemFQDN.isAvailable() ? systemFQDN.getValue() : "Unknown").append(lineSeparator);
        }

        builder.append(lineSeparator);

        builder.append("Ran on ").append(event.getTotalSent())
                .append(" ");
        // The singular form is used only for exactly one device, so the text reads "Ran on 1
        // device" but "Ran on 0 devices".
        builder.append(event.getTotalSent() == 1 ? "device" : "devices");
        builder.append(lineSeparator);

        List<Tuple<Object, Object>> tupleCollection = Util.extractBatchExecutionFinishedEventData(event);

        for (Tuple<Object, Object> tuples : tupleCollection) {
            // Each row prints as "label: value", for example "Succeed: 12".
            builder.append(tuples.getX()).append(": ").append(tuples.getY()).append(lineSeparator);
        }

        if (event.getFailed() > 0) {
            List<Device> sortedDevices = Util.sortByAddresses(event.getFailedDevices(), true, true, Device::getAddress);

            builder.append(lineSeparator).append("Failed device list:").append(lineSeparator);

            // addDeviceList finishes the same builder and returns its text, so the failed list
            // ends the message; outside email it shows only 20 devices once there are 25 or more.
            return Util.addDeviceList(builder, sortedDevices, formatForEmail, lineSeparator);
        }

        return builder.toString();
    }

}
