/*
 * Adapts an EventInterceptor to events whose payload is a BaseEvent. It passes a payload on only
 * when the payload's runtime class fits the interceptor's declared event type. Equality rests on
 * the wrapped interceptor alone.
 */
package net.dravevan.common.ui.event.interceptor;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.dravevan.common.ui.event.BaseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.Assert;
import org.vaadin.spring.events.Event;

@Getter
@EqualsAndHashCode(of = "targetInterceptor")
public class EventInterceptorWrapper {

    private static final Logger log = LoggerFactory.getLogger(EventInterceptorWrapper.class);

    private final EventInterceptor targetInterceptor;
    private final Class<?> eventType;

    public EventInterceptorWrapper(EventInterceptor<? extends BaseEvent> targetListener) {
        this.targetInterceptor = targetListener;
        // Reads T from the generic declaration of the interceptor's class. If T cannot be
        // resolved, the assertion below throws, so construction fails.
        this.eventType = GenericTypeResolver.resolveTypeArgument(targetListener.getClass(), EventInterceptor.class);

        Assert.notNull(eventType, "Could not resolve payload type");
    }

    @SuppressWarnings("unchecked")
    public boolean intercept(Event<? extends BaseEvent> event) {
        Class<?> eventType = event.getPayload().getClass();
        // Subclasses count, so an interceptor declared for BaseEvent sees every payload.
        if (getEventType().isAssignableFrom(eventType)) {
            log.debug("'{}' is assignable from '{}'. Delegating interception to underlying interceptor - '{}'",
                    getEventType(), eventType, targetInterceptor.getClass().getSimpleName());

            return targetInterceptor.intercept(event.getPayload());
        } else {
            log.debug("'{}' is not assignable from '{}'. Interception skipped", getEventType(), eventType);
        }
        // Skipped payloads yield true, so only a matching interceptor can return false.
        return true;
    }

}
