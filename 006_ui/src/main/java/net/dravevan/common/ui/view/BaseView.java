/*
 * Base layout for navigable views that ties each view to the application event bus. Each enter
 * call resets the margin and style, empties the navigator's settings container, and replaces the
 * previous adapter subscription with a new adapter bound to this view's listener register, user
 * info and UI. The view itself is registered as a listener. Interceptors live on that adapter, so
 * they can only be added after enter. Detach closes any open sub-windows and unsubscribes the
 * adapter.
 */
package net.dravevan.common.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UserInfo;
import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersAdapter;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.spring.events.EventBus;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class BaseView<U extends UserInfo<U>> extends MVerticalLayout implements View, EventListener<BaseEvent> {

    private static final Logger log = LoggerFactory.getLogger(BaseView.class);

    @Getter
    private final EventListenersRegister eventListenersRegister = new EventListenersRegister();
    private EventListenersAdapter eventListenersAdapter;

    /**
     * -1 marks the offset as not yet read; the first getTimezoneOffset call fetches it from the
     * browser and caches it.
     */
    private int timezoneOffset = -1;

    @Getter
    private U userInfo;

    @Getter(AccessLevel.PROTECTED)
    private EventBus.UIEventBus uiEventBus;

    @Getter(AccessLevel.PROTECTED)
    private EventBus.ApplicationEventBus applicationEventBus;

    @Autowired
    private void setUserInfo(U userInfo) {
        this.userInfo = userInfo; //do not use lombok, autowiring
    }

    @Autowired
    private void setUiEventBus(EventBus.UIEventBus uiEventBus) {
        this.uiEventBus = uiEventBus; //do not use lombok, autowiring
    }

    @Autowired
    private void setApplicationEventBus(EventBus.ApplicationEventBus applicationEventBus) {
        this.applicationEventBus = applicationEventBus; //do not use lombok, autowiring
    }

    @Override
    public abstract String getViewName();

    public void enter(ViewChangeListener.ViewChangeEvent event) {
        this.withMargin(false).withStyleName("view");
        getViewSettingsContainer().removeAllComponents();

        // Dropping the old subscription first keeps a repeated enter from leaving a stale adapter
        // on the bus next to the new one.
        if (Objects.nonNull(this.eventListenersAdapter)) {
            this.applicationEventBus.unsubscribe(this.eventListenersAdapter);
        }
        this.eventListenersAdapter = new EventListenersAdapter(this.eventListenersRegister, this.getUserInfo(), this.getUI());
        this.eventListenersRegister.addEventListener(this);
        this.applicationEventBus.subscribe(this.eventListenersAdapter);
    }

    /**
     * Interceptors attach to the current adapter, so one added before the first enter is dropped
     * with only a warning. Each enter builds an adapter from the register, user info and UI alone,
     * so interceptors must be added again after it.
     */
    protected <B extends BaseEvent> void addEventInterceptor(EventInterceptor<B> interceptor) {
        if (Objects.nonNull(this.eventListenersAdapter)) {
            this.eventListenersAdapter.addInterceptor(interceptor);
        } else {
            log.warn("Event interceptor has to be registered within 'void enter()' method call!");
        }
    }

    /**
     * No-op default; subclasses override it to receive the events the view listens for after
     * registering itself in enter.
     */
    @Override
    public void onEvent(BaseEvent event) {
        //nothing
    }

    protected <B extends BaseEvent> void addEventListener(EventListener<B> eventListener) {
        this.eventListenersRegister.addEventListener(eventListener);
    }

    protected <B extends BaseEvent> void removeEventListener(EventListener<B> eventListener) {
        this.eventListenersRegister.removeEventListener(eventListener);
    }

    /**
     * Returns null while the view is not in an attached UI; the cast requires the UI's navigator
     * to be a DisplayBindNavigator.
     */
    protected DisplayBindNavigator getNavigator() {
        if (this.isUiAttached()) {
            return (DisplayBindNavigator) this.getUI().getNavigator();
        }

        return null;
    }

    protected void resolveView() {
        DisplayBindNavigator navigator = this.getNavigator();
        if (navigator != null) {
            // The target is worked out from the previous and current view; returning when it names
            // this view avoids navigating to itself.
            String toView = getViewResolver().getViewName(navigator.getPreviousView(), navigator.getCurrentView());
            if (this.getViewName().equals(toView)) {
                return;
            }
            this.navigate(toView);
        }
    }

    protected void navigate(String viewName) {
        this.getNavigator().navigateTo(viewName);
    }

    /**
     * Reads the resolver from the UI bound to the current thread, which must be an AbstractUI.
     */
    private ViewResolver getViewResolver() {
        return ((AbstractUI) UI.getCurrent()).getViewResolver();
    }

    protected MVerticalLayout getViewSettingsContainer() {
        return getNavigator().getViewDisplay().getViewSettingsContainer();
    }

    protected int getTimezoneOffset() {
        if (timezoneOffset == -1) {
            timezoneOffset = UI.getCurrent().getPage().getWebBrowser().getTimezoneOffset();
        }
        return timezoneOffset;
    }

    protected int getBrowserWindowWidth() {
        return this.getUI().getPage().getBrowserWindowWidth();
    }

    protected void closeWindows() {
        final UI ui = getUI();
        if (Objects.nonNull(ui)) {
            while (true) {
                // The window collection is fetched again on each pass because closing a window
                // changes it; the loop ends once no sub-window is left.
                final Collection<Window> subWindows = ui.getWindows();
                if (!subWindows.isEmpty()) {
                    subWindows.iterator().next().close();
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void detach() {
        closeWindows();
        this.getApplicationEventBus().unsubscribe(this.eventListenersAdapter);
        super.detach();
    }

    protected boolean isUiAttached() {
        final UI ui = this.getUI();
        return ui != null && ui.isAttached();
    }

    protected String getLink(String viewPath) {
        URI location = UI.getCurrent().getPage().getLocation();
        // Only the scheme and authority of the current page are kept, so its path and query are
        // dropped and the view path follows the fixed /#! fragment prefix.
        return location.getScheme() + "://" + location.getAuthority() + "/#!" + viewPath;
    }

}
