/*
 * Base Vaadin UI that, once Spring has injected its collaborators, builds the whole screen in
 * init: it picks the push transport from the transport properties, wires a shared back-button
 * action into the not-found and access-denied views, and creates one root panel. A single-view
 * display and one menu display per menu from buildMenus all draw into that panel. Each menu's view
 * paths are bound to its display on the navigator, and the navigator is then started with the
 * single display as default. Browser resize events are republished on the UI event bus.
 */
package net.dravevan.common.ui;

import com.vaadin.server.Page;
import com.vaadin.server.Responsive;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.spring.navigator.SpringViewProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

import net.dravevan.common.ui.components.AbstractViewDisplay;
import net.dravevan.common.ui.components.DisplayBindNavigator;
import net.dravevan.common.ui.components.MenuViewDisplay;
import net.dravevan.common.ui.components.SingleViewDisplay;
import net.dravevan.common.ui.view.AccessDeniedView;
import net.dravevan.common.ui.view.NotFoundView;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.common.ui.widget.MenuWidget;

import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.spring.events.EventBus;
import org.vaadin.viritin.layouts.MPanel;

/**
 * Base Vaadin UI implementation.
 */
@SuppressWarnings("serial")
@Getter
public abstract class AbstractUI extends UI {

    /**
     * Optional bean, so it may be null; the back button then navigates to the default view ""
     * instead of asking the resolver.
     */
    @Getter
    private ViewResolver viewResolver;
    @Getter
    private EventBus.UIEventBus eventBus;
    @Getter
    private DisplayBindNavigator navigator;
    @Getter
    private SpringViewProvider viewProvider;
    /**
     * Optional bean; when it is null, the view provider is never told about an access-denied view
     * class.
     */
    @Getter
    private AccessDeniedView accessDeniedView;
    /**
     * Read in init to choose between websocket and long-polling push, so it must be injected
     * before init runs.
     */
    @Getter
    private TransportProperties transportProperties;

    @Autowired
    public void setEventBus(EventBus.UIEventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Autowired
    public void setNavigator(DisplayBindNavigator navigator) {
        this.navigator = navigator;
    }

    @Autowired(required = false)
    public void setViewResolver(ViewResolver viewResolver) {
        this.viewResolver = viewResolver;
    }

    @Autowired
    public void setViewProvider(SpringViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Autowired(required = false)
    public void setAccessDeniedView(AccessDeniedView accessDeniedView) {
        this.accessDeniedView = accessDeniedView;
    }

    @Autowired
    public void setTransportProperties(TransportProperties transportProperties) {
        this.transportProperties = transportProperties;
    }

    @Override
    protected void init(VaadinRequest request) {

        // register window resize listener
        Page.getCurrent().addBrowserWindowResizeListener(new WindowResizeListener());

        // configure the push technology
        getPushConfiguration().setTransport(transportProperties.isWebsocketEnabled() ? Transport.WEBSOCKET : Transport.LONG_POLLING);
        // With automatic mode, changes made inside UI access are pushed to the browser without an
        // explicit push call.
        getPushConfiguration().setPushMode(PushMode.AUTOMATIC);

        // Build navigator and views
        final NotFoundView notFoundView = new NotFoundView();

        // The intersection cast makes the lambda serializable, so it can be stored with the
        // session like the rest of the UI. The target view comes from the resolver, given the
        // previous and current view, or is the default view when no resolver is present.
        Button.ClickListener backBtnListener = (Button.ClickListener & Serializable) event -> getNavigator()
            .navigateTo(Objects.isNull(viewResolver) ? ""
                : viewResolver.getViewName(navigator.getPreviousView(), navigator.getCurrentView()));
        // The not-found view and the access-denied view share the same listener, so both back
        // buttons follow the same resolver rule.
        notFoundView.setBackClickListener(backBtnListener);
        if (Objects.nonNull(accessDeniedView)) {
            accessDeniedView.setBackClickListener(backBtnListener);

            // Registered only when the view bean exists, so the provider never refers to an
            // access-denied view that was not created.
            viewProvider.setAccessDeniedViewClass(AccessDeniedView.class);
        }
        // Navigation to a view name that no provider resolves shows this view.
        navigator.setErrorView(notFoundView);

        // One root panel is shared by the single display and every menu display, so whichever
        // display the navigator picks replaces the same content.
        final SingleComponentContainer container = initUiContentContainer();
        final AbstractViewDisplay singleDisplay = new SingleViewDisplay(getUI(), container);

        final Collection<MenuWidget> menus = buildMenus();
        // add menus and view sets
        for (MenuWidget menu : menus) {
            MenuViewDisplay menuDisplay = new MenuViewDisplay(getUI(), container, menu);
            // Each path from the menu is bound to this menu's display, so views on that path
            // appear inside the menu layout; unbound paths fall back to the default single display
            // set below.
            menu.getEntriesViewPaths().forEach(viewPath -> navigator.bindMenuView(viewPath, menuDisplay));

            // The menu hears every view change, and it also gets the navigator so its entries can
            // navigate.
            navigator.addViewChangeListener(menu);
            menu.setNavigator(navigator);
        }

        // Runs before navigator.init, so subclass user info is in place before the first view is
        // shown.
        updateUserInfo();

        // The default display is set before init, because init takes the display that shows the
        // first view.
        navigator.setDefaultViewDisplay(singleDisplay);
        navigator.init(this, singleDisplay);

        setNavigator(navigator);
    }

    /**
     * Full-size borderless panel set as the UI content; the UI is also made responsive and given
     * the menu and app-background styles.
     */
    private SingleComponentContainer initUiContentContainer() {
        final Panel root = new MPanel().withFullWidth().withFullHeight().withStyleName("borderless");
        Responsive.makeResponsive(this);
        addStyleName(ValoTheme.UI_WITH_MENU);
        addStyleName(Css.APP_BACKGROUND);

        setContent(root);

        return root;
    }

    /**
     * Build menus of the UI.
     *
     * @return collection of menus
     */
    protected abstract Collection<MenuWidget> buildMenus();

    /**
     * Updates the current user info.
     */
    protected abstract void updateUserInfo();


    /**
     * Publishes each browser resize event on the UI event bus, with this listener as the
     * publisher.
     */
    private class WindowResizeListener implements Page.BrowserWindowResizeListener {

        @Override
        public void browserWindowResized(Page.BrowserWindowResizeEvent event) {
            eventBus.publish(this, event);
        }
    }

}
