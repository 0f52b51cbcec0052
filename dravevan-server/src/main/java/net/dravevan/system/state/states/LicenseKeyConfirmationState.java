/*
 * Confirmation state governed by the key comparison in PropertyLicenseKeyChangedEvent. It
 * activates when an event reports unequal keys and deactivates when one reports equal keys or when
 * a NewLicenseKeyEvent arrives. While active, it permits only the license_key_confirm view. It
 * publishes a fixed set of service descriptions in which the properties file observer may run and
 * start and nine other services may not. Each transition is followed by notifyChange only when
 * activate() or deactivate() returns true.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.common.ui.view.View;
import net.dravevan.system.state.ConfirmationState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LicenseKeyConfirmationState issue.
 * <p>
 * Accessible issues:
 * <ul>
 * <li>License confirmation</li>
 * </ul>
 */
public class LicenseKeyConfirmationState extends ConfirmationState {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyConfirmationState.class);

    /**
     * Filled once by the field initializer after the superclass constructor has run, and nothing
     * in this class changes it later.
     */
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();

    public LicenseKeyConfirmationState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        // Unlike DatabaseErrorState, this table lists neither License refresh nor License
        // synchronization, nor any notification service.
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // running issues
        servicesDescriptions.put("Properties file observer", ServiceDescription.builder()
                .service(getService("Properties file observer"))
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

        servicesDescriptions.put("Auto delete backups", ServiceDescription.builder()
                .service(getService("Auto delete backups"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Auto delete history job(s)", ServiceDescription.builder()
                .service(getService("Auto delete history job(s)"))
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

        servicesDescriptions.put("PRTG auto import", ServiceDescription.builder()
                .service(getService("PRTG auto import"))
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
        // Precedence 3 sits between the license error state (2) and the licensing offline state
        // (4).
        return 3;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "license_key_confirm";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Calling equals on the literal makes a null view name yield false instead of throwing.
        return "license_key_confirm".equals(view.getViewName());
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Returns a new unmodifiable copy of the map's values, so later edits to the map would not
        // show through to callers.
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof PropertyLicenseKeyChangedEvent) {
            PropertyLicenseKeyChangedEvent e = (PropertyLicenseKeyChangedEvent) event;

            // Equal keys clear the state and any difference raises it. For example, an event with
            // unequal keys makes activate() return true and listeners are notified; the same event
            // again changes nothing if activate() then returns false.
            if (e.isKeysEquals()) {
                if (deactivate()) {
                    notifyChange();
                    log.trace("{} state deactivated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), e);
                }
            } else {
                if (activate()) {
                    notifyChange();
                    log.trace("{} state activated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), e);
                }
            }

            // Returning here keeps the NewLicenseKeyEvent check from running for this event.
            return;
        }

        if (event instanceof NewLicenseKeyEvent) {
            // A new license key always clears the confirmation, whatever the keys compared before,
            // and never activates it.
            if (deactivate()) {
                notifyChange();
                log.trace("{} state deactivated. Caused by {}", LicenseKeyConfirmationState.class.getSimpleName(), event);
            }

            return;
        }

    }
}
