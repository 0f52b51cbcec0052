/*
 * Shows a dashboard made of a licence-usage bar, three statistics tiles and a tab sheet of history
 * grids for device, import, network scan and config push jobs. On each entry the view rebuilds its
 * layout, fills every value once and starts a timer that calls refresh again at the configured
 * interval. refresh pulls one metrics map from the dashboard service for the session and
 * running-job tiles, and runs separate device and credential queries for the global tile. Pushed
 * events reach onEvent, which refreshes a grid, or in two cases only a grid that the
 * tab-visibility flags mark as shown, or swaps in a newer-version button. The label fields are
 * created once and written by the update methods, while the grid and layout fields are assigned
 * inside buildUi, so buildUi must run before refresh, the tab listener or onEvent touch them.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Responsive;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.renderers.DateRenderer;

import de.akquinet.engineering.vaadin.timerextension.TimerExtension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dravevan.business.core.event.DeviceBackedUpEvent;
import net.dravevan.business.core.event.DeviceDiscoveredEvent;
import net.dravevan.business.core.event.PushHistoryJobCreatedEvent;
import net.dravevan.business.core.event.ScanHistoryJobCreatedEvent;
import net.dravevan.business.importer.event.ImportEvent;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.DarkThemeSwitchWidget;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.NewerVersionWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.converter.DateConverter;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.HistoryJob;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.Role;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.UiProperties;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.DeviceToDeviceDescriptionConverter;
import net.dravevan.unsorted.event.MassEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

@SpringView(name = DashboardView.VIEW)
public class DashboardView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(DashboardView.class);
    private static final long serialVersionUID = 3034409932008878351L;

    /**
     * Serves as both the SpringView registration name and the value getViewName returns, so
     * navigation and the view's own name always match.
     */
    public static final String VIEW = "menu/dashboard";

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Rebuilds the whole layout for the current role, fills it at once and then starts a timer
     * that re-runs refresh on every tick.
     */
    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // buildUi has to run first: refresh writes into labels that buildUi places in the layout,
        // and updateNewerVersion dereferences newerVersionLayout, which stays null until buildUi
        // creates it.
        buildUi(getRole());
        // Without this call the tiles would show their placeholders, such as "N/A" and "0", until
        // the first timer tick.
        refresh();

        TimerExtension timer = new TimerExtension(this);
        // The period is given in milliseconds, so a configured value of 5000 makes refresh run
        // every five seconds.
        timer.setIntervalInMs(uiProperties.getDashboardRefreshPeriod());
        timer.addTimerListener(e -> refresh());
        timer.start();
    }

    /**
     * Takes one metrics snapshot and fans it out to the update methods in order: licence, uptime,
     * session counters, global counts, running jobs, and finally the newer-version check.
     */
    private void refresh() {
        Map<MetricsType, Object> metrics = vaadinDashboardService.getMetrics();

        // The two licence values are the only metrics checked for null; if either is missing, the
        // label and bar keep whatever they last showed.
        final Object licenseUsed = metrics.get(MetricsType.LICENSE_USED);
        final Object licenseAvailable = metrics.get(MetricsType.LICENSE_AVAILABLE);

        if (licenseUsed != null && licenseAvailable != null) {
            updateLicenseUsedIndicator((Long) licenseUsed, (Long) licenseAvailable);
        }

        // Casting an Object to a primitive first casts to the wrapper and then unboxes it. Each
        // entry read this way must therefore be present and hold a Long for the (long) casts or an
        // Integer for the (int) casts; otherwise the cast throws and the rest of refresh does not
        // run.
        updateCurrentSessionUptime((long) metrics.get(MetricsType.SERVER_STARTUP_TIME));

        updateCurrentSessionStatistics(
                (long) metrics.get(MetricsType.SERVER_DISCOVERY_TOTAL),
                (long) metrics.get(MetricsType.SERVER_BACKUP_TOTAL),
                (int) metrics.get(MetricsType.CORE_DURATION_DISCOVERY_MIN),
                (int) metrics.get(MetricsType.CORE_DURATION_DISCOVERY_AVG),
                (int) metrics.get(MetricsType.CORE_DURATION_DISCOVERY_MAX),
                (int) metrics.get(MetricsType.CORE_DURATION_BACKUP_MIN),
                (int) metrics.get(MetricsType.CORE_DURATION_BACKUP_AVG),
                (int) metrics.get(MetricsType.CORE_DURATION_BACKUP_MAX),
                (long) metrics.get(MetricsType.SERVER_IMPORT_TOTAL),
                (long) metrics.get(MetricsType.SERVER_NOTIFICATION_TOTAL)
        );

        // The device and backup counts are scoped to the current user's group; the unique
        // credential count takes no group argument.
        updateGlobalSystemStatistics(
                deviceService.countDevices(getGroup()),
                deviceService.getDevicesBackupsCount(getGroup()),
                dcService.getUniqueCredentialsCountUsedBySystem()
        );

        updateCurrentlyRunningJobsStatistics(
                (int) metrics.get(MetricsType.CORE_RUNNING_DISCOVERY),
                (int) metrics.get(MetricsType.CORE_RUNNING_BACKUP),
                (int) metrics.get(MetricsType.CORE_RUNNING_SCAN),
                (int) metrics.get(MetricsType.CORE_RUNNING_INTERACTION),
                (int) metrics.get(MetricsType.CORE_LOAD_DISCOVERY),
                (int) metrics.get(MetricsType.CORE_LOAD_BACKUP),
                (int) metrics.get(MetricsType.CORE_LOAD_SCAN),
                (int) metrics.get(MetricsType.CORE_LOAD_INTERACTION)
        );

        // getNewerVersion returns an Optional, so the button is replaced only when a version is
        // present; an empty result leaves any earlier button in place.
        vaadinDashboardService.getNewerVersion().ifPresent(this::updateNewerVersion);
    }

    /**
     * After the base class handles the event, the type decides which grid is refreshed. The device
     * and import grids are refreshed only while their flags are set, while the scan and push grids
     * are refreshed on every matching event.
     */
    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);
        if (event instanceof MassEvent) {
            MassEvent m = (MassEvent) event;

            // Device job events arrive bundled in a MassEvent. Each discovered or backed-up event
            // triggers its own refresh, so a batch of three such events can refresh a grid three
            // times; any other member is skipped.
            for (DravevanEvent gae : m.getEvents()) {
                if (!(gae instanceof DeviceDiscoveredEvent) && !(gae instanceof DeviceBackedUpEvent)) {
                    continue;
                }

                // The two event types expose the job through different getters. An event that
                // carries no job is skipped.
                DeviceHistoryJob dhj = gae instanceof DeviceDiscoveredEvent ? ((DeviceDiscoveredEvent) gae).getDhj() : ((DeviceBackedUpEvent) gae).getDeviceHistoryJob();
                if (dhj == null) {
                    continue;
                }

                // A job whose error log list is null counts as successful. Because the tab
                // listener always sets the two device flags together, a successful job that falls
                // into the else branch because its grid is hidden also finds isDhjFailVisible
                // false, so no grid refreshes.
                if (dhj.getErrorLogs() == null && isDhjSuccVisible) {
                    dhjSuccessfulGridWidget.refreshRows();
                } else {
                    if (isDhjFailVisible)
                        dhjFailedGridWidget.refreshRows();
                }
            }
        } else if (event instanceof ImportEvent) {
            // Only the grid matching the import outcome is refreshed, and only while the import
            // tab flags are set. Other ImportEvent subtypes match neither branch and are ignored.
            if (event instanceof ImportSuccessfulEvent && isIhjSuccVisible) {
                ihjSuccessfulGridWidget.refreshRows();
            } else if (event instanceof ImportFailedEvent && isIhjFailVisible) {
                ihjFailedGridWidget.refreshRows();
            }
        } else if (event instanceof NewerDravevanVersionEvent) {
            NewerDravevanVersionEvent e = (NewerDravevanVersionEvent) event;
            // A pushed version event swaps in the button in the same way as the polled result in
            // refresh.
            updateNewerVersion(e.getVersion());
        } else if (event instanceof PushHistoryJobCreatedEvent) {
            // No visibility flag guards these two grids, so they refresh whichever tab is
            // currently selected.
            pushHistoryJobGridWidget.refreshRows();
        } else if (event instanceof ScanHistoryJobCreatedEvent) {
            scanHistoryJobGridWidget.refreshRows();
        }
    }

    // CONTROLS
    private final Label licenceUsedLabel = new Label("<h3>Licence used</h3>", ContentMode.HTML);

    /**
     * Rendered as HTML; it shows "used/available" inside an h3 and keeps "N/a" until a refresh
     * delivers both licence values.
     */
    private final Label licenseUsedValueLabel = new Label("<h3>N/a</h3>", ContentMode.HTML);

    /**
     * Holds the used fraction of the licence, from 0 to 1 while used does not exceed available; it
     * is hidden when the licence is unlimited.
     */
    private final ProgressBar progressBar = new ProgressBar();

    private final Label sessionTitleLabel = new Label("<h2>Current session statistics</h2>", ContentMode.HTML);

    private final Label sessionUptimeLabel = new Label("Uptime");

    private final Label sessionDiscoveriesRunLabel = new Label("Discoveries ran");

    private final Label sessionBackupsRunLabel = new Label("Backups ran");

    private final Label sessionImportsPerformedLabel = new Label("Imports performed");

    private final Label sessionNotificationsSentLabel = new Label("Notifications sent");

    private final Label sessionDiscoveryMetricsLabel = new Label("Discovery duration");

    private final Label sessionBackupMetricsLabel = new Label("Backup duration");

    /**
     * This placeholder has no day part, but the first refresh replaces it with the "%dd %dh %dm
     * %ds" form.
     */
    private final Label sessionUptimeValueLabel = new Label("0h 0m 0s");

    private final Label sessionDiscoveriesRunValueLabel = new Label("0");

    private final Label sessionBackupsRunValueLabel = new Label("0");

    private final Label sessionImportsPerformedValueLabel = new Label("0");

    private final Label sessionNotificationsSentValueLabel = new Label("0");

    /**
     * Replaced on the first refresh by a min/avg/max summary in seconds.
     */
    private final Label sessionDiscoveryMetricsValueLabel = new Label("N/A");

    private final Label sessionBackupMetricsValueLabel = new Label("N/A");

    private final Label systemTitleLabel = new Label("<h2>Global system statistics</h2>", ContentMode.HTML);

    private final Label systemDevicesPresentInSystemLabel = new Label("Devices present in system");

    private final Label systemUniqueCredentialsUsedBySystemLabel = new Label("Unique credentials used by system");

    private final Label systemTotalBackupsPresentInSystemLabel = new Label("Total backups present in system");

    private final Label systemDevicesPresentInSystemValueLabel = new Label("0");

    private final Label systemUniqueCredentialsUsedBySystemValueLabel = new Label("0");

    private final Label systemTotalBackupsPresentInSystemValueLabel = new Label("0");

    private final Label runningJobsTitleLabel = new Label("<h2>Currently running jobs</h2>", ContentMode.HTML);

    private final Label runningJobsDiscoveriesLabel = new Label("Discoveries");

    private final Label runningJobsBackupsLabel = new Label("Backups");

    private final Label runningJobsScansLabel = new Label("Scans");

    private final Label runningJobsInteractionsLabel = new Label("Config Pushes");

    private final Label runningJobsDiscoveryMetricsLabel = new Label("Discovery subsystem load");

    private final Label runningJobsBackupMetricsLabel = new Label("Backup subsystem load");

    private final Label runningJobsScansMetricsLabel = new Label("Scan subsystem load");

    private final Label runningJobsInteractionsMetricsLabel = new Label("Push subsystem load");

    private final Label runningJobsDiscoveriesValueLabel = new Label("0");

    private final Label runningJobsBackupsValueLabel = new Label("0");

    private final Label runningJobsScansValueLabel = new Label("0");

    private final Label runningJobsInteractionsValueLabel = new Label("0");

    /**
     * The four load labels show "N/A" until refresh writes a whole-number percentage into them.
     */
    private final Label runningJobsDiscoveryMetricsValueLabel = new Label("N/A");

    private final Label runningJobsBackupMetricsValueLabel = new Label("N/A");

    private final Label runningJobsScansMetricsValueLabel = new Label("N/A");

    private final Label runningJobsInteractionsMetricsValueLabel = new Label("N/A");

    /**
     * Supplies the dashboard refresh period that enter passes to the timer.
     */
    private final UiProperties uiProperties;

    private final VaadinDashboardService vaadinDashboardService;

    private final VaadinDeviceService deviceService;

    private final VaadinHistoryService vaadinHistoryService;

    /**
     * Used only for the count of unique credentials in the global tile.
     */
    private final VaadinCredentialService dcService;

    private final VaadinNetworkScanService vaadinNetworkScanService;

    /**
     * One error window is shared by the device and import failed grids. Each show overload clears
     * the window's content before filling it, so a previous job's log never remains visible.
     */
    private final FailedHistoryJobInfoWindow failedJobInfoPopup = new FailedHistoryJobInfoWindow();

    /**
     * The scan and push grids each get their own result window, and the caption is set anew on
     * every show.
     */
    private final HistoryInfoWindow networkScanInfoPopup = new HistoryInfoWindow();

    private final HistoryInfoWindow pushHistoryInfoPopup = new HistoryInfoWindow();

    /**
     * These grid fields stay null until the builder methods assign them during buildUi; onEvent
     * and the tab listener call refreshRows on them directly, so they depend on buildUi having
     * run.
     */
    private GridWidget<DeviceHistoryJob> dhjFailedGridWidget;
    private GridWidget<DeviceHistoryJob> dhjSuccessfulGridWidget;

    private GridWidget<ImportHistoryJob> ihjFailedGridWidget;
    private GridWidget<ImportHistoryJob> ihjSuccessfulGridWidget;
    private GridWidget<ScanHistoryJob> scanHistoryJobGridWidget;
    private GridWidget<PushHistoryJob> pushHistoryJobGridWidget;

    /**
     * These flags decide which device and import grids onEvent refreshes. The device flags start
     * true because the device tab is added first and is selected when the sheet is built, and the
     * import flags start false. They are volatile so that writes made by the tab listener are
     * visible to reads in onEvent on any thread.
     */
    private volatile boolean isDhjFailVisible = true;
    private volatile boolean isDhjSuccVisible = true;
    private volatile boolean isIhjFailVisible = false;
    private volatile boolean isIhjSuccVisible = false;

    /**
     * A new holder is created by each buildUi call. updateNewerVersion empties it before adding,
     * so it holds at most one button.
     */
    private CssLayout newerVersionLayout;

    /**
     * A single version window is reused for every click on the newer-version button.
     */
    private final NewerVersionWindow newerVersionWindow = new NewerVersionWindow();

    // BUILDER

    @Override
    protected void buildUi(Role role) {
        // Clearing the view's components first means that entering the view again replaces the
        // dashboard instead of stacking a second copy under the first.
        removeAllComponents();

        DarkThemeSwitchWidget darkThemeSwitchWidget = new DarkThemeSwitchWidget(getThemeController());
        // The theme switch, the version label and the newer-version holder go into the view
        // settings container rather than the main content.
        getViewSettingsContainer().add(darkThemeSwitchWidget);

        // The version text is fetched once per build and is not updated by the timer.
        String version = "Version : " + vaadinDashboardService.getVersion();
        MLabel versionLabel = new MLabel(version).withWidthUndefined();
        getViewSettingsContainer().add(versionLabel);

        newerVersionLayout = new MCssLayout();
        getViewSettingsContainer().add(newerVersionLayout);

        // Tiles
        CssLayout cssLayout = new CssLayout();
        // The three tiles share a full-width CssLayout styled "dashboard". makeResponsive adds
        // width-range information to it, so the stylesheet can rearrange the tiles as the width
        // changes.
        cssLayout.setWidth(100.0f, Sizeable.Unit.PERCENTAGE);
        cssLayout.addComponent(buildCurrentSessionStatistics());
        cssLayout.addComponent(buildGlobalSystemStatistics());
        cssLayout.addComponent(buildCurrentlyRunningJobsStatistics());
        cssLayout.addStyleName("dashboard");
        Responsive.makeResponsive(cssLayout);

        // The content stacks, top to bottom, the licence indicator, the tile row and then the tab
        // sheet added below.
        final MVerticalLayout content = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .add(buildLicenseUsedIndicator())
                .add(cssLayout);

        // GRIDS
        VerticalLayout deviceHistoryJobsLayout = new VerticalLayout();
        // The failed grid is placed above the successful one; the import tab uses the same order.
        deviceHistoryJobsLayout.addComponent(buildDeviceHistoryFailedJobGrid());
        deviceHistoryJobsLayout.addComponent(buildDeviceHistorySuccessfulJobGrid());

        VerticalLayout importHistoryJobsLayout = new VerticalLayout();
        importHistoryJobsLayout.addComponent(buildImportHistoryFailedJobGrid());
        importHistoryJobsLayout.addComponent(buildImportHistorySuccessfulJobGrid());

        VerticalLayout networkScanHistoryLayout = new VerticalLayout();
        networkScanHistoryLayout.addComponent(buildNetworkScanHistoryGrid());

        VerticalLayout configPushHistoryLayout = new VerticalLayout();
        configPushHistoryLayout.addComponent(buildConfigPushHistoryGrid());

        // The device tab comes first, so it is the one selected at build time, which matches the
        // initial values of the visibility flags.
        TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName("framed");
        tabSheet.addTab(deviceHistoryJobsLayout, "Device history jobs");
        tabSheet.addTab(importHistoryJobsLayout, "Import history jobs");
        tabSheet.addTab(networkScanHistoryLayout, "Network Scan history");
        tabSheet.addTab(configPushHistoryLayout, "Config Push history");

        content.addComponent(tabSheet);

        // Keeps the flags in step with the selected tab and refreshes the two grids that have just
        // become visible, since onEvent skipped them while they were hidden. Selecting the scan or
        // push tab matches neither branch, so the flags keep their previous values.
        tabSheet.addSelectedTabChangeListener(event -> {
            Component c = event.getTabSheet().getSelectedTab();

            // The comparison uses the layout instances from this build, which the lambda captures,
            // so each build's listener matches only its own tabs.
            if (c.equals(deviceHistoryJobsLayout)) {
                isIhjFailVisible = false;
                isIhjSuccVisible = false;
                isDhjFailVisible = true;
                isDhjSuccVisible = true;
                dhjFailedGridWidget.refreshRows();
                dhjSuccessfulGridWidget.refreshRows();
            } else if (c.equals(importHistoryJobsLayout)) {
                isDhjFailVisible = false;
                isDhjSuccVisible = false;
                isIhjFailVisible = true;
                isIhjSuccVisible = true;
                ihjFailedGridWidget.refreshRows();
                ihjSuccessfulGridWidget.refreshRows();
            }
        });

        addComponent(content);
    }

    /**
     * Puts the label and its value on one centred row with the bar at 70% width below it.
     * MarginInfo takes top, right, bottom and left, so the margin is left off only at the top.
     */
    private Component buildLicenseUsedIndicator() {
        HorizontalLayout infoLayout = new HorizontalLayout();
        infoLayout.setSpacing(true);
        infoLayout.setSizeUndefined();
        infoLayout.addComponent(licenceUsedLabel);
        infoLayout.addComponent(licenseUsedValueLabel);

        progressBar.setWidth(70.0f, Sizeable.Unit.PERCENTAGE);
        licenceUsedLabel.setSizeUndefined();

        final VerticalLayout rootLayout = new VerticalLayout(infoLayout, progressBar);
        rootLayout.setComponentAlignment(infoLayout, Alignment.MIDDLE_CENTER);
        rootLayout.setComponentAlignment(progressBar, Alignment.MIDDLE_CENTER);
        rootLayout.setSizeFull();
        rootLayout.setMargin(new MarginInfo(false, true, true, true));
        return rootLayout;
    }

    /**
     * GridLayout places components row by row, so with two columns each consecutive addComponent
     * pair forms one label and value row, giving seven rows for the seven session metrics.
     */
    private Component buildCurrentSessionStatistics() {
        GridLayout gridLayout = new GridLayout(2, 7);
        gridLayout.setSpacing(true);

        gridLayout.addComponent(sessionUptimeLabel);
        gridLayout.addComponent(sessionUptimeValueLabel);
        gridLayout.addComponent(sessionDiscoveriesRunLabel);
        gridLayout.addComponent(sessionDiscoveriesRunValueLabel);
        gridLayout.addComponent(sessionBackupsRunLabel);
        gridLayout.addComponent(sessionBackupsRunValueLabel);
        gridLayout.addComponent(sessionImportsPerformedLabel);
        gridLayout.addComponent(sessionImportsPerformedValueLabel);
        gridLayout.addComponent(sessionNotificationsSentLabel);
        gridLayout.addComponent(sessionNotificationsSentValueLabel);
        gridLayout.addComponent(sessionDiscoveryMetricsLabel);
        gridLayout.addComponent(sessionDiscoveryMetricsValueLabel);
        gridLayout.addComponent(sessionBackupMetricsLabel);
        gridLayout.addComponent(sessionBackupMetricsValueLabel);

        sessionTitleLabel.addStyleName("text-left");

        final VerticalLayout rootLayout = new VerticalLayout(gridLayout);
        rootLayout.addComponent(sessionTitleLabel);
        rootLayout.addComponent(gridLayout);
        rootLayout.addStyleName("tile");
        // With an undefined size the tile takes the size of its content instead of stretching
        // within the CSS layout; the same applies to the other two tiles.
        rootLayout.setSizeUndefined();
        rootLayout.setSpacing(true);
        rootLayout.setMargin(true);
        return rootLayout;
    }

    private Component buildGlobalSystemStatistics() {
        // The components passed to the constructor fill the grid row by row, giving three label
        // and value rows.
        GridLayout gridLayout = new GridLayout(2, 3, systemDevicesPresentInSystemLabel, systemDevicesPresentInSystemValueLabel,
                systemUniqueCredentialsUsedBySystemLabel, systemUniqueCredentialsUsedBySystemValueLabel,
                systemTotalBackupsPresentInSystemLabel, systemTotalBackupsPresentInSystemValueLabel);
        gridLayout.setSpacing(true);

        systemTitleLabel.addStyleName("text-left");

        final VerticalLayout rootLayout = new VerticalLayout(systemTitleLabel, gridLayout);
        rootLayout.addStyleName("tile");
        rootLayout.setSizeUndefined();
        rootLayout.setMargin(true);
        rootLayout.setSpacing(true);
        return rootLayout;
    }

    private Component buildCurrentlyRunningJobsStatistics() {
        // Filled row by row, each job count is directly followed by its subsystem load, so the
        // eight rows alternate count and load for discoveries, backups, scans and pushes.
        GridLayout gridLayout = new GridLayout(2, 8,
                runningJobsDiscoveriesLabel, runningJobsDiscoveriesValueLabel, runningJobsDiscoveryMetricsLabel, runningJobsDiscoveryMetricsValueLabel,
                runningJobsBackupsLabel, runningJobsBackupsValueLabel, runningJobsBackupMetricsLabel, runningJobsBackupMetricsValueLabel,
                runningJobsScansLabel, runningJobsScansValueLabel, runningJobsScansMetricsLabel, runningJobsScansMetricsValueLabel,
                runningJobsInteractionsLabel, runningJobsInteractionsValueLabel, runningJobsInteractionsMetricsLabel, runningJobsInteractionsMetricsValueLabel);

        gridLayout.setSpacing(true);

        runningJobsTitleLabel.addStyleName("text-left");

        final VerticalLayout rootLayout = new VerticalLayout(runningJobsTitleLabel, gridLayout);
        rootLayout.addStyleName("tile");
        rootLayout.setSizeUndefined();
        rootLayout.setSpacing(true);
        rootLayout.setMargin(true);
        return rootLayout;
    }

    private Layout buildDeviceHistorySuccessfulJobGrid() {
        // The provider pages and counts through the history service, scoped to both the group and
        // the account. The same search text goes to both calls, so the row count matches the
        // filtered pages.
        GridWidget<DeviceHistoryJob> grid = new GridWidget<>(DeviceHistoryJob.class, new EntityProvider<DeviceHistoryJob>() {
            @Override
            public List<DeviceHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageSucceedHistoryJobs(getGroup(), getAccount(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countSucceedHistoryJobs(getGroup(), getAccount(), searchText);
            }
        });

        grid.addTitle("Latest successful job", true);
        // The time column converts createTime with DateConverter and renders it with a Locale.US
        // pattern using a 12-hour clock with an AM/PM marker, so day and month names appear in
        // English.
        grid.addColumns(
                new ColumnSpec<DeviceHistoryJob>("jobType", "Job Type"),
                new ColumnSpec<DeviceHistoryJob>("info", "Info"),
                new ColumnSpec<DeviceHistoryJob>("device", "Description", new DeviceToDeviceDescriptionConverter()).withMaxWidth(300.0),
                new ColumnSpec<DeviceHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US)))
        );

        grid.addSearchField();
        // Sorting descending on createTime puts the newest job at the top.
        grid.withSort("createTime", SortDirection.DESCENDING);

        // A fixed body height of 200 pixels lets the failed and successful grids sit stacked in
        // one tab.
        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        // Stored so that onEvent and the tab listener can refresh this grid later.
        dhjSuccessfulGridWidget = grid;

        return new MVerticalLayout(grid);
    }

    private Layout buildDeviceHistoryFailedJobGrid() {
        // Uses the same columns as the successful grid but draws on the failed-job page and count
        // queries, with the same group, account and search scoping.
        GridWidget<DeviceHistoryJob> grid = new GridWidget<>(DeviceHistoryJob.class, new EntityProvider<DeviceHistoryJob>() {
            @Override
            public List<DeviceHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageFailedHistoryJobs(getGroup(), getAccount(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countFailedHistoryJobs(getGroup(), getAccount(), searchText);
            }
        });
        grid.addTitle("Latest failed job", true);

        grid.addColumns(
                new ColumnSpec<DeviceHistoryJob>("jobType", "Job Type"),
                new ColumnSpec<DeviceHistoryJob>("info", "Info"),
                new ColumnSpec<DeviceHistoryJob>("device", "Description", new DeviceToDeviceDescriptionConverter()).withMaxWidth(300.0),
                new ColumnSpec<DeviceHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US)))
        );
        grid.addSearchField();

        FButton showLogButton = new FButton("Show log");
        // Opens the shared error window for the first selected job. The button is registered with
        // the SELECTION_ONE condition.
        showLogButton.withListener((Button.ClickListener) event -> {
            DeviceHistoryJob job = grid.getFirstSelectedEntity();
            this.failedJobInfoPopup.show(job);
        });
        grid.addHeaderComponent(showLogButton, DefinedConditions.SELECTION_ONE);

        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        dhjFailedGridWidget = grid;
        return new MVerticalLayout(grid);
    }

    private Layout buildImportHistorySuccessfulJobGrid() {
        // The import queries take only the group and the search text, not the account. The date
        // pattern here uses the JVM's default locale, unlike the device grids, which fix
        // Locale.US.
        GridWidget<ImportHistoryJob> grid = new GridWidget<>(ImportHistoryJob.class, new EntityProvider<ImportHistoryJob>() {
            @Override
            public List<ImportHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageAndSearchSuccessfulHistoryJobs(getGroup(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countAndSearchSucceedHistoryJobs(getGroup(), searchText);
            }
        });

        grid.addTitle("Latest successful job", true);

        grid.addColumns(
                new ColumnSpec<ImportHistoryJob>("info", "Info"),
                new ColumnSpec<ImportHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a")))
        );

        grid.addSearchField();
        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        ihjSuccessfulGridWidget = grid;

        return new MVerticalLayout(grid);
    }

    private Layout buildImportHistoryFailedJobGrid() {
        GridWidget<ImportHistoryJob> grid = new GridWidget<>(ImportHistoryJob.class, new EntityProvider<ImportHistoryJob>() {
            @Override
            public List<ImportHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageAndSearchFailedHistoryJobs(getGroup(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countAndSearchFailedHistoryJobs(getGroup(), searchText);
            }
        });

        grid.addTitle("Latest failed job", true);

        grid.addColumns(
                new ColumnSpec<ImportHistoryJob>("info", "Info"),
                new ColumnSpec<ImportHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a")))
        );
        grid.addSearchField();

        FButton showLogButton = new FButton("Show log");
        // The ImportHistoryJob overload of the shared window runs here, which shows the fail cause
        // and result text instead of error log lines.
        showLogButton.withListener((Button.ClickListener) event -> {
            ImportHistoryJob job = grid.getFirstSelectedEntity();
            this.failedJobInfoPopup.show(job);
        });
        // When the button carries data, focusing it clears that data and removes focus. A later
        // focus, with the data now null, leaves focus alone.
        showLogButton.addFocusListener(event -> {
            if (showLogButton.getData() != null) {
                showLogButton.setData(null);
                showLogButton.unfocus();
            }
        });
        grid.addHeaderComponent(showLogButton, DefinedConditions.SELECTION_ONE);

        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        ihjFailedGridWidget = grid;

        return new MVerticalLayout(grid);
    }

    private Layout buildNetworkScanHistoryGrid() {
        // The scan queries receive only the search text and pageable, with no group or account.
        GridWidget<ScanHistoryJob> grid = new GridWidget<>(ScanHistoryJob.class, new EntityProvider<ScanHistoryJob>() {
            @Override
            public List<ScanHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageAndSearchScanHistoryJob(searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countAndSearchScanHistoryJobs(searchText);
            }
        });

        grid.addTitle("Network Scan history", true);

        grid.addColumns(
                new ColumnSpec<ScanHistoryJob>("name", "Scan preset name"),
                new ColumnSpec<ScanHistoryJob>("description", "Description"),
                new ColumnSpec<ScanHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a")))
        );

        grid.addSearchField();

        FButton showLogButton = new FButton("Show log").withListener((Button.ClickListener) event -> {
            ScanHistoryJob job = grid.getFirstSelectedEntity();
            // The scan window picks its caption from the job type at show time.
            networkScanInfoPopup.show(job);
        });
        grid.addHeaderComponent(showLogButton, DefinedConditions.SELECTION_ONE);

        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        scanHistoryJobGridWidget = grid;

        return new MVerticalLayout(grid);
    }

    private Layout buildConfigPushHistoryGrid() {
        // Built like the scan grid, including the unscoped queries, but over push history jobs and
        // with its own result window.
        GridWidget<PushHistoryJob> grid = new GridWidget<>(PushHistoryJob.class, new EntityProvider<PushHistoryJob>() {
            @Override
            public List<PushHistoryJob> getEntities(String searchText, Pageable pageable) {
                return vaadinHistoryService.pageAndSearchPushHistoryJob(searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return vaadinHistoryService.countAndSearchPushHistoryJobs(searchText);
            }
        });

        grid.addTitle("Config Push history", true);

        grid.addColumns(
                new ColumnSpec<PushHistoryJob>("name", "Push preset name"),
                new ColumnSpec<PushHistoryJob>("description", "Description"),
                new ColumnSpec<PushHistoryJob>("createTime", "Job time", new DateConverter(), new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a")))
        );

        grid.addSearchField();

        FButton showLogButton = new FButton("Show log").withListener((Button.ClickListener) event -> {
            PushHistoryJob job = grid.getFirstSelectedEntity();
            pushHistoryInfoPopup.show(job);
        });
        grid.addHeaderComponent(showLogButton, DefinedConditions.SELECTION_ONE);

        grid.withSort("createTime", SortDirection.DESCENDING);

        grid.setBodyHeight(200.0f, Sizeable.Unit.PIXELS);

        pushHistoryJobGridWidget = grid;

        return new MVerticalLayout(grid);
    }

    /**
     * Empties the holder before adding, so repeated polls and events always leave a single button.
     * The click listener captures this dto, so the window shows the version, URL and description
     * from the latest update.
     */
    private void updateNewerVersion(ProductVersionDto dto) {
        newerVersionLayout.removeAllComponents();
        newerVersionLayout.addComponent(
                new FButton()
                        .withCaption("Newer version available")
                        .withListener((Button.ClickListener) e -> newerVersionWindow.show(dto.getVersion(), dto.getUrl(), dto.getDescription())));
    }

    /**
     * An available count of -1 means the licence is unlimited. For example, 30 used of 120 gives
     * "<h3>30/120</h3>" and a bar at 0.25, while 30 used with -1 gives "30/Unlimited" and hides
     * the bar.
     */
    private void updateLicenseUsedIndicator(long usedLicenseCount, long availableLicenceCount) {
        licenseUsedValueLabel.setValue(String.format("<h3>%s/%s</h3>", usedLicenseCount, (availableLicenceCount == -1 ? "Unlimited" : availableLicenceCount)));
        if (availableLicenceCount == -1) {
            progressBar.setVisible(false);
        } else {
            progressBar.setVisible(true);
            // The float cast on the numerator makes this a floating-point division, so 30 of 120
            // yields 0.25 rather than the integer result 0.
            progressBar.setValue((float) usedLicenseCount / availableLicenceCount);
        }
    }

    /**
     * The duration arguments are in whole seconds. For example, min 2, avg 5 and max 9 produce
     * "min: 2s, avg: 5s, max: 9s " with a trailing space.
     */
    private void updateCurrentSessionStatistics(long discoveriesRunCount, long backupsRanCount, int minDiscoverySeconds, int avgDiscoverySeconds,
            int maxDiscoverySeconds, int minBackupSeconds, int avgBackupSeconds, int maxBackupSeconds, long sessionImportCount, long sessionNotificationCount) {
        sessionDiscoveriesRunValueLabel.setValue(String.valueOf(discoveriesRunCount));
        sessionBackupsRunValueLabel.setValue(String.valueOf(backupsRanCount));
        sessionDiscoveryMetricsValueLabel.setValue("min: " + minDiscoverySeconds + "s, avg: " + avgDiscoverySeconds + "s, max: " + maxDiscoverySeconds + "s ");
        sessionBackupMetricsValueLabel.setValue("min: " + minBackupSeconds + "s, avg: " + avgBackupSeconds + "s, max: " + maxBackupSeconds + "s ");
        sessionImportsPerformedValueLabel.setValue(String.valueOf(sessionImportCount));
        sessionNotificationsSentValueLabel.setValue(String.valueOf(sessionNotificationCount));
    }

    /**
     * The start time is in epoch milliseconds, since it is subtracted from currentTimeMillis. Each
     * unit takes the quotient and passes the remainder to the next smaller unit: 93,784,000 ms
     * yields 1 day with 7,384,000 left, then 2 hours with 184,000 left, then 3 minutes with 4,000
     * left, then 4 seconds, giving "1d 2h 3m 4s".
     */
    private void updateCurrentSessionUptime(long applicationStartTime) {
        long difference = System.currentTimeMillis() - applicationStartTime;

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        // Any remainder below one second is dropped, because the seconds value comes from integer
        // division.
        long elapsedSeconds = difference / secondsInMilli;

        sessionUptimeValueLabel.setValue(
                String.format("%dd %dh %dm %ds", elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds));
    }

    /**
     * Each count is written as a plain decimal string.
     */
    private void updateGlobalSystemStatistics(long deviceCount, long backupsCount, int uniqueCredentialsUsedCount) {
        systemDevicesPresentInSystemValueLabel.setValue(String.valueOf(deviceCount));
        systemTotalBackupsPresentInSystemValueLabel.setValue(String.valueOf(backupsCount));
        systemUniqueCredentialsUsedBySystemValueLabel.setValue(String.valueOf(uniqueCredentialsUsedCount));
    }

    /**
     * The load arguments are whole numbers shown with a spaced percent sign, so a load of 42
     * appears as "42 %".
     */
    private void updateCurrentlyRunningJobsStatistics(int runningDiscoveryCount, int runningBackupCount, int runningScanCount, int interactionsCount,
            int discoveryLoad, int backupLoad, int scanLoad, int interactionsLoad) {
        runningJobsDiscoveriesValueLabel.setValue(String.valueOf(runningDiscoveryCount));
        runningJobsBackupsValueLabel.setValue(String.valueOf(runningBackupCount));
        runningJobsScansValueLabel.setValue(String.valueOf(runningScanCount));
        runningJobsInteractionsValueLabel.setValue(String.valueOf(interactionsCount));

        // load metrics
        runningJobsDiscoveryMetricsValueLabel.setValue(String.valueOf(discoveryLoad) + " %");
        runningJobsBackupMetricsValueLabel.setValue(String.valueOf(backupLoad) + " %");
        runningJobsScansMetricsValueLabel.setValue(String.valueOf(scanLoad) + " %");
        runningJobsInteractionsMetricsValueLabel.setValue(String.valueOf(interactionsLoad) + " %");
    }

    // CTR

    public DashboardView(UiProperties uiProperties, VaadinDashboardService vaadinDashboardService,
            VaadinDeviceService deviceService, VaadinHistoryService vaadinHistoryService,
            VaadinCredentialService dcService, VaadinNetworkScanService vaadinNetworkScanService) {
        // The constructor only stores the services; the UI is built later, in enter.
        this.uiProperties = uiProperties;
        this.vaadinDashboardService = vaadinDashboardService;
        this.deviceService = deviceService;
        this.vaadinHistoryService = vaadinHistoryService;
        this.dcService = dcService;
        this.vaadinNetworkScanService = vaadinNetworkScanService;
    }

    /**
     * A centred, non-resizable window with a bold HTML caption. It has one show overload for
     * device jobs and one for import jobs, and both rebuild the content from scratch.
     */
    private class FailedHistoryJobInfoWindow extends FWindow {

        private final VerticalLayout content;

        private FailedHistoryJobInfoWindow() {
            this.content = new VerticalLayout();

            setCaption("<b>Error log</b>");
            setCaptionAsHtml(true);
            center();
            setClosable(true);
            setResizable(false);
            setContent(this.content);
            this.content.setMargin(true);
        }

        public void show(DeviceHistoryJob job) {
            this.content.removeAllComponents();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
            // createTime is in seconds and is multiplied by 1000 to get the milliseconds Date
            // expects; a value of 60, for example, becomes 60,000 ms.
            String date = sdf.format(new Date(job.getCreateTime() * 1000));

            this.content.addComponent(new Label(String.format("<h3>%s</h3>", date), ContentMode.HTML));
            // Each error log entry becomes its own plain-text Label, in list order, under the date
            // heading.
            for (String errorLog : job.getErrorLogs()) {
                this.content.addComponent(new Label(errorLog));
            }

            // The window is shown on the current UI through the shared helper.
            UiUtils.showWindow(this, UI.getCurrent());
        }

        public void show(ImportHistoryJob job) {
            this.content.removeAllComponents();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
            String date = sdf.format(new Date(job.getCreateTime() * 1000));

            this.content.addComponent(new Label(String.format("<h3>%s</h3>", date), ContentMode.HTML));
            // An import job shows its fail cause message followed by its result string, both as
            // plain text.
            this.content.addComponent(new Label(job.getFailCauseMessage()));
            this.content.addComponent(new Label(job.toResultString()));

            UiUtils.showWindow(this, UI.getCurrent());
        }
    }

    /**
     * Shared by the scan and push grids through two separate instances. The caption is set on each
     * show rather than in the constructor.
     */
    private class HistoryInfoWindow extends FWindow {

        private static final long serialVersionUID = -1602979226951303035L;
        VerticalLayout content;

        private HistoryInfoWindow() {

            this.content = new VerticalLayout();

            center();
            setClosable(true);
            setResizable(false);
            setContent(this.content);
            this.content.setMargin(true);
        }

        public void show(HistoryJob job) {
            // Any job that is not a ScanHistoryJob gets the config push caption.
            setCaption((job instanceof ScanHistoryJob ? "<b>Scan result</b>" : "<b>Config Push result</b>"));
            setCaptionAsHtml(true);

            this.content.removeAllComponents();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
            String date = sdf.format(new Date(job.getCreateTime() * 1000));

            // The date heading comes first and the result sits below it; String.valueOf turns a
            // null result into the text "null" rather than failing.
            this.content.addComponent(new Label(String.format("<h3>%s</h3>", date), ContentMode.HTML));
            // preformatted mode escapes the job output instead of rendering it as HTML
            this.content.addComponent(new MLabel().withContent(String.valueOf(job.getResult())).withContentMode(ContentMode.PREFORMATTED));

            UiUtils.showWindow(this, UI.getCurrent());
        }

    }
}
