/*
 * Receives event-bus events for one UI and hands each to the listeners held in an
 * EventListenersRegister. Delivery runs inside UI.access, so it happens while the session is
 * locked. Interceptors added through addInterceptor run first, in the order they were added, and
 * any one of them can stop the event. Failures are logged at warn level and are not thrown back to
 * the bus.
 */
package net.dravevan.common.ui.event;

import com.vaadin.ui.UI;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;
import net.dravevan.common.ui.event.interceptor.EventInterceptorWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.spring.events.Event;
import org.vaadin.spring.events.EventBusListener;

/**
 * Implementation of the {@link EventBusListener} interface, serves as a bridge between {@link EventBusListener} and {@link EventListener}.
 * Provides functionality to register event listeners via the {@link EventListenersRegister} class. Also wraps the
 * reception and logical processing of events in an {@link UI#access} method call.
 */
public class EventListenersAdapter implements EventBusListener<BaseEvent> {

    private static final Logger log = LoggerFactory.getLogger(EventListenersAdapter.class);

    /**
     * A linked set is used so that interceptors run in the order they were added.
     */
    private final Set<EventInterceptorWrapper> interceptors = new LinkedHashSet<>();

    private final EventListenersRegister eventListenersRegister;
    private final UserInfo userInfo;
    private final UI ui;

    public EventListenersAdapter(EventListenersRegister eventListenersRegister, UserInfo userInfo, UI ui) {
        this.eventListenersRegister = eventListenersRegister;
        this.userInfo = userInfo;
        this.ui = ui;
    }

    public <T extends BaseEvent> void addInterceptor(EventInterceptor<T> interceptor) {
        this.interceptors.add(new EventInterceptorWrapper(interceptor));
    }

    @Override
    public void onEvent(Event<BaseEvent> event) {
        try {
            // Events for a missing or detached UI are dropped without logging.
            if (Objects.nonNull(ui) && ui.isAttached()) {
                ui.access(() -> {
                    try {
                        log.debug("Event interception started. '{}'. User info - '{}'. Event user info - '{}'",
                                event.getPayload(), this.userInfo, event.getPayload().getUserInfo());

                        for (EventInterceptorWrapper interceptor : this.interceptors) {
                            if (!interceptor.intercept(event)) {
                                log.debug("Event interception interrupted. Event hasn't pass through '{}' interceptor",
                                        interceptor.getTargetInterceptor().getClass().getSimpleName());
                                // Returning leaves the access task, so no listener sees an event
                                // that any interceptor rejected.
                                return;
                            }
                        }
                        log.debug("Event interception finished. Delegating event to listeners");

                        // The register returns a copy, so listeners added or removed during
                        // delivery do not affect this loop. An exception from one listener ends
                        // the loop, and listeners not yet reached miss the event.
                        for (EventListenerWrapper eventListenerWrapper : eventListenersRegister.getEventListeners()) {
                            eventListenerWrapper.publish(event);
                        }
                    } catch (Exception exception) {
                        logException(exception);
                    }
                });
            }
        } catch (Exception ex) {
            // Catches failures raised by the call to access itself, outside the task.
            logException(ex);
        }
    }

    private void logException(Exception ex) {
        // Falls back to the exception class name when the message is null or empty.
        String exMessage = ex.getMessage();
        if (Objects.isNull(exMessage) || exMessage.isEmpty())
            exMessage = ex.getClass().getName();
        log.warn("Failed to deliver event to UI. Reason = '{}'", exMessage);
    }
}
