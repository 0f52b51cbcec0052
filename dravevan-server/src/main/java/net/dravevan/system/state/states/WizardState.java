/*
 * Routes users through the setup wizard while this state is active. It activates on a
 * BootFinishEvent that requires the wizard and deactivates on WizardFinishedEvent; OkState reacts
 * to the same two events the opposite way. While active it admits only wizard views and describes
 * no services.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.state.NormalState;
import net.dravevan.system.state.State;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WizardState extends NormalState {

    private static final Logger log = LoggerFactory.getLogger(WizardState.class);

    private final Wizard wizard;

    public WizardState(StateManager stateManager, Wizard wizard) {
        super(stateManager);
        this.wizard = wizard;
    }

    @Override
    public int getPrecedence() {
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // The first match wins: the finalizing view while the wizard runs or has failed, then the
        // first invalid page from the wizard's data storage, then the EULA page.
        String viewName = null;
        if (wizard.isRunning() || wizard.isFailed()) {
            viewName = "wizard/finalizing";
        }
        if (viewName == null) {
            viewName = wizard.getDataStorage().getFirstInvalidViewName();
        }
        if (viewName == null) {
            viewName = "wizard/eula";
        }
        log.trace("[getViewName] user logged in = {}, current view = {}, returned view = {}. {}", isLoggedIn, currentView == null ? "" : currentView.getViewName(), viewName, wizard);
        return viewName;
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Login status is ignored, and a null view is refused because instanceof is false for
        // null.
        return view instanceof AbstractWizardView;
    }

    @Override
    public Set<State.ServiceDescription> getDescriptions() {
        // Empty, so this state describes no services.
        return Collections.unmodifiableSet(new HashSet<>());
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof WizardFinishedEvent) {
            // notifyChange and the trace run only when deactivate() reports true.
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", WizardState.class.getSimpleName(), event);
            }

            return;
        }
        if (event instanceof BootFinishEvent) {
            BootFinishEvent e = (BootFinishEvent) event;
            // activate() is called only when the boot reports that the wizard is required, because
            // the && skips it otherwise.
            if (e.isWizardRequired() && activate()) {
                notifyChange();
                log.trace("{} state activated. Caused by {}", WizardState.class.getSimpleName(), event);
            }
        }
    }
}
