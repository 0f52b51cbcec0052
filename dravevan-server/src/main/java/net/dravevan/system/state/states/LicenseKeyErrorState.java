/*
 * Error state driven by license key validity: a LicenseKeyStateChangeEvent carrying DENIED or
 * USAGE_EXCEEDED activates it, one carrying OK deactivates it, and a NewLicenseKeyEvent also
 * deactivates it. The last reported key state is stored so that getViewName can check it, and both
 * failing values map to error/license. The published service descriptions let the properties file
 * observer and license refresh run and start. Discovery, scanning, three importers and config push
 * are stopped.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.common.ui.view.View;
import net.dravevan.system.state.ErrorState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LicenseKeyErrorState issue.
 * <p>
 * Accessible issues:
 * <ul>
 * <li>License error</li>
 * </ul>
 */
public class LicenseKeyErrorState extends ErrorState {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyErrorState.class);

    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();
    /**
     * Holds the last value received from a LicenseKeyStateChangeEvent. It is null until the first
     * such event and is not changed by NewLicenseKeyEvent.
     */
    private LicenseKeyState licenseKeyState;

    public LicenseKeyErrorState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // running issues
        servicesDescriptions.put("Properties file observer", ServiceDescription.builder()
                .service(getService("Properties file observer"))
                .canRun(true)
                .canStart(true)
                .build());

        servicesDescriptions.put("License refresh", ServiceDescription.builder()
                .service(getService("License refresh"))
                .canRun(true)
                .canStart(true)
                .build());

        // stopped issues
        servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder()
                .service(getService("Discovery & Backup"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Network scan", ServiceDescription.builder()
                .service(getService("Network scan"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Netxms auto import", ServiceDescription.builder()
                .service(getService("Netxms auto import"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Zabbix auto import", ServiceDescription.builder()
                .service(getService("Zabbix auto import"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Powercode auto import", ServiceDescription.builder()
                .service(getService("Powercode auto import"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Config push", ServiceDescription.builder()
                .service(getService("Config push"))
                .canRun(false)
                .build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        // Precedence 2 is just above the boot state's 1 among the states in these files.
        return 2;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // Both failing states lead to the same page, and any other value, including OK, throws,
        // since the state deactivates on OK. For example, after DENIED the view is error/license;
        // after an OK event the stored value is OK and this call would throw.
        switch (licenseKeyState) {
            case DENIED:
            case USAGE_EXCEEDED:
                return "error/license";
            default:
                throw new IllegalStateException("LicenseErrorState should not be active if LicenseKeyState == OK !!!");
        }
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        return view.getViewName().equals("error/license");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Returns a read-only copy of the map values, and the map itself is not changed after
        // construction in this class.
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof LicenseKeyStateChangeEvent) {
            LicenseKeyStateChangeEvent e = (LicenseKeyStateChangeEvent) event;

            // The value is stored before the switch, so it is recorded even when activation or
            // deactivation reports no change.
            this.licenseKeyState = e.getLicenseKeyState();

            switch (e.getLicenseKeyState()) {
                case DENIED:
                case USAGE_EXCEEDED:
                    if (activate()) {
                        notifyChange();
                        log.trace("{} state activate. Invoked by {}", LicenseKeyStateChangeEvent.class.getSimpleName(), e);
                    }
                    break;
                case OK:
                    if (deactivate()) {
                        notifyChange();
                        log.trace("{} state deactivated. Invoked by {}", LicenseKeyStateChangeEvent.class.getSimpleName(), e);
                    }
                    break;
                // Reached only for LicenseKeyState values other than the three handled above. The
                // field has already taken that value when the exception is thrown.
                default:
                    throw new IllegalStateException("Unsupported license key state = " + e.getLicenseKeyState().toString());
            }

            return;
        }

        // Deactivates without touching licenseKeyState, so a DENIED value stays stored after a new
        // key arrives.
        if (event instanceof NewLicenseKeyEvent) {
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", LicenseKeyErrorState.class.getSimpleName(), event);
            }

            return;
        }
    }
}
