/*
 * Base for navigator views that receive application-wide events through a per-view adapter. Spring
 * injects the user info and both event buses through private setters. Each enter clears the
 * navigator's settings container, builds a new EventListenersAdapter from the shared listener
 * register, the user info and the UI, and subscribes it to the application bus; detach closes open
 * windows and unsubscribes it. Subclasses add listeners to the register and interceptors to the
 * current adapter, and the navigator helpers need the view attached to a UI whose navigator is a
 * DisplayBindNavigator.
 */
package net.dravevan.common.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.net.URI;
import java.util.Collection;
import java.util.Objects;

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

public abstract class BaseView<U extends UserInfo<U>> extends MVerticalLayout implements View, EventListener<BaseEvent<U>> {

    private static final Logger log = LoggerFactory.getLogger(BaseView.class);

    /**
     * Shared across entries: listeners added here survive each enter, while the adapter wrapping
     * the register is replaced.
     */
    private final EventListenersRegister eventListenersRegister = new EventListenersRegister();
    private EventListenersAdapter eventListenersAdapter;

    /**
     * -1 marks the browser offset as not yet read; getTimezoneOffset fills it on first use and
     * reuses it afterwards.
     */
    private int timezoneOffset = -1;

    private U userInfo;
    private EventBus.UIEventBus uiEventBus;
    private EventBus.ApplicationEventBus applicationEventBus;

    @Autowired
    private void setUserInfo(U userInfo) {
        this.userInfo = userInfo;
    }

    @Autowired
    private void setUiEventBus(EventBus.UIEventBus uiEventBus) {
        this.uiEventBus = uiEventBus;
    }

    @Autowired
    private void setApplicationEventBus(EventBus.ApplicationEventBus applicationEventBus) {
        this.applicationEventBus = applicationEventBus;
    }

    @Override
    public abstract String getViewName();

    public void enter(ViewChangeListener.ViewChangeEvent event) {
        withMargin(false);
        withStyleName("view");
        getViewSettingsContainer().removeAllComponents();


        // The adapter from the previous entry is unsubscribed first, so a re-entered view does not
        // stay subscribed through two adapters.
        if (Objects.nonNull(eventListenersAdapter)) {
            applicationEventBus.unsubscribe(eventListenersAdapter);
        }
        eventListenersAdapter = new EventListenersAdapter(eventListenersRegister, getUserInfo(), getUI());
        eventListenersRegister.addEventListener(this);
        applicationEventBus.subscribe(eventListenersAdapter);
    }

    /**
     * Adds event interceptor to event manager ({@link EventListenersAdapter}).
     * <p>
     * IMPORTANT: Interceptor has to be registered within "void enter()" method!!!
     *
     * @param interceptor event interceptor
     * @param <B>         specific event type
     * @see EventInterceptor
     * @see EventListenersAdapter
     */
    protected <B extends BaseEvent<U>> void addEventInterceptor(EventInterceptor<B> interceptor) {
        // Interceptors live on the adapter, and enter replaces it on every entry. An interceptor
        // added outside enter is therefore dropped on the next entry, or, before the first entry,
        // only logged.
        if (Objects.nonNull(eventListenersAdapter)) {
            eventListenersAdapter.addInterceptor(interceptor);
        } else {
            log.warn("Event interceptor has to be registered within 'void enter()' method call!");
        }
    }

    /**
     * Base implementation of {@link net.dravevan.common.ui.event.EventListener#onEvent(BaseEvent)}
     * method is empty, so subclasses don't have to implement it.
     *
     * @param event registered event
     */
    @Override
    public void onEvent(BaseEvent<U> event) {

    }

    protected <B extends BaseEvent<U>> void addEventListener(EventListener<B> eventListener) {
        eventListenersRegister.addEventListener(eventListener);
    }

    protected <B extends BaseEvent<U>> void removeEventListener(EventListener<B> eventListener) {
        eventListenersRegister.removeEventListener(eventListener);
    }

    protected DisplayBindNavigator getNavigator() {
        // Returns null when the view has no UI or the UI is not attached; the cast assumes the
        // UI's navigator is a DisplayBindNavigator.
        return isUiAttached() ? (DisplayBindNavigator) getUI().getNavigator() : null;
    }

    protected void resolveView() {
        DisplayBindNavigator navigator = getNavigator();
        if (Objects.nonNull(navigator)) {
            // The resolver maps the navigator's previous and current views to the view that should
            // be shown; navigation happens only when that name differs from this view's own name.
            String toViewName = getViewResolver().getViewName(navigator.getPreviousView(), navigator.getCurrentView());
            if (getViewName().equals(toViewName)) {
                // view is current---don't need to navigate away
                return;
            }
            navigate(toViewName);
        }
    }

    protected void navigate(String viewName) {
        getNavigator().navigateTo(viewName);
    }

    private ViewResolver getViewResolver() {
        // Requires the current UI to be an AbstractUI, which supplies the resolver.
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
        UI ui = getUI();
        if (Objects.nonNull(ui)) {
            Collection<Window> windows;
            // The window collection is read again on every pass and its first entry closed, so the
            // loop stops once the UI reports no windows left.
            while (!(windows = ui.getWindows()).isEmpty()) {
                windows.iterator()
                        .next()
                        .close();
            }
        }
    }

    @Override
    public void detach() {
        closeWindows();
        getApplicationEventBus().unsubscribe(eventListenersAdapter);
        super.detach();
    }

    protected boolean isUiAttached() {
        UI ui = getUI();
        return Objects.nonNull(ui) && ui.isAttached();
    }

    protected String getLink(String viewPath) {
        URI location = UI.getCurrent().getPage().getLocation();
        // Builds an absolute fragment link from only the page's scheme and authority, so any path
        // or query of the current page is dropped; for viewPath "users" the result ends in
        // "/#!users".
        return location.getScheme() + "://" + location.getAuthority() + "/#!" + viewPath;
    }

    /**
     * Accessor for {@code eventListenersRegister} field for sub views
     */
    public EventListenersRegister getEventListenersRegister() {
        return eventListenersRegister;
    }

    public U getUserInfo() {
        return userInfo;
    }

    protected EventBus.UIEventBus getUiEventBus() {
        return uiEventBus;
    }

    protected EventBus.ApplicationEventBus getApplicationEventBus() {
        return applicationEventBus;
    }

}
