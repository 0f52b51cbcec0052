package net.dravevan.ui.properties;

/**
 * Transport properties of vaadin via application.properties
 */
public class TransportProperties {

    /**
     * String representation of time for suspending the long-polling request
     */
    private String longPollingSuspendTimeout;

    /**
     * If websockets should be enabled
     */
    private boolean websocketEnabled;

    @Override
    public String toString() {
        return "longPollingSuspendTimeout='" + longPollingSuspendTimeout + '\''
                + ", websocketEnabled=" + websocketEnabled
                + "'";
    }

    /**
     * Returned as the raw configured string; this class does no parsing or validation of the
     * timeout.
     */
    public String getLongPollingSuspendTimeout() {
        return longPollingSuspendTimeout;
    }

    /**
     * Defaults to false when the property is not set, since the field is a primitive boolean.
     */
    public boolean isWebsocketEnabled() {
        return websocketEnabled;
    }

    public void setLongPollingSuspendTimeout(String longPollingSuspendTimeout) {
        this.longPollingSuspendTimeout = longPollingSuspendTimeout;
    }

    public void setWebsocketEnabled(boolean websocketEnabled) {
        this.websocketEnabled = websocketEnabled;
    }
}
