/*
 * Picks the view name to show by asking StateManager, given whether the current user is logged in
 * and which view is current.
 */
package net.dravevan.ui;

import java.util.Objects;

import net.dravevan.common.ui.view.View;
import net.dravevan.common.ui.view.ViewResolver;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.support.SecurityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewResolverImpl implements ViewResolver {

    private static final Logger log = LoggerFactory.getLogger(ViewResolverImpl.class);
    private static final long serialVersionUID = 7072019033811631099L;
    private final StateManager stateManager;

    /**
     * previousView is never read; the result depends only on login state and currentView, which
     * may be null and is then logged as the text "null".
     */
    @Override
    public String getViewName(View previousView, View currentView) {
        boolean logged = SecurityUtils.isLoggedIn();
        String resolvedView = stateManager.getViewName(logged, currentView);

        log.trace("Resolved view = '{}'. User logged in = '{}'. Current view = '{}'",
                resolvedView, logged, Objects.isNull(currentView) ? "null" : currentView.getViewName());

        return resolvedView;
    }

    public ViewResolverImpl(StateManager stateManager) {
        this.stateManager = stateManager;
    }
}
