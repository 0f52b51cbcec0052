// Stands in for the TimerExtension add-on (de.akquinet.engineering.vaadin.timerextension): calls its listeners at a
// fixed interval while the extended component is attached. The standard widget set has no client part for it, so it
// runs through UI polling: start() makes the UI poll at least that often and each poll that ends an interval fires
// the timeout; detaching the component (or stop()) ends it and restores the UI's poll interval.
package de.akquinet.engineering.vaadin.timerextension;

import com.vaadin.event.UIEvents;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.ClientConnector;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class TimerExtension extends AbstractExtension {

    public interface TimerListener extends Serializable {
        void timeout(TimerEvent timerEvent);
    }

    public static class TimerEvent extends EventObject {
        public TimerEvent(TimerExtension source) {
            super(source);
        }
    }

    private final AbstractComponent component;
    private final List<TimerListener> listeners = new ArrayList<>();
    private int intervalInMs = 1000;
    private boolean started;
    private long lastTimeout;
    private UI pollingUi;
    private int previousPollInterval;
    private UIEvents.PollListener pollListener;

    public TimerExtension(AbstractComponent component) {
        this.component = component;
        extend(component);
        component.addAttachListener((ClientConnector.AttachListener) event -> {
            if (started) {
                startPolling();
            }
        });
        component.addDetachListener((ClientConnector.DetachListener) event -> stop());
    }

    public void setIntervalInMs(int intervalInMs) {
        this.intervalInMs = intervalInMs;
        if (pollingUi != null) {
            stopPolling();
            startPolling();
        }
    }

    public void addTimerListener(TimerListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        startPolling();
    }

    public void stop() {
        started = false;
        stopPolling();
    }

    private void startPolling() {
        UI ui = component.getUI();
        if (ui == null || pollingUi != null) {
            // polling starts when the component gets attached
            return;
        }
        pollingUi = ui;
        previousPollInterval = ui.getPollInterval();
        if (previousPollInterval < 0 || intervalInMs < previousPollInterval) {
            ui.setPollInterval(intervalInMs);
        }
        lastTimeout = System.currentTimeMillis();
        pollListener = event -> {
            long now = System.currentTimeMillis();
            // a poll arriving a little early still ends the interval
            if (now - lastTimeout >= intervalInMs * 9L / 10) {
                lastTimeout = now;
                for (TimerListener listener : new ArrayList<>(listeners)) {
                    listener.timeout(new TimerEvent(this));
                }
            }
        };
        ui.addPollListener(pollListener);
    }

    private void stopPolling() {
        if (pollingUi != null) {
            pollingUi.removePollListener(pollListener);
            pollingUi.setPollInterval(previousPollInterval);
            pollingUi = null;
            pollListener = null;
        }
    }
}
