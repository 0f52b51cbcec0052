/*
 * Event recording a failed write of device output: the file as a string and the exception that
 * caused the failure, both kept as given.
 */
package net.dravevan.business.core.event;

import net.dravevan.unsorted.event.DravevanEvent;

public class WritingDeviceOutputFailedEvent extends DravevanEvent {
    private final String file;
    private final Exception cause;

    public WritingDeviceOutputFailedEvent(String file, Exception cause) {
        this.file = file;
        this.cause = cause;
    }

    public String getFile() {
        return file;
    }

    public Exception getCause() {
        return cause;
    }
}
