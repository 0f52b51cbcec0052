/*
 * Presents network scan presets as a Vaadin view. The view builds a PresetsWidget whose create,
 * update, remove and clone callbacks call the network scan service, and ScanLayoutPresetFactory
 * supplies its creation, detailed, preview and home layouts. Live data reaches those layouts as
 * entity extensions: the schedule list in NetworkScanConfigsSchedules and per-scan progress in
 * ScanningState, both pushed through presetsWidget.update from the initial load and from events in
 * onEvent. The detailed layout edits a copy of the preset through a bean field group and compares
 * it with the stored preset to decide which buttons to show. It also lists the preset's scanned
 * devices in a paged grid, and a ComponentStateProcessor recomputes button and lock states from
 * the role, the idle/running state and the form's validity.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.core.event.NetworkScanProgressEvent;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.TextLimitIndicator;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.dto.ScannedDevicesAdditionResult;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.schema.Schedule;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.SubnetsConverter;
import net.dravevan.ui.widget.NTextArea;
import net.dravevan.ui.widget.PresetRenameWindow;
import net.dravevan.ui.widget.PresetsWidget;
import net.dravevan.ui.widget.ScheduleComboBox;
import net.dravevan.ui.widget.WidgetMetadataAdapter;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.MassEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.spring.events.Event;
import org.vaadin.spring.events.EventBus;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Main entrypoint of the Network scan view.
 */
@SpringView(name = NetworkScanView.VIEW)
public class NetworkScanView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanView.class);

    public static final String VIEW = "menu/import/network_scan";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // The whole UI is rebuilt on every entry, so the presets, schedules and cached scan states
        // are reloaded and the widget is built for the role the user has at that moment.
        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // Clears the previous build, so re-entering the view does not stack a second presets
        // widget under the first.
        removeAllComponents();

        //create new scan presets
        PresetsWidget.CreateEntityOp<NetworkScanConfig> createEntityOp = (entity) -> {
            // The lambda reads presetsWidget through this at call time, so it works even though
            // the field is only assigned further down in this method; it must not run before that
            // assignment.
            try {
                //persist to db
                NetworkScanConfig serviceResult = this.scanService.createNetworkScanConfig(entity, this.getGroup());

                //update the presets widget to show the newly created preset
                presetsWidget.add(serviceResult);

                UiUtils.showNotification("Network scan preset", "Preset has been created.", Notification.Type.ASSISTIVE_NOTIFICATION);

                // True tells the presets widget that creation succeeded; a ServiceException falls
                // through to return false after the warning notification.
                return true;

            } catch (ServiceException e) {
                UiUtils.showNotification("Network scan preset", "Failed to create scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
            }

            return false;
        };

        //update scan preset on save
        PresetsWidget.UpdateEntityOp<NetworkScanConfig> updateEntityOp = (entity) -> {
            // Persists first and feeds the widget the entity returned by the service, not the
            // edited one, so the widget shows what was actually stored.
            try {
                NetworkScanConfig ret = this.scanService.updateNetworkScanConfig(entity);

                //update the presets widget to show the updated preset
                presetsWidget.update(ret);

                UiUtils.showNotification("Network scan preset", "Configuration has been updated.", Notification.Type.ASSISTIVE_NOTIFICATION);

                return true;
            } catch (ServiceException e) {
                UiUtils.showNotification("Network scan preset", "Failed to update scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
            }

            return false;
        };

        //remove scan preset on delete
        PresetsWidget.RemoveEntityOp<NetworkScanConfig> removeEntityOp = (entity) -> {
            // Removal returns nothing to the widget; the preset disappears from the widget only
            // when the service call did not throw.
            try {
                this.scanService.removeNetworkScanConfig(entity);

                //remove the preset from the presets widget
                presetsWidget.remove(entity);

                UiUtils.showNotification("Network scan preset", "Preset has been removed.", Notification.Type.ASSISTIVE_NOTIFICATION);

            } catch (ServiceException e) {
                UiUtils.showNotification("Network scan preset", "Failed to remove scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
            }
        };

        //clone scan preset
        PresetsWidget.EntityCloneOp<NetworkScanConfig> cloneEntityOp = (generatedCloneName, entity) -> {
            try {
                // The clone name is generated by the widget; it is escaped before going into the
                // HTML notification below because a user-chosen name may contain markup
                // characters.
                NetworkScanConfig serviceResult = this.scanService.cloneNetworkScanConfig(entity, generatedCloneName);

                //update the presets widget to show the cloned preset
                presetsWidget.add(serviceResult);

                UiUtils.showNotification("Network scan preset", "Preset has been cloned.<br>Name: <b>" + escapeHtml(generatedCloneName) + "</b>", Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showNotification("Network scan preset", "Failed to clone scan preset. Try again, please.", Notification.Type.WARNING_MESSAGE);
            }
        };

        //copy data between persisted and edited view (works as working state caching guard)
        PresetsWidget.EntityCopyProvider<NetworkScanConfig> configCopyProvider = NetworkScanConfig::copy;

        // Method references to the service let the static layout classes run, stop and add without
        // holding the view or the service themselves.
        AddDevicesOp addDevicesOp = scanService::addScannedDevices;
        RunScanOp runScanOp = scanService::runScan;
        StopScanOp stopScanOp = scanService::stopScan;


        // The factory gives each detailed layout a device provider scoped to its own preset, all
        // backed by the same service.
        ScannedDevicesEntityProviderFactory entityProviderFactory = new ScannedDevicesEntityProviderFactory(scanService);
        // The timezone offset is handed down to the detailed layouts, which use it only to format
        // the last-run time.
        ScanLayoutPresetFactory layoutPresetFactory = new ScanLayoutPresetFactory(
                entityProviderFactory,
                getUiEventBus(),
                runScanOp,
                stopScanOp,
                addDevicesOp,
                getTimezoneOffset());


        // The value 32 matches the name limit used by the name fields and the rename window; the
        // supplier gives the default name for new presets and the copy provider lets the widget
        // keep persisted and edited states apart.
        this.presetsWidget = new PresetsWidget<>(
                "Network scan widget",
                role,
                NetworkScanConfig.class,
                32,
                layoutPresetFactory,
                createEntityOp,
                updateEntityOp,
                removeEntityOp,
                cloneEntityOp,
                NetworkScanConfig::getName,
                () -> "New preset",
                configCopyProvider);

        //rename context menu action
        this.presetsWidget.addContextMenuAction("Rename", (clickedEntity) -> {
            // The window is given 32 and 64 as limits, the same maximum lengths the name and
            // description fields use.
            PresetRenameWindow windowWidget = new PresetRenameWindow(
                    clickedEntity.getName(),
                    clickedEntity.getDescription(),
                    32,
                    64,
                    (name, description) -> {
                        // The old values are kept because the entity is changed in place before
                        // persisting and must be put back if the service call fails.
                        String oldName = clickedEntity.getName();
                        String oldDescription = clickedEntity.getDescription();
                        try {
                            // The name and description are set on the widget's own entity before
                            // the update, so a success needs no separate copy and the widget then
                            // gets the stored result.
                            clickedEntity.setName(name);
                            clickedEntity.setDescription(description);

                            //persist the change
                            NetworkScanConfig updatedScanPreset = scanService.updateNetworkScanConfig(clickedEntity);

                            //update presets widget
                            presetsWidget.update(updatedScanPreset);

                            UiUtils.showNotification("Network scan update", "Network scan preset has been renamed successfully.", Notification.Type.ASSISTIVE_NOTIFICATION);

                        } catch (ServiceException e) {
                            // Restoring both fields on failure keeps the widget showing the values
                            // that are still in the database.
                            clickedEntity.setName(oldName);
                            clickedEntity.setDescription(oldDescription);

                            // Both the old and the requested name are escaped because the
                            // notification renders HTML.
                            UiUtils.showNotification("Network scan update", "Failed to rename preset '" + escapeHtml(oldName) + "' to '" + escapeHtml(name) + "'. Try again, please.", Notification.Type.WARNING_MESSAGE);
                        }
                    });

            // The window is only shown here; the save callback above runs when the user confirms
            // inside it.
            UiUtils.showWindow(windowWidget, this.getUI());
        });

        //add presets widget to this view container
        this.presetsWidget.setSizeFull();
        // The widget is built before any data is set, so its layouts exist when set, update and
        // metadata loading reach them.
        this.presetsWidget.build();
        this.add(presetsWidget);

        //configure self
        //make whole area of this view available
        this.setSizeFull();

        //add margin, and disable spacing (default)
        this.withMargin(new MarginInfo(true, false));


        //initialize self

        //load initial active scan presets
        Tuple<Set<NetworkScanConfig>, Set<NetworkScanState>> scanConfigs = this.scanService.getNetworkScanConfigs(this.getGroup());
        // The tuple pairs the group's presets (X) with the last known scan states (Y); the presets
        // must be set first so the states below have something to match.
        this.presetsWidget.set(scanConfigs.getX());

        //apply cached scan state
        for (NetworkScanState s : scanConfigs.getY()) {
            // Cached states carry no configuration, so null is passed and only the progress
            // extension is updated.
            updateNetworkScanPreset(s, null);
        }

        //present a separate extension set that points to all available schedules
        this.presetsWidget.update(new NetworkScanConfigsSchedules(this.scheduleService.getSchedules(this.getGroup())));

        //load metadata, such as last active preset, to allow the user to "continue where he left off"
        metadataAdapter.loadMetadata(this.presetsWidget, getUserInfo());
    }

    @Override
    public void detach() {
        // Metadata is saved after the superclass detach; loading it in buildUi restores, for
        // example, the last active preset on the next visit.
        super.detach();

        //save metadata about this view and the presets so they can later be restored
        metadataAdapter.saveMetadata(this.presetsWidget, this.getUserInfo());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        // The superclass handles the event first; the checks below are separate ifs, not an else
        // chain, so an event matching several types is handled by each matching block.
        super.onEvent(event);

        // Only changes to NetworkScanConfig entities are handled here, and handling them returns
        // early; changes to other entity classes fall through to the later checks.
        if (event instanceof EntityChangeEvent) {
            EntityChangeEvent e = (EntityChangeEvent) event;

            //check if the event is related to the network scan configuration entity
            if (e.getClazz().equals(NetworkScanConfig.class)) {
                //for quick access to entity fields
                NetworkScanConfig config = (NetworkScanConfig) e.getEntity();

                // Operations other than ADD, REMOVE and MODIFY match no case and leave the widget
                // unchanged, but still return as handled.
                switch (e.getOperation()) {
                    case ADD: {
                        //update the presets widget to show the newly created preset
                        presetsWidget.add(config);
                        break;
                    }
                    case REMOVE: {
                        //remove the preset from the presets widget
                        presetsWidget.remove(config);
                        break;
                    }
                    case MODIFY: {
                        //update the presets widget to show the modified preset
                        presetsWidget.update(config);
                        break;
                    }
                }

                //handled
                return;
            }
        }

        // A change to the set of schedules rebuilds the common schedule extension, so every
        // preset's schedule combo box lists the current schedules on its next refresh.
        if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent e = (EntitySetChangeEvent) event;

            if (e.getEntityClass().equals(Schedule.class)) {
                //push the current schedules to all presets
                presetsWidget.update(new NetworkScanConfigsSchedules(scheduleService.getSchedules(this.getGroup())));
            }
        }

        // A mass event bundles several events; only the NetworkScanProgressEvent entries inside it
        // are applied, in list order, and the rest are ignored.
        if (event instanceof MassEvent) {
            MassEvent e = (MassEvent) event;

            e.getEvents().forEach((nextEvent) -> {
                if (nextEvent instanceof NetworkScanProgressEvent) {
                    NetworkScanProgressEvent nse = (NetworkScanProgressEvent) nextEvent;

                    updateNetworkScanPreset(nse.getState(), nse.getConfig());
                }
            });
        }

        // A single progress event is projected the same way as the bundled ones above.
        if (event instanceof NetworkScanProgressEvent) {
            NetworkScanProgressEvent nse = (NetworkScanProgressEvent) event;

            //project straight into the network scan preset header
            updateNetworkScanPreset(nse.getState(), nse.getConfig());
        }
    }

    /**
     * Converts the service's scan state into the widget extension that the preview and detailed
     * layouts read; when a configuration is given, it is updated too, for example to refresh its
     * last-scan time.
     */
    private void updateNetworkScanPreset(NetworkScanState networkScanState, NetworkScanConfig config) {
        // The scan id becomes the key that ScanningState.accept compares with each preset's id, so
        // the state reaches only the preset that ran the scan.
        ScanningState state = new ScanningState(networkScanState.getScanId(), networkScanState.getStatus(), networkScanState.getProgress(), networkScanState.isScannedDeviceCreated());
        this.presetsWidget.update(state);

        // Null comes from the cached states loaded in buildUi, where no configuration accompanies
        // the state.
        if (Objects.nonNull(config)) {
            this.presetsWidget.update(config);
        }
    }

    /**
     * Escapes the five HTML-special characters so names and descriptions can go into HTML-mode
     * labels, notifications and dialogs as plain text. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null returns null, which string concatenation renders as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }

        // The input length is only a starting capacity; escapes lengthen the output, for example
        // a&b with 3 characters becomes a&amp;b with 7, and the builder grows as needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // Every other character is copied unchanged, so plain text passes through as is.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A fresh popup is built on each call because every layout adds its own instance as a child
     * component, and a Vaadin component can have only one parent.
     */
    private static ConfirmDialogPopup buildSubnetFormatsPopup() {
        ConfirmDialogPopup subnetsInputPopup = new ConfirmDialogPopup();

        subnetsInputPopup.setTitle("Network scan input options");
        subnetsInputPopup.setDescription(
                "<p>Network scan supports 3 input formats, and the ability for address exclusion from the scan.</p>" +
                        "<p>Supported input formats:<br>" +
                        "- subnet: 10.0.0.0/24<br>" +
                        "- range: 10.1.0.10-10.1.0.20<br>" +
                        "- address: 192.168.1.1</p>" +
                        "<p>Any input preceded by a \"-\" (minus sign) will be treated as an exclusion. (meaning these addresses will not be scanned)</p>" +
                        "<p>Example input:<br>" +
                        "10.0.0.0/22<br>" +
                        "192.168.1.10-192.168.1.20<br>" +
                        "-10.0.0.1<br>" +
                        "-10.0.1.0/24</p>" +
                        "<p>" +
                        "The above input would scan all IPs " +
                        "in the 192.168.1.10-192.168.1.20 range " +
                        "and everything in 10.0.0.0/22 " +
                        "other than 10.0.0.1 " +
                        "and 10.0.1.0/24. " +
                        "(since the 10.0.0.1 address and the 10.0.1.0/24 subnet are excluded " +
                        "using the \"-\" sign)" +
                        "</p>");
        // The popup only explains the formats, so its footer is removed.
        subnetsInputPopup.removeFooter();

        return subnetsInputPopup;
    }

    /**
     * Caption of the link-style button that opens the subnet format help in both the detailed and
     * the creation layouts.
     */
    private static final String SUBNET_FORMAT_BTN = "(Network scan input options)";

    /**
     * Backs preset CRUD, scan start and stop, device addition and the paged scanned-device
     * queries.
     */
    private final VaadinNetworkScanService scanService;

    /**
     * Supplies the group's schedules for the common schedule extension, both on build and when a
     * schedule set change event arrives.
     */
    private final VaadinScheduleService scheduleService;

    /**
     * Loads metadata at the end of buildUi and saves it on detach for the same presets widget.
     */
    private final WidgetMetadataAdapter metadataAdapter;

    /**
     * Reassigned by every buildUi, and read by the preset callbacks and event handlers only after
     * that assignment.
     */
    private PresetsWidget<NetworkScanConfig> presetsWidget;

    public NetworkScanView(VaadinNetworkScanService scanService,
                           VaadinScheduleService scheduleService,
                           WidgetMetadataAdapter metadataAdapter) {
        this.scanService = scanService;
        this.scheduleService = scheduleService;
        this.metadataAdapter = metadataAdapter;
    }

    /**
     * Carries the group's full schedule set to the preset layouts; the detailed and creation
     * layouts refill their schedule combo boxes from it on refresh.
     */
    private class NetworkScanConfigsSchedules implements PresetsWidget.EntityExtension<NetworkScanConfig> {

        /**
         * The current schedules of the group, passed through as is to
         * ScheduleComboBox.setSchedules.
         */
        private final Set<Schedule> schedules;

        public NetworkScanConfigsSchedules(Set<Schedule> schedules) {
            this.schedules = schedules;
        }

        /**
         * Accepts every preset, including null, so the same schedule list applies to all of them.
         */
        @Override
        public boolean accept(NetworkScanConfig entity) {
            return true;
        }

        @Override
        public boolean isCommon() {
            return true;
        }
    }

    /**
     * Snapshot of one scan's status and progress for one preset, read by the preview and detailed
     * layouts; status 0 is shown as idle and 1 as running.
     */
    private class ScanningState implements PresetsWidget.EntityExtension<NetworkScanConfig> {

        /**
         * Compared with the preset id in accept, so the snapshot only reaches the preset whose
         * scan produced it.
         */
        private final long scanId;
        private final int scanStatus;
        /**
         * Fraction between 0 and 1 as fed to the progress bar; the layouts multiply it by 100 for
         * the percentage text.
         */
        private final float progress;
        /**
         * When true, the detailed layout reloads its device grid because the scan has stored new
         * devices.
         */
        private final boolean scannedDeviceCreated;

        /**
         * Rejects a null preset and any preset whose id differs from the scan id.
         */
        @Override
        public boolean accept(NetworkScanConfig entity) {
            return entity != null && entity.getId().equals(this.scanId);
        }

        @Override
        public boolean isCommon() {
            return false;
        }

        public ScanningState(long scanId, int scanStatus, float progress, boolean scannedDeviceCreated) {
            this.scanId = scanId;
            this.scanStatus = scanStatus;
            this.progress = progress;
            this.scannedDeviceCreated = scannedDeviceCreated;
        }
    }

    /**
     * Creates the four layouts the presets widget uses, passing each detailed layout the device
     * provider factory, the scan operations and the timezone offset it needs.
     */
    public static class ScanLayoutPresetFactory implements PresetsWidget.LayoutsBuilder<NetworkScanConfig> {

        private final ScannedDevicesEntityProviderFactory entityProviderFactory;

        private final EventBus.UIEventBus uiEventBus;

        private final RunScanOp runScanOp;

        private final StopScanOp stopScanOp;

        private final AddDevicesOp addDevicesOp;

        /**
         * Offset forwarded unchanged to each detailed layout for the last-run timestamp.
         */
        private final int timezoneOffset;

        @Override
        public PresetsWidget.CreationLayout<NetworkScanConfig> createCreationLayout() {
            // A new creation layout is returned on every call; it needs none of the factory's
            // dependencies.
            return new NetworkScanCreation();
        }

        @Override
        public PresetsWidget.DetailedLayout<NetworkScanConfig> createDetailedLayout() {
            // A new detailed layout is created on every call with its own copies of the shared
            // operations.
            NetworkScanDetailed networkScanDetailed = new NetworkScanDetailed(this.entityProviderFactory, runScanOp, stopScanOp, addDevicesOp, timezoneOffset);

            //subscribe to browser window resize event while attached and resize the layout page based on browser page height and width
            networkScanDetailed.addAttachListener(event -> {
                // Subscribing only while attached means only visible detailed layouts receive
                // resize events, and the bus does not keep a detached layout reachable.
                this.uiEventBus.subscribe(networkScanDetailed);
                // Applies the current window size right away, since a resize event only arrives
                // after the user changes the window size.
                networkScanDetailed.updateLayoutsByCurrentPageDimens(networkScanDetailed.getUI().getPage().getBrowserWindowWidth(),
                        networkScanDetailed.getUI().getPage().getBrowserWindowHeight());
            });
            // Pairs the subscription above; without it a detached layout would keep reacting to
            // resize events.
            networkScanDetailed.addDetachListener(event -> this.uiEventBus.unsubscribe(networkScanDetailed));

            return networkScanDetailed;
        }

        @Override
        public PresetsWidget.PreviewLayout<NetworkScanConfig> createPreviewLayout() {
            // Previews hold only labels and need no dependencies.
            return new NetworkScanPreview();
        }

        @Override
        public PresetsWidget.HomeLayout<NetworkScanConfig> createHomeLayout() {
            // The home layout shows the static introduction text when no preset is open.
            return new ScansHomeLayout();
        }

        public ScanLayoutPresetFactory(ScannedDevicesEntityProviderFactory entityProviderFactory, EventBus.UIEventBus uiEventBus,
                                       RunScanOp runScanOp, StopScanOp stopScanOp, AddDevicesOp addDevicesOp, int timezoneOffset) {
            this.entityProviderFactory = entityProviderFactory;
            this.uiEventBus = uiEventBus;

            this.runScanOp = runScanOp;
            this.stopScanOp = stopScanOp;
            this.addDevicesOp = addDevicesOp;
            this.timezoneOffset = timezoneOffset;
        }
    }

    /**
     * Compact card for one preset: title, description and a footer with schedule, scan status and
     * progress, filled from the entity and its extensions on refresh.
     */
    public static class NetworkScanPreview extends PresetsWidget.PreviewLayout<NetworkScanConfig> {

        private MLabel titleLabel;
        private MLabel descriptionLabel;
        private MLabel scheduleLabel;
        private MLabel scanStatusLabel;
        private MLabel scanProgressLabel;

        @Override
        public String getName() {
            // The card title is the preset's own name.
            return getEntity().getName();
        }

        @Override
        public void build() {
            // Build only creates the components; values are filled in refresh, which relies on the
            // labels already existing.
            this.withFullWidth();
            this.withStyleName("scan-preview");

            this.titleLabel = new MLabel().withContentMode(ContentMode.HTML).withStyleName("white-space-break");
            this.descriptionLabel = new MLabel().withContentMode(ContentMode.HTML).withStyleName("white-space-break");
            this.scheduleLabel = new MLabel().withContentMode(ContentMode.HTML);
            // Defaults shown until a matching ScanningState arrives, for example on presets that
            // have never been scanned.
            this.scanStatusLabel = new MLabel("Scan status: IDLE").withContentMode(ContentMode.HTML).withStyleName("white-space-break");
            this.scanProgressLabel = new MLabel("Scan progress: -").withContentMode(ContentMode.HTML).withStyleName("white-space-break");

            this.add(new MCssLayout().add(titleLabel).add(descriptionLabel));
            this.add(new MCssLayout().withStyleName("footer")
                    .add(scheduleLabel)
                    .add(scanStatusLabel)
                    .add(scanProgressLabel));
        }

        @Override
        public void refresh() {
            // The title label renders HTML, so the name is escaped before being wrapped in the
            // heading tag.
            titleLabel.setValue("<h3>" + escapeHtml(this.getName()) + "</h3>");

            // A null description leaves the label as it was rather than writing text into it.
            if (Objects.nonNull(getEntity().getDescription())) {
                descriptionLabel.setValue(escapeHtml(getEntity().getDescription()));
            }

            Schedule schedule = getEntity().getSchedule();
            // The nested ternary checks the schedule first and the default flag second; for
            // example, a schedule with the track-default flag true shows Schedule: Default, a
            // schedule with the flag false shows its escaped name, and no schedule shows None.
            scheduleLabel.setValue("Schedule: " + (schedule != null ? getEntity().getTrackDefaultSchedule() ? "Default" : escapeHtml(schedule.getName()) : "None"));

            // Only extensions accepted for this preset are applied; for another preset's
            // ScanningState, accept returns false and the lambda returns early.
            getEntityExtensions().values().forEach((extension) -> {
                //check if the extension is the right one
                if (!extension.accept(getEntity())) {
                    return;
                }

                if (extension instanceof ScanningState) {
                    ScanningState state = (ScanningState) extension;

                    // Status 0 is shown as IDLE and any other value as RUNNING.
                    scanStatusLabel.setValue("Scan status: " + (state.scanStatus == 0 ? "IDLE" : "RUNNING"));
                    // Progress is truncated to a whole percentage: 0.456 becomes 45%; while idle
                    // the label shows a dash instead.
                    scanProgressLabel.setValue("Scan progress: " + (state.scanStatus == 0 ? "-" : (int) (state.progress * 100.0f) + "%"));
                }
            });
        }
    }

    /**
     * Full editor for one preset: form fields, scheduling, scan controls, live progress and a grid
     * of scanned devices. It also listens for browser resize events to choose between a full-size
     * and a content-height layout.
     */
    public static class NetworkScanDetailed extends PresetsWidget.DetailedLayout<NetworkScanConfig> implements EventBusListener<Page.BrowserWindowResizeEvent> {

        private static final Logger log = LoggerFactory.getLogger(NetworkScanDetailed.class);

        /**
         * Bound in refresh to a copy of the entity, so edits never touch the entity that
         * isConfigurationModified compares against.
         */
        private final MBeanFieldGroup<NetworkScanConfig> binder = new MBeanFieldGroup<>(NetworkScanConfig.class);

        private MCheckBox shouldScheduleCheckBox;

        private ScheduleComboBox scheduleBox;

        /**
         * Holds the progress bar and percentage while running, or only the percentage label while
         * idle.
         */
        private MHorizontalLayout scanProgressIndicatorLayout;

        private MLabel scanStatusLabel;

        private ProgressBar progressBar;

        /**
         * Shows a dash while idle and an integer percentage while running.
         */
        private MLabel percentualProgressLayout;

        private MLabel lastScanTimeLabel;

        //internal scan state (0 = idle, 1 = running)
        private int state = 0;

        //flag used for guarding change listeners
        private boolean disabledChangeProcessing = false;

        /**
         * Used once in build to get a device provider scoped to this layout's preset.
         */
        private final ScannedDevicesEntityProviderFactory entityProviderFactory;

        @Override
        public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
            // Resize events are delivered only while subscribed, which the factory limits to the
            // attached period.
            updateLayoutsByCurrentPageDimens(event.getPayload().getWidth(), event.getPayload().getHeight());
        }

        private final RunScanOp runScanOp;

        private final StopScanOp stopScanOp;

        private final AddDevicesOp addDevicesOp;

        /**
         * Offset passed to TimeUtils when formatting the last scan time.
         */
        private final int timezoneOffset;

        /**
         * Holds, per component, condition and setter pairs; refresh, saveConfiguration and
         * onConfigurationModified reapply them, and build only registers them.
         */
        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

        @Override
        public void build() {
            // Build may run again, so the previous components are removed before new ones are
            // added.
            this.removeAllComponents();

            //text fields
            MTextField nameField = new MTextField("Name").withNullRepresentation("").withRequired(true);
            // The 32-character limit matches the limit passed to the presets widget and the rename
            // window.
            nameField.setMaxLength(32);
            nameField.setRequiredError("Scan preset name is required");

            MTextField descriptionField = new MTextField("Description").withNullRepresentation("");
            // The 64-character limit matches the description limit of the rename window.
            descriptionField.setMaxLength(64);

            //options - checkboxes
            MCheckBox addDiscoveredDevicesCheckbox = new MCheckBox().withCaption("Automatically add discovered devices to Dravevan").withStyleName("white-space-break");

            //scheduling components
            this.scheduleBox = new ScheduleComboBox("");
            // With null selection disabled, the user cannot pick an empty entry while scheduling
            // is turned on.
            this.scheduleBox.setNullSelectionAllowed(false);

            this.shouldScheduleCheckBox = new MCheckBox("Schedule this scan").withStyleName("white-space-break");
            // This listener only toggles the combo box visibility; a second listener registered at
            // the end of build recomputes the button states.
            this.shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) (event) -> this.scheduleBox.setVisible((boolean) event.getProperty().getValue()));

            //buttons
            MButton saveBtn = new FButton("Save").withListener((Button.ClickListener & Serializable) (event) -> this.saveConfiguration());
            // The scan runs only when the save returned true, so an invalid or failed save never
            // starts a scan.
            MButton saveAndScanBtn = new FButton("Save and scan now").withListener((Button.ClickListener & Serializable) (event) -> {
                //save configuration without processing for any exceptions
                if (this.saveConfiguration()) {
                    //continue if the config was saved successfully

                    this.runScanOp.run(this.getEntity()).addCallback((result) -> { /* NO-OP */ }, ex -> {
                        //TODO: exact exception might be important here
                        UiUtils.showNotification("Warning", ex.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                    });
                }
            });
            // Success needs no handling here; the running state reaches this layout through
            // ScanningState extensions in refresh, and only a failed future shows its message.
            MButton runScanBtn = new FButton("Scan now").withListener((Button.ClickListener & Serializable) (event) -> {
                this.runScanOp.run(this.getEntity()).addCallback((result) -> { /* NO-OP */ }, ex -> {
                    //TODO: exact exception might be important here
                    UiUtils.showNotification("Warning", ex.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                });
            });
            // Stops the scan of the preset shown in this layout.
            MButton stopScanBtn = new FButton("Stop scanning").withListener((Button.ClickListener & Serializable) (event) -> {
                this.stopScanOp.stop(this.getEntity());
            });

            // One dialog instance is reused for every delete click; its title and text are set on
            // each click, so they always name the current preset.
            ConfirmDialogPopup dialogPopupWidget = new ConfirmDialogPopup();
            dialogPopupWidget.setYesButtonText("Delete");
            dialogPopupWidget.setNoButtonText("Cancel");
            // Yes removes the preset and closes the dialog; No only closes it.
            dialogPopupWidget.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                @Override
                public void onYesClick(final ConfirmDialogPopup source) {
                    //remove the preset
                    NetworkScanDetailed.this.remove(NetworkScanDetailed.this.getEntity());

                    //self close the dialog source
                    source.close();
                }

                @Override
                public void onNoClick(final ConfirmDialogPopup source) {
                    //do nothing other than self close the dialog
                    source.close();
                }
            });

            MButton deleteBtn = new FButton("Delete").withListener((Button.ClickListener & Serializable) (event) -> {
                dialogPopupWidget.setTitle("Deleting scan preset");
                // The preset name is escaped because the dialog description renders HTML.
                dialogPopupWidget.setDescription("<span>Are you sure you want to delete <b>" + escapeHtml(NetworkScanDetailed.this.getEntity().getName()) + "</b>?</span>");

                //display the dialog popup
                dialogPopupWidget.show();
            });

            //textAreas
            NTextArea subnetsArea = new NTextArea("Subnets").withRequired(true);
            // The converter turns the multi-line text into the subnets property; text that does
            // not parse shows the conversion error below.
            subnetsArea.setConverter(new SubnetsConverter());
            subnetsArea.setConversionError("Invalid subnets format. Please enter one subnet per line.");
            subnetsArea.setRequiredError("Subnets are required");

            //subnet input formats help popup
            ConfirmDialogPopup subnetsInputPopup = buildSubnetFormatsPopup();

            //bind fields
            binder.bind(nameField, "name");
            binder.bind(descriptionField, "description");
            binder.bind(addDiscoveredDevicesCheckbox, "addDiscoveredDevices");
            // Field-to-property bindings use the NetworkScanConfig property names; the subnets
            // area goes through the converter set above.
            binder.bind(subnetsArea, "subnets");

            // Eager validation keeps isValid current while the user edits, which the save and scan
            // button conditions rely on.
            binder.withEagerValidation();

            //view scan progress panel
            this.scanStatusLabel = new MLabel()
                    .withStyleName("white-space-break", "text-center")
                    .withContent("<span><b>Scan status:<br/>IDLE</b></span>")
                    .withContentMode(ContentMode.HTML)
                    .withWidthUndefined();

            // A static caption above the progress area; only the label and layout kept in fields
            // change later.
            MLabel scanProgressLabel = new MLabel().withStyleName("white-space-break", "text-center")
                    .withContentMode(ContentMode.HTML).withContent("<span><b>Scan progress:</b></span>");

            // The fixed 150px width keeps the status column from resizing when the progress bar
            // appears or disappears.
            this.scanProgressIndicatorLayout = new MHorizontalLayout().withWidth("150px");

            //construct a container for percentual representation of the progress
            this.percentualProgressLayout = new MLabel("-").withWidthUndefined();

            // Starts in the idle arrangement with only the dash; refresh inserts the progress bar
            // when a scan starts running.
            this.scanProgressIndicatorLayout.add(percentualProgressLayout, Alignment.MIDDLE_CENTER);

            //configure the first row
            MCssLayout firstRowLayout = new MCssLayout();

            //add MVertical layout to contain the status and progress indicator
            firstRowLayout.add(new MVerticalLayout().withWidthUndefined()
                    .add(this.scanStatusLabel, Alignment.MIDDLE_CENTER)
                    .add(new MCssLayout().withStyleName("text-center").withFullWidth()
                            .add(scanProgressLabel)
                            .add(this.scanProgressIndicatorLayout)));

            //add the name and description fields to the first row layout
            firstRowLayout.add(new MVerticalLayout()
                    .withMargin(true)
                    .withWidthUndefined()
                    .add(nameField, descriptionField));

            //configure the second row
            //add scan options/schedule layouts to the second row
            MCssLayout secondRowLayout = new MCssLayout();

            //add scan options panel
            secondRowLayout.add(new MVerticalLayout().withWidthUndefined()
                    .add(addDiscoveredDevicesCheckbox)
                    .add(new MCssLayout().withStyleName("scan-schedule")
                            .add(this.shouldScheduleCheckBox)
                            .add(this.scheduleBox)));

            //make a separate layout on the second part of the second row to combine subnets area with appropriate labels
            secondRowLayout.add(new MVerticalLayout().withWidthUndefined().withSpacing(false)
                    .add(new TextLimitIndicator(
                            65000,
                            subnetsArea)
                            .withStyleName("subnets-area"))
                    .add(new FButton(SUBNET_FORMAT_BTN)
                            .withStyleName("padding-left", "to-right", "l", "font-small")
                            .withStyleName("link")
                            .withListener((Button.ClickListener & Serializable) (e) -> subnetsInputPopup.show()))
                    .add(subnetsInputPopup, Alignment.MIDDLE_CENTER));

            //configure the control buttons
            MCssLayout controlsLayout = new MCssLayout().withStyleName("controls");

            //add these layouts to the page
            this.add(new MCssLayout()
                    .withStyleName("scan-settings")
                    .withFullWidth().withResponsive(true)
                    .add(firstRowLayout)
                    .add(secondRowLayout)
                    .add(controlsLayout));

            //show relevant
            if (Objects.isNull(this.getEntity().getSchedule())) {
                // With no saved schedule the combo box starts hidden, and the checkbox listener
                // shows it once scheduling is checked.
                this.scheduleBox.setVisible(false);
            } else {
                // Checking the box here fires the visibility listener, which keeps the combo box
                // shown.
                this.shouldScheduleCheckBox.setValue(true);
            }

            controlsLayout.add(saveBtn);
            controlsLayout.add(deleteBtn);
            controlsLayout.add(dialogPopupWidget);
            controlsLayout.add(runScanBtn);
            controlsLayout.add(saveAndScanBtn);
            controlsLayout.add(stopScanBtn);

            // The provider pages and counts only the devices of this preset, filtered by the
            // grid's search text.
            EntityProvider<ScannedDevice> entityProvider = entityProviderFactory.getEntityProvider(this.getEntity());

            // The grid is a field because the add button, its conditions and refresh all use it.
            this.scannedDeviceGridWidget = new GridWidget<>(ScannedDevice.class, entityProvider);
            this.scannedDeviceGridWidget.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("reverseDns", "Reverse-DNS"),
                    new ColumnSpec("pingAvailable", "Ping", new BooleanConverter()),
                    new ColumnSpec("sshAvailable", "SSH available", new BooleanConverter()),
                    new ColumnSpec("telnetAvailable", "Telnet available", new BooleanConverter()),
                    new ColumnSpec("present", "Present in Dravevan", new BooleanConverter()));

            // The search text typed here is passed to the provider's getEntities and size calls.
            this.scannedDeviceGridWidget.addSearchField();

            this.scannedDeviceGridWidget.addTitle("<span>Scanned devices:</span>", false, true);

            this.lastScanTimeLabel = new MLabel().withWidthUndefined();
            // The label must exist before updateLastTimeScan runs, since that method writes
            // straight into it.
            updateLastTimeScan();

            this.scannedDeviceGridWidget.addHeaderComponent(this.lastScanTimeLabel);

            // "Add to Dravevan" is enabled only when three things hold: the role is neither
            // READ_ONLY nor NONE, at least one device is selected, and none of the selected is
            // already present. For example, three selected devices with one present disables it.
            this.scannedDeviceGridWidget.addHeaderComponent(
                    new MButton("Add to Dravevan")
                            .withStyleName("button-right")
                            .withListener((Button.ClickListener & Serializable) (clickEvent) -> {
                                // On ServiceException the message is shown and the method returns
                                // before touching the grid.
                                ScannedDevicesAdditionResult additionResult;
                                try {
                                    // The selected rows are sent as one list; multi-selection is
                                    // enabled further down.
                                    additionResult = this.addDevicesOp.add(this.scannedDeviceGridWidget.getSelectedEntities());
                                } catch (ServiceException e) {
                                    UiUtils.showNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                                    return;
                                }

                                // For example, 3 created, 1 rejected and 0 duplicated produce
                                // three lines with succeed: 3, failed: 1 and duplicated: 0.
                                String msg = "Addition result<br>" +
                                        " succeed: " + additionResult.getCreatedCount() + "<br>" +
                                        " failed: " + additionResult.getRejectedByLicenseServerCount() + "<br>" +
                                        " duplicated: " + additionResult.getDuplicatedCount();
                                UiUtils.showNotification("Info", msg, Notification.Type.ASSISTIVE_NOTIFICATION);

                                //update rows in the table
                                this.scannedDeviceGridWidget.updateRows(additionResult.getAddedScannedDevices());
                            }),
                    new MultiCondition()
                            .add(() -> this.getRole() != Role.READ_ONLY && this.getRole() != Role.NONE)
                            .add(() -> {
                                // An empty selection disables the button before the loop runs.
                                if (this.scannedDeviceGridWidget.getSelectedEntities().size() == 0) {
                                    return false;
                                }

                                // Starts true and becomes false as soon as any selected device is
                                // present; once false it stays false through the rest of the loop.
                                boolean canAdd = true;

                                for (ScannedDevice scannedDevice : this.scannedDeviceGridWidget.getSelectedEntities()) {
                                    canAdd = canAdd && !scannedDevice.isPresent();
                                }

                                return canAdd;
                            }));

            // The initial sort is by address, descending.
            scannedDeviceGridWidget.withSort("address", SortDirection.DESCENDING);

            // Multi-selection lets several devices be added in one click.
            this.scannedDeviceGridWidget.withMultiSelectionModel();
            this.scannedDeviceGridWidget.setFullHeight();

            // An expand ratio of 1.0 gives the grid all height left after the settings panel when
            // the layout is full size.
            this.add(this.scannedDeviceGridWidget, 1.0f);

            //style the content
            this.withStyleName("scan-detailed");

            //figure out if we should display only the main
            //content panel or if we should fit in the grid
            updateLayoutsByCurrentPageDimens(Page.getCurrent().getBrowserWindowWidth(), Page.getCurrent().getBrowserWindowHeight());


            //register state change listeners
            nameField.withTextChangeListener((FieldEvents.TextChangeListener & Serializable) (event) -> {
                //update self state
                this.onConfigurationModified();
            });

            descriptionField.withTextChangeListener((FieldEvents.TextChangeListener & Serializable) (event) -> {
                //update self state
                this.onConfigurationModified();
            });

            // Checkbox and combo box changes arrive as value changes and go through the same guard
            // in onConfigurationModified.
            addDiscoveredDevicesCheckbox.addValueChangeListener((Property.ValueChangeListener & Serializable) (event) -> {
                //value has changed, notify update processor
                this.onConfigurationModified();
            });

            this.scheduleBox.addValueChangeListener((Property.ValueChangeListener & Serializable) (event) -> {
                //value has changed, notify update processor
                this.onConfigurationModified();
            });

            // Programmatic changes made by refresh also reach these listeners; the
            // disabledChangeProcessing flag keeps them from reapplying states midway through.
            this.shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) (event) ->
                    //value has changed, notify update processor
                    this.onConfigurationModified());

            // Subnet edits count as modifications like the other fields, so the save buttons react
            // to them too.
            subnetsArea.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) (event) -> {
                //update self state
                this.onConfigurationModified();
            });


            //add conditional executors

            //add, when user has admin or operator role
            this.stateProcessor.add(addDiscoveredDevicesCheckbox, new ComponentStateProcessor.ConditionExecutor(
                    () -> this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR,
                    addDiscoveredDevicesCheckbox::setEnabled));

            //shouldSchedule is enabled and editable only when user has admin or operator role, and is...
            //...in IDLE scan state
            this.stateProcessor.add(this.shouldScheduleCheckBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> (this.getRole() != Role.ADMINISTRATOR && this.getRole() != Role.OPERATOR) || state != 0,
                    this.shouldScheduleCheckBox::setReadOnly));

            //schedule combo-box is enabled and editable only when user has admin or operator role, and is...
            //...in IDLE scan state
            this.stateProcessor.add(this.scheduleBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> (this.getRole() == Role.READ_ONLY ||
                            this.getRole() == Role.NONE || this.state == 1),
                    this.scheduleBox::setReadOnly));

            //add save button conditional executors
            this.stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> this.state == 0,
                    saveBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                    () -> this.isConfigurationModified() && this.isConfigurationValid() &&
                            (this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR),
                    saveBtn::setEnabled));

            //delete button conditions
            this.stateProcessor.add(deleteBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR,
                    deleteBtn::setEnabled));

            //saveAndScan button conditions
            this.stateProcessor.add(saveAndScanBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> this.isConfigurationModified() && this.isConfigurationValid() &&
                            this.state == 0,
                    saveAndScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                    () -> this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR,
                    saveAndScanBtn::setEnabled));

            //run scan button conditions
            this.stateProcessor.add(runScanBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> !this.isConfigurationModified() && this.isConfigurationValid() &&
                            this.state == 0,
                    runScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                    () -> this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR,
                    runScanBtn::setEnabled));

            //stopScan button conditions
            this.stateProcessor.add(stopScanBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> this.state == 1, stopScanBtn::withVisible),
                    new ComponentStateProcessor.ConditionExecutor(
                    () -> this.getRole() == Role.ADMINISTRATOR || this.getRole() == Role.OPERATOR,
                    stopScanBtn::setEnabled));

            // While a scan runs every bound field is locked, so the configuration cannot change
            // under a running scan; read-only and none roles are always locked.
            this.stateProcessor.add(this.binder,
                    new ComponentStateProcessor.ConditionExecutor(
                            //make readonly in case of user has readonly or none role. or scan is being run
                            () -> this.getRole() == Role.READ_ONLY || this.getRole() == Role.NONE ||
                                    this.state == 1,
                            this.binder::setReadOnly));
        }

        /**
         * Assigned in build; refresh reloads its rows when a scan reports new devices.
         */
        private GridWidget<ScannedDevice> scannedDeviceGridWidget;

        @Override
        public void refresh() {
            //disable processing change listeners
            this.disabledChangeProcessing = true;

            // Read-only locks are lifted before the data is reloaded because a read-only Vaadin
            // field rejects value changes; the final stateProcessor.apply sets them again.
            this.disableReadOnly();

            //clear previous data state
            this.binder.clear();

            //allow for real-time data grab, do not force-set when no changes were made
            this.binder.setItemDataSource(this.getEntity().copy());

            //hide all field errors
            this.binder.hideInitialEmpyFieldValidationErrors();

            // The last-run label is refreshed from the entity, since a scan progress event may
            // have brought an updated configuration.
            this.updateLastTimeScan();

            //scheduling
            if (Objects.isNull(getEntity().getSchedule())) {
                // The checkbox is set in both branches because the same layout may have been
                // showing a different state before this refresh.
                this.shouldScheduleCheckBox.setValue(false);
            } else {
                this.shouldScheduleCheckBox.setValue(true);
                // The stored schedule is selected here, and the extension loop below may refill
                // the combo box with it again.
                this.scheduleBox.select(this.getEntity().getSchedule());
            }


            // Extensions are applied in whatever order the map returns them; schedules and scan
            // states touch different components, so the order does not matter.
            if (!this.getEntityExtensions().isEmpty()) {
                for (PresetsWidget.EntityExtension<NetworkScanConfig> entityExtension : this.getEntityExtensions().values()) {
                    if (entityExtension instanceof NetworkScanConfigsSchedules) {
                        NetworkScanConfigsSchedules scanConfigsSchedules = (NetworkScanConfigsSchedules) entityExtension;

                        // The items are cleared first, so a schedule removed from the group does
                        // not linger in the list.
                        this.scheduleBox.removeAllItems();
                        this.scheduleBox.setSchedules(
                                scanConfigsSchedules.schedules,
                                getEntity().getSchedule(),
                                getEntity().getTrackDefaultSchedule());
                    } else if (entityExtension instanceof ScanningState) {
                        ScanningState scanningState = (ScanningState) entityExtension;

                        // The grid reloads rows only when the scan has created devices, not on
                        // every progress tick.
                        if (scanningState.scannedDeviceCreated) {
                            this.scannedDeviceGridWidget.refreshRows();
                        }

                        // The switch sits inside the for loop, so each continue moves on to the
                        // next extension rather than leaving the switch.
                        switch (scanningState.scanStatus) {
                            case 0: {
                                // Already idle: nothing to undo, so repeated idle states cost
                                // nothing.
                                if (this.state == 0) {
                                    continue;
                                }

                                // Going from running to idle: reset the status text, drop the bar
                                // and show a dash.
                                this.state = 0;
                                this.scanStatusLabel.setValue("<span><b>Scan status:<br/>IDLE</b></span>");

                                // The null check covers a layout whose first scan state is idle
                                // after a running state was never shown with a bar.
                                if (progressBar != null) {
                                    this.scanProgressIndicatorLayout.removeComponent(progressBar);
                                }

                                this.percentualProgressLayout.setValue("-");

                                continue;
                            }
                            case 1: {
                                // Only the idle-to-running transition rebuilds the indicator;
                                // later running ticks just update the values below.
                                if (this.state == 0) {
                                    this.scanStatusLabel.setValue("<span><b>Scan status:<br/>RUNNING</b></span>");
                                    this.scanProgressIndicatorLayout.removeAllComponents();

                                    // The bar is created once and reused for later scans of the
                                    // same layout.
                                    if (this.progressBar == null) {
                                        this.progressBar = new ProgressBar();
                                    }

                                    // The layout was emptied above, so the bar goes before the
                                    // percentage label, which is added back after it.
                                    this.scanProgressIndicatorLayout.add(progressBar, Alignment.MIDDLE_CENTER);

                                    this.scanProgressIndicatorLayout.add(
                                            this.percentualProgressLayout,
                                            Alignment.MIDDLE_CENTER);
                                }

                                // Switches the internal state so the state processor hides the
                                // save and scan buttons and shows Stop scanning.
                                this.state = 1;

                                // The bar takes the raw fraction; for example, 0.25 draws a
                                // quarter bar and the label below shows 25%.
                                this.progressBar.setValue(scanningState.progress);
                                this.percentualProgressLayout.setValue((int) (scanningState.progress * 100.0f) + "%");

                                continue;
                            }
                            default: {
                                // Any status other than 0 or 1 is logged and leaves the display as
                                // it was.
                                log.warn("Unhandled scan state!");

                                continue;
                            }
                        }
                    }
                }
            }

            //enable change listeners
            this.disabledChangeProcessing = false;

            // Runs after the flag is cleared, so button visibility and read-only locks reflect the
            // reloaded data and the new scan state.
            stateProcessor.apply();
        }

        /**
         * Returns true only when the form is valid and the widget's save accepted the
         * configuration.
         */
        private boolean saveConfiguration() {
            //configuration is valid, inform presets widget
            if (this.binder.isValid()) {
                //work on a copy of the bound bean
                NetworkScanConfig config = this.binder.getItemDataSource().getBean().copy();

                // Scheduling lives outside the bound properties, so it is merged from the checkbox
                // and combo box into the copy before saving.
                this.finalizeConfiguration(config);

                // Button states are reapplied only after a successful save; on failure they stay
                // as they were.
                if (this.save(config)) {
                    //apply states
                    this.stateProcessor.apply();

                    //success
                    return true;
                }
            } else {
                //show possible hidden validation errors
                UiUtils.makeValidationErrorsVisible(this.binder);
            }

            //fail
            return false;
        }

        /**
         * Merges the scheduling controls into the given configuration and normalizes the
         * description; it is used both for saving and for the modification check.
         */
        private void finalizeConfiguration(NetworkScanConfig config) {
            //scheduling
            if ((boolean) this.shouldScheduleCheckBox.getValue()) {
                // X is the chosen schedule and Y says whether the preset should follow the default
                // schedule.
                Tuple<Schedule, Boolean> selected = this.scheduleBox.getSelected();

                config.setSchedule(selected.getX());
                config.setTrackDefaultSchedule(selected.getY());
            } else {
                // With scheduling unchecked, both the schedule and the default flag are cleared,
                // whatever the combo box still shows.
                config.setTrackDefaultSchedule(null);
                config.setSchedule(null);
            }

            // An emptied description becomes null, so clearing the field compares equal to a
            // preset stored without a description.
            if (config.getDescription() != null && config.getDescription().isEmpty()) {
                config.setDescription(null);
            }
        }

        private void updateLastTimeScan() {
            // A null timestamp is treated as 0, so both mean the preset has never run.
            long time = this.getEntity().getLastScanTimestamp() == null ? 0 : this.getEntity().getLastScanTimestamp();

            // A non-zero value is read as epoch seconds and formatted with this layout's timezone
            // offset.
            lastScanTimeLabel.setValue("Last run: " + (time == 0 ? "never" : TimeUtils.epochSecondsToDateTimeString(time, this.timezoneOffset)));
        }

        /**
         * Used only at the start of refresh, before values are set on the locked components.
         */
        private void disableReadOnly() {
            //disable all read-only locks
            this.shouldScheduleCheckBox.setReadOnly(false);
            this.scheduleBox.setReadOnly(false);
            this.binder.setReadOnly(false);
        }

        /**
         * Called by every field listener; while refresh is setting values the flag makes it skip,
         * so states are applied once at the end of refresh.
         */
        private void onConfigurationModified() {
            //if change listener processing is disabled, simply skip
            if (this.disabledChangeProcessing) {
                return;
            }

            //apply states
            this.stateProcessor.apply();
        }

        /**
         * Validity comes entirely from the binder's fields; the scheduling controls are not
         * checked here.
         */
        private boolean isConfigurationValid() {
            return this.binder.isValid();
        }

        /**
         * Compares a finalized copy of the edited bean with the stored entity field by field and
         * returns true at the first difference.
         */
        private boolean isConfigurationModified() {
            //check if any changes were made to the current configuration
            NetworkScanConfig workingCopy = this.binder.getItemDataSource().getBean().copy();

            // Finalizing the copy makes scheduling choices and description normalization count
            // exactly as they would on save.
            this.finalizeConfiguration(workingCopy);

            // Objects.equals treats two null names or descriptions as equal.
            if (!Objects.equals(workingCopy.getName(), this.getEntity().getName())) {
                return true;
            }

            if (!Objects.equals(workingCopy.getDescription(), this.getEntity().getDescription())) {
                return true;
            }

            // The default-schedule flag is compared before the schedule itself.
            if (workingCopy.getTrackDefaultSchedule() != this.getEntity().getTrackDefaultSchedule()) {
                return true;
            }


            // A schedule on only one side counts as a change, for example checking Schedule this
            // scan on an unscheduled preset.
            if ((workingCopy.getSchedule() != null && this.getEntity().getSchedule() == null) ||
                    ((workingCopy.getSchedule() == null && this.getEntity().getSchedule() != null))) {
                return true;
            }

            // With a schedule on both sides, their equals decides.
            if (workingCopy.getSchedule() != null && this.getEntity().getSchedule() != null) {
                if (!workingCopy.getSchedule().equals(this.getEntity().getSchedule())) {
                    return true;
                }
            }

            // Subnets are compared as sizes plus containment: a stored A, B against edited A, C
            // have equal sizes, but containsAll fails, so the form counts as modified.
            if (workingCopy.getSubnets().size() != this.getEntity().getSubnets().size()) {
                return true;
            }

            if (!workingCopy.getSubnets().containsAll(this.getEntity().getSubnets())) {
                return true;
            }

            // The auto-add option is checked last.
            if (workingCopy.isAddDiscoveredDevices() != this.getEntity().isAddDiscoveredDevices()) {
                return true;
            }

            return false;
        }

        /**
         * For example, a 1280x800 window fails the height threshold, so the layout takes its
         * content height and the page scrolls; 1280x900 fills the space and lets the grid expand.
         */
        private void updateLayoutsByCurrentPageDimens(int width, int height) {
            //if there is enough space to display the grid, do so
            if (width >= 1200 && height >= 850) {
                //have space to display the grid
                this.setSizeFull();
            } else {
                //show only main panel
                this.setHeightUndefined();
            }
        }

        /**
         * Only stores dependencies; components are created in build.
         */
        public NetworkScanDetailed(ScannedDevicesEntityProviderFactory entityProviderFactory,
                                   RunScanOp runScanOp, StopScanOp stopScanOp, AddDevicesOp addDevicesOp,
                                   int timezoneOffset) {
            this.entityProviderFactory = entityProviderFactory;

            this.runScanOp = runScanOp;
            this.stopScanOp = stopScanOp;
            this.addDevicesOp = addDevicesOp;
            this.timezoneOffset = timezoneOffset;
        }
    }

    /**
     * Form for a new preset; it binds the new entity directly and saves through the presets
     * widget, with no scan controls or device grid.
     */
    public static class NetworkScanCreation extends PresetsWidget.CreationLayout<NetworkScanConfig> {

        private static final Logger log = LoggerFactory.getLogger(NetworkScanCreation.class);

        /**
         * Bound straight to getEntity in build, so edits change the new entity itself rather than
         * a copy.
         */
        private final MBeanFieldGroup<NetworkScanConfig> binder = new MBeanFieldGroup<>(NetworkScanConfig.class);


        /**
         * Kept as fields because refresh, finalizeConfiguration and the visibility listener use
         * them after build.
         */
        private ScheduleComboBox scheduleBox;

        private MCheckBox shouldScheduleCheckBox;

        @Override
        public void build() {
            this.removeAllComponents();

            //text fields
            MTextField nameField = new MTextField("Name")
                    .withRequiredError("Scan preset name is required")
                    .withNullRepresentation("").withRequired(true);
            // The same 32 and 64 character limits as the detailed layout.
            nameField.setMaxLength(32);

            MTextField descriptionField = new MTextField("Description").withNullRepresentation("");
            descriptionField.setMaxLength(64);


            //options - checkboxes
            MCheckBox addDiscoveredDevicesCheckbox = new MCheckBox().withCaption("Automatically add discovered devices to Dravevan").withStyleName("white-space-break");

            //scheduling components
            this.scheduleBox = new ScheduleComboBox("");
            this.scheduleBox.setNullSelectionAllowed(false);

            this.shouldScheduleCheckBox = new MCheckBox("Schedule this scan").withStyleName("white-space-break");
            this.shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) (event) -> this.scheduleBox.setVisible((boolean) event.getProperty().getValue()));

            //textAreas
            NTextArea subnetsArea = new NTextArea("Subnets").withRequired(true);
            subnetsArea.setConverter(new SubnetsConverter());
            subnetsArea.setConversionError("Invalid subnets format. Please enter one subnet per line.");
            subnetsArea.setRequiredError("Subnets are required");

            //subnet input formats help popup
            ConfirmDialogPopup subnetsInputPopup = buildSubnetFormatsPopup();

            //bind fields
            binder.bind(nameField, "name");
            binder.bind(descriptionField, "description");
            binder.bind(addDiscoveredDevicesCheckbox, "addDiscoveredDevices");
            binder.bind(subnetsArea, "subnets");
            // Unlike the detailed layout, no copy is made here, so onTabLeft can finalize the very
            // entity being edited.
            this.binder.setItemDataSource(this.getEntity());
            // Required fields start without visible errors until the user saves.
            this.binder.hideInitialEmpyFieldValidationErrors();

            // Eager validation keeps isValid current for the save check.
            binder.withEagerValidation();

            // Visibility follows the entity, so an entity finalized with a schedule before leaving
            // the tab reopens with the combo box shown.
            if (Objects.isNull(this.getEntity().getSchedule())) {
                this.scheduleBox.setVisible(false);
            } else {
                this.shouldScheduleCheckBox.setValue(true);
            }

            // The HTML content mode is needed for the heading markup.
            this.add(new MVerticalLayout().withMargin(new MarginInfo(false, true)).add(new MLabel()
                    .withContent("<h2>New network scan preset</h2>")
                    .withContentMode(ContentMode.HTML)));

            // The Save button has no state conditions; an invalid form is handled inside
            // saveConfiguration.
            this.add(new MCssLayout()
                    .withStyleName("scan-settings")
                    .withFullWidth()
                    .withResponsive(true)
                    .add(new MCssLayout().add(new MVerticalLayout().withMargin(true).withWidthUndefined()
                            .add(nameField, descriptionField)))
                    .add(new MCssLayout().add(new MVerticalLayout().withWidthUndefined()
                            .add(addDiscoveredDevicesCheckbox)
                            .add(new MCssLayout().withStyleName("scan-schedule")
                                    .add(this.shouldScheduleCheckBox)
                                    .add(this.scheduleBox)))
                            .add(new MVerticalLayout().withWidthUndefined().withSpacing(false)
                                    .add(new TextLimitIndicator(
                                            65000,
                                            subnetsArea))
                                    .add(new FButton(SUBNET_FORMAT_BTN)
                                            .withStyleName("padding-left", "to-right", "l", "font-small")
                                            .withStyleName("link")
                                            .withListener((Button.ClickListener & Serializable) (e) -> subnetsInputPopup.show()))
                                    .add(subnetsInputPopup, Alignment.MIDDLE_RIGHT)))
                    .add(new MCssLayout().withStyleName("controls").add(new FButton("Save").withListener((Button.ClickListener & Serializable) (event) -> this.saveConfiguration()))));

            //style the content
            this.withStyleName("scan-detailed");
            // Adds the creation style on top of the detailed-layout style the form shares.
            this.withStyleName("creation");
        }

        @Override
        public void refresh() {
            // Only the schedule extension matters here; a new preset has no scan state to show.
            for (PresetsWidget.EntityExtension<NetworkScanConfig> entityExtension : this.getEntityExtensions().values()) {
                if (entityExtension instanceof NetworkScanConfigsSchedules) {
                    NetworkScanConfigsSchedules scanConfigsSchedules = (NetworkScanConfigsSchedules) entityExtension;

                    this.scheduleBox.removeAllItems();
                    this.scheduleBox.setSchedules(
                            scanConfigsSchedules.schedules,
                            getEntity().getSchedule(),
                            getEntity().getTrackDefaultSchedule());
                }
            }
        }

        /**
         * Same flow as the detailed layout, but without reapplying component states, which this
         * layout does not have.
         */
        private boolean saveConfiguration() {
            //configuration is valid, inform presets widget
            if (this.binder.isValid()) {
                //work on a copy of the bound bean
                NetworkScanConfig config = this.binder.getItemDataSource().getBean().copy();

                this.finalizeConfiguration(config);

                // The widget's save result is returned as is.
                return this.save(config);
            } else {
                //show possible hidden validation errors
                UiUtils.makeValidationErrorsVisible(this.binder);
            }

            //fail
            return false;
        }

        /**
         * Repeats the detailed layout's merge of scheduling and description for the creation form.
         */
        private void finalizeConfiguration(NetworkScanConfig config) {
            //scheduling
            if ((boolean) this.shouldScheduleCheckBox.getValue()) {
                Tuple<Schedule, Boolean> selected = this.scheduleBox.getSelected();

                config.setSchedule(selected.getX());
                config.setTrackDefaultSchedule(selected.getY());
            } else {
                config.setTrackDefaultSchedule(null);
                config.setSchedule(null);
            }

            if (config.getDescription() != null && config.getDescription().isEmpty()) {
                config.setDescription(null);
            }
        }

        @Override
        protected void onTabLeft() {
            // Finalizing on tab switch writes the scheduling choices into the entity, so they
            // survive until the user returns, without saving anything.
            super.onTabLeft();

            //finalize the scan preset configuration; but do not update it in database
            this.finalizeConfiguration(this.getEntity());
        }
    }

    /**
     * Fixed texts for the home page; the title and description are HTML markup.
     */
    public static class ScansHomeLayout extends PresetsWidget.HomeLayout<NetworkScanConfig> {

        @Override
        public String getTitle() {
            return "<h1>Welcome to the Network scan home page</h1>";
        }

        @Override
        public String getDesc() {
            // The caption named in this text matches the one returned by
            // getAddPresetButtonCaption.
            return "<span>We see you current have no scan presets.</span><br/>" +
                    "<span>Let us explain how Network scan presets work.</span><br/><br/>" +
                    "<span>Network scanning in Dravevan can be performed in two ways:</span><br/>" +
                    "<span>- scheduled network scans</span><br/>" +
                    "<span>- on demand (manual) network scans</span><br/><br/>" +
                    "<span>To get started, you need to create a Network scan preset.</span><br/>" +
                    "<span>Click the \"Add preset\" button to create one.</span><br/><br/>" +
                    "<span>After your create a preset, you can save it, and run a scan on this preset at any time.</span><br/>" +
                    "<span>(this would be an on-demand - manual scan)</span><br/><br/>" +
                    "<span>You can also schedule your network scans.</span><br/>" +
                    "<span>Each scan preset can be scheduled, and if so, will automatically run at the scheduled time.</span>";
        }

        @Override
        public String getPresetsCaption() {
            return "Here are your scan presets:";
        }

        @Override
        protected String getAddPresetButtonCaption() {
            return "Add preset";
        }
    }



    /**
     * Creates a device provider per preset, so each detailed layout's grid is limited to its own
     * preset.
     */
    private static class ScannedDevicesEntityProviderFactory {

        private final VaadinNetworkScanService service;

        /**
         * A new provider is returned per call; nothing is cached.
         */
        ScannedDevicesEntityProvider getEntityProvider(NetworkScanConfig config) {
            return new ScannedDevicesEntityProvider(this.service, config);
        }

        public ScannedDevicesEntityProviderFactory(VaadinNetworkScanService service) {
            this.service = service;
        }
    }

    /**
     * Adapts the service's paged queries to the grid's EntityProvider contract for one preset.
     */
    private static class ScannedDevicesEntityProvider implements EntityProvider<ScannedDevice> {

        private final VaadinNetworkScanService service;

        private final NetworkScanConfig config;

        @Override
        public List<ScannedDevice> getEntities(final String searchText, final Pageable pageable) {
            // Pages are fetched with the grid's search text and paging.
            return this.service.pageScannedDevices(this.config, searchText, pageable);
        }

        @Override
        public int size(final String searchText) {
            // The count uses the same preset and search text as getEntities, so the grid's page
            // count matches the rows it can fetch.
            return this.service.countScannedDevices(this.config, searchText);
        }

        public ScannedDevicesEntityProvider(VaadinNetworkScanService service, NetworkScanConfig config) {
            this.service = service;
            this.config = config;
        }
    }

    /**
     * A ServiceException from add() is turned into a notification by the "Add to Dravevan" button.
     */
    @FunctionalInterface
    private interface AddDevicesOp {
        ScannedDevicesAdditionResult add(List<ScannedDevice> entities) throws ServiceException;
    }

    @FunctionalInterface
    private interface RunScanOp {
        /**
         * Starting a scan returns a future; callers add callbacks to report failures.
         */
        ListenableFuture<Void> run(NetworkScanConfig config);
    }

    @FunctionalInterface
    private interface StopScanOp {
        /**
         * Returns a boolean; the stop button does not use it.
         */
        boolean stop(NetworkScanConfig config);
    }
}
