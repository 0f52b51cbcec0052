/*
 * Decides for each view instance whether navigation may go ahead. The view named "system" is
 * always let through, and every other view is judged by the state manager from whether an account
 * is present in the session. Each decision is logged at trace level.
 */
package net.dravevan.ui.support;

import com.vaadin.navigator.View;
import com.vaadin.spring.access.ViewInstanceAccessControl;
import com.vaadin.ui.UI;

import net.dravevan.system.state.StateManager;
import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewAccessControlHandler implements ViewInstanceAccessControl {

    private static final Logger log = LoggerFactory.getLogger(ViewAccessControlHandler.class);
    private final StateManager stateManager;

    @Override
    public boolean isAccessGranted(UI ui, String beanName, View view) {
        // The cast requires every navigated view to extend AbstractView; any other View type
        // throws ClassCastException here.
        AbstractView uiView = (AbstractView) view;

        if (uiView.getViewName().equals("system")) { // system view is allowed always
            return true;
        }

        boolean isLogged = SecurityUtils.isLoggedIn();
        boolean accessAllowed = stateManager.isViewAccessAllowed(isLogged, uiView);

        log.trace("Access allowed = {}. User logged in = {}. Request access to view = {}",
                accessAllowed, isLogged, uiView.getViewName());

        return accessAllowed;
    }

    public ViewAccessControlHandler(StateManager stateManager) {
        this.stateManager = stateManager;
    }
}
