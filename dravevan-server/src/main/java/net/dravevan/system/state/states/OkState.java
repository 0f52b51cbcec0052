/*
 * Models the normal running state: which views users may reach and which background services may
 * run. The constructor builds a map of service descriptions keyed by name, and handleEvent changes
 * entries in place and calls notifyChange to republish them. Boot finishing without a wizard, or
 * the wizard finishing, activates the state and queues license synchronization and discovery or
 * backup tasks. Logins and logouts toggle "License refresh" by the logged-in user count, and a new
 * license key queues another synchronization.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.aaa.event.UserLoginSuccessfulEvent;
import net.dravevan.business.aaa.event.UserLogoutEvent;
import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.licensing.LicenseSynchronizationService;
import net.dravevan.business.metrics.Metrics;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.common.ui.view.View;
import net.dravevan.schema.SystemSettings;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.state.NormalState;
import net.dravevan.system.state.State;
import net.dravevan.system.state.StateManager;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.view.PasswordRecoveryView;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OkState extends NormalState {

    private static final Logger log = LoggerFactory.getLogger(OkState.class);

    private final Metrics metrics;
    private final SystemSettingsRepository systemSettingsRepo;
    /**
     * Other methods look entries up by literal names, so each key must match its getService name
     * and those lookups exactly.
     */
    private Map<String, State.ServiceDescription> servicesDescriptions;

    public OkState(StateManager stateManager, Metrics metrics, SystemSettingsRepository systemSettingsRepo) {
        super(stateManager);
        this.metrics = metrics;
        this.systemSettingsRepo = systemSettingsRepo;
        this.servicesDescriptions = getDefaultConfiguration();
    }

    /**
     * Every entry may run except "License refresh" and "Licensing offline". runOrder is 1 for the
     * two auto-delete jobs, 2 for discovery, scan and push, and 3 for license synchronization; the
     * rest keep the builder default.
     */
    private Map<String, State.ServiceDescription> getDefaultConfiguration() {
        Map<String, State.ServiceDescription> serviceDescriptions = new HashMap<>();

        serviceDescriptions.put("Discovery & Backup", ServiceDescription.builder().service(getService("Discovery & Backup")).canRun(true).canStart(true).runOrder(2).build());
        serviceDescriptions.put("Network scan", ServiceDescription.builder().service(getService("Network scan")).canRun(true).canStart(true).runOrder(2).build());
        serviceDescriptions.put("Config push", ServiceDescription.builder().service(getService("Config push")).canRun(true).canStart(true).runOrder(2).build());
        serviceDescriptions.put("Auto delete backups", ServiceDescription.builder().service(getService("Auto delete backups")).canRun(true).canStart(true).runOrder(1).build());
        serviceDescriptions.put("Auto delete history job(s)", ServiceDescription.builder().service(getService("Auto delete history job(s)")).canRun(true).canStart(true).runOrder(1).build());
        serviceDescriptions.put("Netxms auto import", ServiceDescription.builder().service(getService("Netxms auto import")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Zabbix auto import", ServiceDescription.builder().service(getService("Zabbix auto import")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Powercode auto import", ServiceDescription.builder().service(getService("Powercode auto import")).canRun(true).canStart(true).build());
        serviceDescriptions.put("PRTG auto import", ServiceDescription.builder().service(getService("PRTG auto import")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Notifications dispatcher", ServiceDescription.builder().service(getService("Notifications dispatcher")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Slack notifications", ServiceDescription.builder().service(getService("Slack notifications")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Pushover notifications", ServiceDescription.builder().service(getService("Pushover notifications")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Email notifications", ServiceDescription.builder().service(getService("Email notifications")).canRun(true).canStart(true).build());
        serviceDescriptions.put("Properties file observer", ServiceDescription.builder().service(getService("Properties file observer")).canRun(true).canStart(true).build());
        serviceDescriptions.put("License synchronization", ServiceDescription.builder().service(getService("License synchronization")).canRun(true).canStart(true).runOrder(3).build());
        // Starts disabled; updateLicenseRefreshServiceDescription enables it while the logged-in
        // user count is nonzero.
        serviceDescriptions.put("License refresh", ServiceDescription.builder().service(getService("License refresh")).canRun(false).build());
        serviceDescriptions.put("Licensing offline", ServiceDescription.builder().service(getService("Licensing offline")).canRun(false).build());
        serviceDescriptions.put("Product version check", ServiceDescription.builder().service(getService("Product version check")).canRun(true).canStart(true).build());

        return serviceDescriptions;
    }

    @Override
    public int getPrecedence() {
        return 1;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        if (isLoggedIn && currentView instanceof AbstractApplicationView) {
            return currentView.getViewName();
        }
        if (!isLoggedIn && currentView instanceof PasswordRecoveryView) {
            return currentView.getViewName();
        }
        if (!isLoggedIn) {
            return "";
        }
        // Reached by a logged-in user on a view that is not an application view, or with a null
        // currentView, since instanceof is false for null. Logged-out users get the empty name
        // instead, which isViewAccessAllowed admits.
        return "menu/dashboard";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        if (isLoggedIn && view instanceof AbstractApplicationView) {
            return true;
        }
        // The parentheses pair only the empty-name test with the logged-out check. A view named
        // "password_recovery" is therefore admitted even for a logged-in user whose view is not an
        // application view.
        if ((!isLoggedIn && view.getViewName().equals("")) || view.getViewName().equals("password_recovery")) {
            return true;
        }
        return false;
    }

    /**
     * The returned set is read-only, but its elements are the same ServiceDescription objects this
     * state later changes in place.
     */
    @Override
    public Set<ServiceDescription> getDescriptions() {
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    /**
     * Login and logout share one path, and notifyChange runs only when the "License refresh" entry
     * actually changed. Repeated events with an unchanged user count therefore republish nothing.
     */
    @Override
    protected void handleEvent(DravevanEvent event) {
        if (event instanceof UserLoginSuccessfulEvent) {
            boolean hasChanged = updateLicenseRefreshServiceDescription(event);
            if (hasChanged) {
                notifyChange();
            }
            return;
        }
        if (event instanceof UserLogoutEvent) {
            boolean hasChanged = updateLicenseRefreshServiceDescription(event);
            if (hasChanged) {
                notifyChange();
            }
            return;
        }
        if (event instanceof WizardFinishedEvent) {
            selfActivate(event);
            notifyChange();
            return;
        }
        if (event instanceof BootFinishEvent) {
            BootFinishEvent e = (BootFinishEvent) event;
            // When the wizard is required, this state stays inactive and WizardState activates on
            // the same event; this state activates later, on WizardFinishedEvent.
            if (!e.isWizardRequired()) {
                selfActivate(event);
                notifyChange();
            }
            return;
        }

        if (event instanceof NewLicenseKeyEvent) {
            requestLicenseSync();
            notifyChange();
        }
    }

    /**
     * The follow-up work runs only when activate() reports true. The License refresh result is
     * ignored because both callers call notifyChange right afterwards.
     */
    private void selfActivate(DravevanEvent event) {
        if (activate()) {
            updateLicenseRefreshServiceDescription(event);
            requestLicenseSync();
            requestDiscoveryOrBackup();
            log.trace("{} state activated. Caused by {}", OkState.class.getSimpleName(), event);
            log.info("Dravevan is ready; enjoy the application :)");
        }
    }

    /**
     * @return whether service description were changed
     */
    private boolean updateLicenseRefreshServiceDescription(DravevanEvent event) {
        // A missing USERS_LOGGED_COUNT metric counts as 0.
        int count = (Integer) metrics.getMetrics().getOrDefault(MetricsType.USERS_LOGGED_COUNT, 0);
        if (count == 0) {
            // Compares with the published output rather than the local map, so the method returns
            // true whenever the published entry differs from the wanted one or is absent. With a
            // count of 0 and canRun true in the output, the local entry is set to canRun false and
            // the method returns true; if the output already shows false, it returns false. Only
            // canRun is cleared here, and canStart is kept.
            ServiceDescription sd = findWithinOutput("License refresh");
            if (sd == null || sd.isCanRun()) {
                ServiceDescription description = servicesDescriptions.get("License refresh");
                description.setCanRun(false);
                log.trace("{} updated {}. Caused by {}. Users logged = 0", OkState.class.getSimpleName(), servicesDescriptions.get("License refresh"), event);
                return true;
            }
        } else {
            // With two users logged in and canRun false in the output, canRun and canStart are set
            // to true and the method returns true.
            ServiceDescription sd = findWithinOutput("License refresh");
            if (sd == null || !sd.isCanRun()) {
                ServiceDescription description = servicesDescriptions.get("License refresh");
                description.setCanRun(true);
                description.setCanStart(true);
                log.trace("{} updated {}. Caused by {}. Users logged = {}",
                        OkState.class.getSimpleName(),
                        servicesDescriptions.get("License refresh"),
                        event, metrics.getMetrics().get(MetricsType.USERS_LOGGED_COUNT));
                return true;
            }
        }
        return false;
    }

    private void requestLicenseSync() {
        ServiceDescription description = servicesDescriptions.get("License synchronization");
        // Registered under "license-sync". The service is looked up and cast only when the task
        // runs.
        description.addServiceServiceTaskExecutor("license-sync", () -> {
                    LicenseSynchronizationService service = (LicenseSynchronizationService) getService("License synchronization");
                    service.synchronizeDevices();
                }
        );
    }

    private void requestDiscoveryOrBackup() {
        ServiceDescription description = servicesDescriptions.get("Discovery & Backup");
        // Registered under "disc-backup". The settings are read when the task runs, not when it is
        // queued, so the values current at that moment decide what starts.
        description.addServiceServiceTaskExecutor("disc-backup", () -> {
                    DiscoveryBackupService service = (DiscoveryBackupService) getService("Discovery & Backup");
                    SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
                    // The two flags are independent: one run can start async discovery, async
                    // backup, both or neither.
                    if (systemSettings.isDiscoverUnDiscoveredOnStart()) {
                        service.discoverUnDiscoveredAsync();
                    }
                    if (systemSettings.isBackupAllOnStart()) {
                        service.backupAllDiscoveredAsync();
                    }
                }
        );
    }

    /**
     * A linear search by each service's own name. It returns null when no service matches, which
     * updateLicenseRefreshServiceDescription treats as needing an update.
     */
    private ServiceDescription findWithinOutput(String name) {
        for (ServiceDescription sd : getCurrentOutput().getServicesDescriptions()) {
            if (sd.getService().getName().equals(name)) {
                return sd;
            }
        }
        return null;
    }
}
