/*
 * Serializable check run against one event of type T, giving a boolean verdict.
 */
package net.dravevan.common.ui.event.interceptor;

import java.io.Serializable;

import net.dravevan.common.ui.event.BaseEvent;

public interface EventInterceptor<T extends BaseEvent> extends Serializable {

    boolean intercept(T event);

}
