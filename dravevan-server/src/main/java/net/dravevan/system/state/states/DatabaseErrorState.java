/*
 * Error state raised while the database is unreachable: a DatabaseReachabilityEvent that is not
 * connected activates it, and a connected one deactivates it, each transition followed by
 * notifyChange. While the state applies, only the error/database view is allowed. It publishes a
 * fixed table of service descriptions that is built once at construction. In that table the three
 * notification services are marked as able to run and the remaining twelve are not.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.database.event.DatabaseReachabilityEvent;
import net.dravevan.common.ui.view.View;
import net.dravevan.system.state.ErrorState;
import net.dravevan.system.state.StateManager;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DatabaseErrorState issue.
 * <p>
 * Accessible issues:
 * <ul>
 * <li>Database error</li>
 * </ul>
 */
public class DatabaseErrorState extends ErrorState {

    private static final Logger log = LoggerFactory.getLogger(DatabaseErrorState.class);

    /**
     * Built by a field initializer, which Java runs after the superclass constructor returns, so
     * getService works on whatever the ErrorState constructor set up. Nothing in this class
     * changes the map afterwards.
     */
    private final Map<String, ServiceDescription> servicesDescriptions = getDefaultConfiguration();

    public DatabaseErrorState(StateManager manager) {
        super(manager);
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        // Keys match the names passed to getService. Because this is a HashMap, putting the same
        // key twice would keep only the later entry.
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // running issues
        servicesDescriptions.put("Slack notifications", ServiceDescription.builder()
                .service(getService("Slack notifications"))
                .canRun(true)
                .build());

        servicesDescriptions.put("Pushover notifications", ServiceDescription.builder()
                .service(getService("Pushover notifications"))
                .canRun(true)
                .build());

        // None of these entries calls canStart, unlike the running entries in the confirmation and
        // license-error states.
        servicesDescriptions.put("Email notifications", ServiceDescription.builder()
                .service(getService("Email notifications"))
                .canRun(true)
                .build());

        // stopped issues
        servicesDescriptions.put("Auto delete backups", ServiceDescription.builder()
                .service(getService("Auto delete backups"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Auto delete history job(s)", ServiceDescription.builder()
                .service(getService("Auto delete history job(s)"))
                .canRun(false)
                .build());

        // Discovery and scanning jobs, together with every auto import, are listed as unable to
        // run in this state.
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

        // The license jobs and the properties file observer are also marked not runnable here,
        // whereas LicenseKeyErrorState lets License refresh and the observer run and start.
        servicesDescriptions.put("License refresh", ServiceDescription.builder()
                .service(getService("License refresh"))
                .canRun(false)
                .build());

        servicesDescriptions.put("License synchronization", ServiceDescription.builder()
                .service(getService("License synchronization"))
                .canRun(false)
                .build());

        servicesDescriptions.put("Properties file observer", ServiceDescription.builder()
                .service(getService("Properties file observer"))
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
        // This is the largest precedence number among the states in these files: boot uses 1,
        // license error 2, confirmation 3 and licensing offline 4.
        return 5;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "error/database";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        // Only the database error page is permitted, and the login flag is ignored.
        return view.getViewName().equals("error/database");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Copies the map values into a new HashSet and wraps it, so callers get a read-only
        // snapshot instead of a live view of the map.
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void handleEvent(DravevanEvent event) {
        // Events of any other type are ignored, because this state reacts only to database
        // reachability.
        if (event instanceof DatabaseReachabilityEvent) {
            log.trace("Handling {}", event);
            DatabaseReachabilityEvent e = (DatabaseReachabilityEvent) event;
            // A connected event deactivates the state and a disconnected one activates it. For
            // example, two disconnected events in a row notify once, provided the second
            // activate() call returns false.
            if (e.isConnected()) {
                if (deactivate()) {
                    notifyChange();
                    log.trace("{} service deactivated. Invoked by {}", DatabaseErrorState.class.getSimpleName(), e);
                }
            } else {
                if (activate()) {
                    notifyChange();
                    log.trace("{} service activated. Invoked by {}", DatabaseErrorState.class.getSimpleName(), e);
                }
            }
        }
    }

}
