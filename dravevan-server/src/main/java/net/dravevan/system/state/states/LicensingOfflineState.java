/*
 * Error state for an unreachable licensing service, driven by LicensingReachabilityEvent and
 * LicensingOfflineTooLongEvent. Reachability events activate it when the service is offline or SSL
 * has failed, and deactivate it when the service is online without an SSL failure. The too-long
 * event marks the outage as prolonged and adds stopped entries for discovery, scanning, four
 * importers and config push. Until the outage is prolonged, if the active normal state is an
 * OkState, the view name and view access are delegated to that state. Otherwise only the two
 * licensing error pages are allowed, and which one is shown depends on whether an SSL failure was
 * seen.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.licensing.event.LicensingOfflineTooLongEvent;
import net.dravevan.business.licensing.event.LicensingReachabilityEvent;
import net.dravevan.common.ui.view.View;
import net.dravevan.system.state.ErrorState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingOfflineState extends ErrorState {

    private static final Logger log = LoggerFactory.getLogger(LicensingOfflineState.class);

    /**
     * Set by LicensingOfflineTooLongEvent even when the state is inactive, and cleared only when
     * an online reachability event deactivates the state.
     */
    private boolean licensingOfflineTooLong;
    /**
     * Set by a reachability event that reports an SSL failure; when set, it selects
     * error/licensing_error over error/licensing_offline.
     */
    private boolean sslFailed = false;
    /**
     * Starts with the Licensing offline entry runnable and the two license jobs stopped. Later
     * events and leave() change its contents.
     */
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();

    public LicensingOfflineState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // running issues
        servicesDescriptions.put("Licensing offline", ServiceDescription.builder()
                .service(getService("Licensing offline"))
                .canRun(true)
                .canStart(true)
                .build());

        // stopped issues
        servicesDescriptions.put("License synchronization", ServiceDescription.builder()
                .service(getService("License synchronization"))
                .canRun(false)
                .build());

        servicesDescriptions.put("License refresh", ServiceDescription.builder()
                .service(getService("License refresh"))
                .canRun(false)
                .build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        // Among the states in these files, only DatabaseErrorState uses a larger value, 5.
        return 4;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        // For example, if the outage is not yet too long and the active normal state is an
        // OkState, that state's view is returned. After the too-long event, the result is
        // error/licensing_error when sslFailed is true and error/licensing_offline otherwise.
        if (!licensingOfflineTooLong && (getActiveNormalState() instanceof OkState)) {
            return getActiveNormalState().getViewName(isLoggedIn, currentView);
        }

        if (sslFailed) {
            return "error/licensing_error";
        }

        return "error/licensing_offline";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        if (!licensingOfflineTooLong && (getActiveNormalState() instanceof OkState)) {
            return getActiveNormalState().isViewAccessAllowed(isLoggedIn, view);
        }

        return view.getViewName().equals("error/licensing_offline")
                || view.getViewName().equals("error/licensing_error");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void leave() {
        // Removes the discovery entry and the four importer entries that the too-long branch adds.
        servicesDescriptions.remove("Discovery & Backup");
        servicesDescriptions.remove("Netxms auto import");
        servicesDescriptions.remove("Zabbix auto import");
        servicesDescriptions.remove("Powercode auto import");
        servicesDescriptions.remove("PRTG auto import");
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof LicensingReachabilityEvent) {
            LicensingReachabilityEvent e = (LicensingReachabilityEvent) event;

            // SSL failure is checked first, so an event that is both online and SSL-failed still
            // activates the state.
            if (e.isSslFailed()) {
                sslFailed = true;
                // The Licensing offline entry is replaced with a non-runnable one only when this
                // event newly activates the state. If the state was already active, the entry
                // stays as it was.
                if (activate()) {
                    // on SSL failure the licensing service is marked as not runnable
                    servicesDescriptions.put("Licensing offline", ServiceDescription.builder()
                            .service(getService("Licensing offline"))
                            .canRun(false)
                            .build());

                    notifyChange();
                    log.trace("{} state activated. Invoked by {}", LicensingOfflineState.class.getSimpleName(), event);
                }
            } else if (e.isOnline() && !e.isSslFailed()) {
                // The too-long flag is cleared only when deactivate() returns true, so delegation
                // to an OkState becomes possible again after recovery.
                if (deactivate()) {
                    licensingOfflineTooLong = false;
                    notifyChange();
                    log.trace("{} state deactivated. Invoked by {}", LicensingOfflineState.class.getSimpleName(), event);
                }
            } else {
                // Offline without an SSL failure activates the state but leaves the service
                // descriptions unchanged.
                if (activate()) {
                    notifyChange();
                    log.trace("{} state activated. Invoked by {}", LicensingOfflineState.class, event);
                }
            }

            return;
        }

        if (event instanceof LicensingOfflineTooLongEvent) {
            licensingOfflineTooLong = true;

            // The flag is already set above, so a too-long event that arrives while the state is
            // inactive still affects later view choices.
            if (!isActive()) {
                log.error("{} event should occur while this {} is active!", "Licensing offline", event);
                return;
            }

            // Each put replaces any earlier entry under the same key, so repeated too-long events
            // leave one entry per service.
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

            servicesDescriptions.put("PRTG auto import", ServiceDescription.builder()
                    .service(getService("PRTG auto import"))
                    .canRun(false)
                    .build());

            servicesDescriptions.put("Config push", ServiceDescription.builder()
                    .service(getService("Config push"))
                    .canRun(false)
                    .build());

            notifyChange();
        }
    }

}
