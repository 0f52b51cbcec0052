package net.dravevan.common.ui;

/**
 * Properties pertaining to used transport when getting updates from server.
 */
public class TransportProperties {

    /**
     * Suspend timeout for long polling.
     */
    private String longPollingSuspendTimeout;

    /**
     * {@code true} to enable web socket, {@code false} to disable.
     */
    private boolean websocketEnabled;

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder();

        sb.append("longPollingSuspendTimeout='").append(longPollingSuspendTimeout).append('\'');
        sb.append(", websocketEnabled=").append(websocketEnabled).append("'");

        return sb.toString();
    }

    /**
     * Passed unchanged as the servlet init parameter pushLongPollingSuspendTimeout. It stays null
     * when not configured.
     */
    public String getLongPollingSuspendTimeout() {
        return longPollingSuspendTimeout;
    }

    /**
     * False unless configured, and false selects long polling in AbstractUI.init.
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
