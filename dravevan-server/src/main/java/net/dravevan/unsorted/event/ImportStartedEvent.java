/*
 * Payload-free event marking the start of an import, flagged to ignore user info.
 */
package net.dravevan.unsorted.event;

public class ImportStartedEvent extends DravevanEvent {

    public ImportStartedEvent() {
        this.setIgnoreUserInfo(true);
    }
}
