/*
 * Models the server's boot phase as a normal state that allows only the "boot" view and lists no
 * service descriptions. enter() starts the Boot sequence, a ServerReadyEvent activates the state
 * and a BootFinishEvent deactivates it. While the state is active and the Boot reports ERROR,
 * several licensing events reset the Boot's current step and announce the change, so the sequence
 * can move past the failed step. Listeners are notified only after activate() or deactivate()
 * returns true, or after a step has been reset.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.business.licensing.event.LicensingReachabilityEvent;
import net.dravevan.common.ui.view.View;
import net.dravevan.system.ServerReadyEvent;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
import net.dravevan.system.state.NormalState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server boot state.
 * <p>
 * Accessible issues:
 * <ul>
 * <li>Boot</li>
 * </ul>
 */
public class BootState extends NormalState {

    private static final Logger log = LoggerFactory.getLogger(BootState.class);

    private final Boot boot;

    public BootState(StateManager manager, Boot boot) {
        super(manager);
        this.boot = boot;
    }

    @Override
    public int getPrecedence() {
        // This is the lowest precedence value among the states in these files; the others use 2 to
        // 5.
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "boot";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        return view.getViewName().equals("boot");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Each call returns a fresh, empty, unmodifiable set, because the boot state declares no
        // service descriptions.
        return Collections.unmodifiableSet(new HashSet<ServiceDescription>());
    }

    @Override
    public void enter() {
        // Starts the boot sequence. Activation of the state itself is driven separately, by
        // ServerReadyEvent in handleEvent.
        boot.boot();
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof ServerReadyEvent) {
            // The change is announced only when activate() returns true, so a repeated
            // ServerReadyEvent that gets false sends nothing. The early return skips every check
            // below.
            if (activate()) {
                notifyChange();
                log.trace("{} state activated. Caused by {}", BootState.class.getSimpleName(), event.getClass().getSimpleName());
            }
            return;
        }

        if (event instanceof BootFinishEvent) {
            if (deactivate()) {
                notifyChange();
                log.trace("{} service deactivated. Caused by {}.", BootState.class.getSimpleName(), event);
            }
        }

        if (event instanceof LicensingReachabilityEvent) {
            LicensingReachabilityEvent e = (LicensingReachabilityEvent) event;
            // A licensing-online event resets only a failed LicenseKeyValidation step. An ERROR in
            // any other step is left alone by this event.
            if (isActive() && e.isOnline() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR && boot.getCurrent() instanceof LicenseKeyValidation) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        if (event instanceof PropertyLicenseKeyChangedEvent) {
            PropertyLicenseKeyChangedEvent e = (PropertyLicenseKeyChangedEvent) event;
            // When the event reports equal keys, whatever step is current is reset, not only
            // license validation.
            if (isActive() && e.isKeysEquals() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        if (event instanceof LicenseKeyStateChangeEvent) {
            LicenseKeyStateChangeEvent e = (LicenseKeyStateChangeEvent) event;

            if (isActive() && e.getLicenseKeyState() == LicenseKeyState.OK && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }

        if (event instanceof NewLicenseKeyEvent) {
            // A new license key resets the current step whenever the boot is in ERROR, with no
            // further condition on the event.
            if (isActive() && boot.getState() == net.dravevan.system.bootstrap.boot.BootState.ERROR) {
                boot.getCurrent().reset();
                notifyChange();
            }
        }
    }

    public Boot getBoot() {
        return boot;
    }
}
