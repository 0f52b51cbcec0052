/*
 * Event carrying the message of the exception that ended a failed RADIUS authentication exchange.
 * Its toString adds the inherited creation time.
 */
package net.dravevan.business.aaa.event;

import net.dravevan.unsorted.event.DravevanEvent;

/**
 * raised when Dravevan can't contact the Radius server
 */
public class RadiusUnreachableEvent extends DravevanEvent {

    private static final long serialVersionUID = 7279199949093009856L;

    /**
     * Exception message text; may be whatever the failing library call reported.
     */
    private final String cause;

    @Override
    public String toString() {
        return "RadiusUnreachableEvent{" +
                "cause='" + cause + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public RadiusUnreachableEvent(String cause) {
        this.cause = cause;
    }

    public String getCause() {
        return this.cause;
    }
}
