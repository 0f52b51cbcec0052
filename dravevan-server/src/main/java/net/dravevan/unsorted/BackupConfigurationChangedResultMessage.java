/*
 * Builds the title and body of a notification that lists devices whose configuration changed, with
 * an optional host name from a settable FQDN. The constructor fixes the content and format.
 * systemFQDN must be set before getTitle or getText is called with its flag true, because both
 * read it in that case. Util sorts the device list in the body and may shorten it.
 */
package net.dravevan.unsorted;

import java.util.Collection;
import java.util.List;

import net.dravevan.business.fqdn.FQDN;
import net.dravevan.schema.Device;

/**
 * Class responsible for preparing a message for notifications, to be sent by one of the implemented Notification Handlers.
 */
public class BackupConfigurationChangedResultMessage {

    private final String title;
    private final Collection<Device> devices;
    private final String lineSeparator;
    private final boolean formatForEmail;

    private FQDN systemFQDN;

    public BackupConfigurationChangedResultMessage(String title, Collection<Device> devices, String lineSeparator, boolean formatForEmail) {
        this.title = title;
        this.devices = devices;
        this.lineSeparator = lineSeparator;
        this.formatForEmail = formatForEmail;
    }

    public BackupConfigurationChangedResultMessage systemFQDN(FQDN systemFQDN) {
        this.systemFQDN = systemFQDN;
        return this;
    }

    public String getTitle(boolean showFQDNInTitle) {
        // With the flag on and a host name available, for example "srv1", the title becomes "srv1
        // - " followed by the stored title; otherwise the stored title is returned unchanged.
        return (showFQDNInTitle && systemFQDN.isAvailable() ? (systemFQDN.getValue() + " - ") : "") + title;
    }

    /**
     * Compose text of configuration change notification from the changed devices.
     *
     * @return composed configuration change notification text
     */
    public String getText(boolean showFQDNInText) {
        // IPv4 addresses come first in ascending numeric order, followed by other addresses in
        // alphabetical order ignoring case.
        List<Device> sortedDevices = Util.sortByAddresses(devices, true, true, Device::getAddress);

        final StringBuilder messageBuilder = new StringBuilder();

        messageBuilder.append("Device configuration changed:").append(lineSeparator);
        if (showFQDNInText) {
            messageBuilder.append("System: ");
            messageBuilder.append(systemFQDN.isAvailable() ? systemFQDN.getValue() : "Unknown").append(lineSeparator);
        }
        messageBuilder.append(lineSeparator);

        return Util.addDeviceList(messageBuilder, sortedDevices, formatForEmail, lineSeparator);
    }

}
