/*
 * Runs the device management screen of a Vaadin UI. On each entry it shows one of three screens: a
 * "no devices" prompt, a guided first-device form, or a paged, searchable grid of the account's
 * devices. It picks the screen from the group's device count and the user's role. Header buttons
 * on the grid open popups to add, edit, remove, tag, comment on and inspect devices, or start
 * backup and discovery requests whose futures report back through notifications. Form results come
 * back to this view through onConfirm, onDecline and buttonClick. Bus events reach onEvent, which
 * either switches to the grid or refreshes and updates its rows.
 */
package net.dravevan.ui.view;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.DeclineListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.JobType;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.DeviceModelConverter;
import net.dravevan.ui.converter.DeviceTypeConverter;
import net.dravevan.ui.converter.DeviceVendorConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.view.provider.DeviceAccessibleAccountsProvider;
import net.dravevan.ui.view.provider.DeviceTagsProvider;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.DeviceCredentialComboBox;
import net.dravevan.ui.widget.DeviceInfoPopupWidget;
import net.dravevan.ui.widget.EnablePasswordComboBox;
import net.dravevan.ui.widget.OptionalSeparator;
import net.dravevan.ui.widget.ScheduleComboBox;
import net.dravevan.ui.widget.device.EditDeviceConfirmEvent;
import net.dravevan.ui.widget.device.EditDeviceDeclineEvent;
import net.dravevan.ui.widget.device.EditDevicePopupWidget;
import net.dravevan.ui.widget.device.EditMultipleDevicesConfirmEvent;
import net.dravevan.ui.widget.device.EditMultipleDevicesPopupWidget;
import net.dravevan.ui.widget.tag.DeviceTagsManagementWidget;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceTagsChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.ImportStartedEvent;
import net.dravevan.unsorted.event.MassEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.StringUtils;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;
import org.vaadin.viritin.layouts.MWindow;

/**
 * Registered as a Spring-managed Vaadin view under the VIEW name. The view itself is the confirm,
 * decline and click listener for the add, edit and no-device widgets it builds, so their results
 * all come back through onConfirm, onDecline and buttonClick.
 */
@SpringView(name = DeviceView.VIEW)
public class DeviceView extends AbstractApplicationView implements ConfirmListener<EventObject>, Button.ClickListener, DeclineListener<EventObject> {

    private static final Logger log = LoggerFactory.getLogger(DeviceView.class);
    /**
     * Navigation name used by the SpringView annotation and returned by getViewName; both places
     * read this constant, so they stay in step.
     */
    public static final String VIEW = "menu/device";

    /**
     * Services injected through the constructor. Most calls below pass the current account or
     * group together with the entity they act on.
     */
    private final VaadinDeviceService deviceService;
    private final VaadinUserManagementService vaadinUserManagementService;
    private final VaadinScheduleService vaadinScheduleService;
    private final VaadinCredentialService publicVaadinDeviceCredentialService;
    private final VaadinCommentService vaadinCommentService;
    private final VaadinTagService vaadinTagService;
    private final VaadinImportService vaadinImportService;

    /**
     * All widget fields are created again in every buildUi call, so each entry to the view
     * replaces the previous instances and their listener wiring.
     */
    private AddFirstDeviceFormWidget addDeviceFormWidget;
    private EditDevicePopupWidget editDevicePopupWidget;
    private EditMultipleDevicesPopupWidget editMultipleDevicesPopupWidget;
    private AddDevicePopupWidget addDevicePopupWidget;
    private NoDeviceWidget noDeviceWidget;
    private DeviceInfoPopupWidget deviceInfoPopupWidget;
    /**
     * Shared by onEvent, onConfirm and the comment and tag callbacks. onEvent tells whether the
     * grid is on screen by checking its component index in this layout.
     */
    private GridWidget<Device> deviceGridWidget;
    /**
     * Created in each buildUi call. It is configured with save, delete, header and load callbacks
     * and registered with addEventListener, so it also receives bus events.
     */
    private CommentWindow<Device> commentWindow;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        // The base enter runs first; the whole UI is then rebuilt for the current role on every
        // navigation to this view.
        super.enter(event);
        buildUi(getRole());
    }

    /**
     * Handles bus events in two modes. While the grid is not attached, only events showing that
     * devices now exist switch to it. Once it is attached, device, import, tag, owner and comment
     * events either reload all rows or update single rows.
     */
    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        // Base handling runs for every event before the view-specific branches.
        super.onEvent(event);
        // grid not displayed: switch to it once devices appear
        if (getComponentIndex(deviceGridWidget) == -1) {
            // Only device-set changes made under a different user info count here; a change from
            // this same user info is ignored by this branch.
            if (event instanceof EntitySetChangeEvent && !event.getUserInfo().equals(getUserInfo())) {
                EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
                if (esce.getEntityClass() == Device.class)
                    showDeviceTableWidget();
            }
            if (event instanceof ImportSuccessfulEvent) {
                ImportSuccessfulEvent ise = (ImportSuccessfulEvent) event;
                // An import switches to the grid when at least one device was imported or found
                // duplicated. For example, 0 succeeded and 2 duplicated gives 2 > 0, so the grid
                // appears; 0 and 0 keeps the current screen.
                if (ise.getImportResult().getDuplicated() + ise.getImportResult().getSucceed() > 0)
                    showDeviceTableWidget();
            }
            // Returning here keeps the grid-update branches below from running while the grid is
            // not part of the layout.
            return;
        }

        // A MassEvent bundles several events. Only the DeviceChangeEvents inside it are applied,
        // one row at a time; other bundled types are not handled here.
        if (event instanceof MassEvent) {
            for (DravevanEvent gae : ((MassEvent) event).getEvents()) {
                if (gae instanceof DeviceChangeEvent) {
                    DeviceChangeEvent dce = (DeviceChangeEvent) gae;
                    deviceGridWidget.updateRow(dce.getDevice());
                }
            }
        } else if (event instanceof DeviceChangeEvent) {
            deviceGridWidget.updateRow(((DeviceChangeEvent) event).getDevice());
        } else if (event instanceof ImportStartedEvent) {
            // An import start only makes the grid evaluate its header conditions again. The Add,
            // Edit and Remove conditions include !isImportRunning, so they depend on this flag.
            deviceGridWidget.evaluateConditions();
        } else if (event instanceof ImportSuccessfulEvent) {
            // After an import both the rows and the conditions can differ: new devices may exist
            // and the import flag is read again.
            deviceGridWidget.refreshRows();
            deviceGridWidget.evaluateConditions();
        } else if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            // Only changes to the Device entity set are handled; events for other entity classes
            // have no effect here.
            if (esce.getEntityClass() == Device.class) {
                switch (esce.getOperation()) {
                    // Additions and removals change the row set and the total count, so the grid
                    // reloads its rows instead of updating single rows.
                    case ADD:
                        //update grid
                        deviceGridWidget.refreshRows();
                        break;
                    case REMOVE:
                    case ADD_AND_REMOVE:
                        //update grid
                        deviceGridWidget.refreshRows();
                        break;
                    case MODIFY:
                        // Modifications update rows in place. A non-empty entity list takes
                        // precedence; otherwise the single entity is used if it is a Device. With
                        // neither, nothing changes.
                        if (Objects.nonNull(esce.getEntities()) && !esce.getEntities().isEmpty()) {
                            for (AbstractEntity device : esce.getEntities()) {
                                deviceGridWidget.updateRow((Device) device);
                            }
                        } else if (Objects.nonNull(esce.getEntity()) && esce.getEntity() instanceof Device) {
                            deviceGridWidget.updateRow((Device) esce.getEntity());
                        }
                        break;
                }
            }
        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(getAccount())) {
            // Account tag changes and owner changes reload rows only when isIn reports that the
            // event concerns the current account; device tag changes reload rows unconditionally.
            deviceGridWidget.refreshRows();
        } else if (event instanceof DeviceTagsChangedEvent) {
            deviceGridWidget.refreshRows();
        } else if (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(getAccount())) {
            deviceGridWidget.refreshRows();
        } else if (event instanceof CommentEvent) {
            // Comment events update the commented row only when the comment target is a Device,
            // which lets the comment icon column follow the new state.
            CommentEvent ce = (CommentEvent) event;
            if (ce.getCommentTarget() instanceof Device) {
                deviceGridWidget.updateRow((Device) ce.getCommentTarget());
            }
        }
    }

    /**
     * Builds the whole view for the given role. It creates the widgets, wires the comment window,
     * builds the grid, registers this view as listener on the forms and popups, and finally picks
     * the starting screen.
     */
    @Override
    protected void buildUi(final Role role) {
        // When an import is already running at build time, showImportRunning is called before any
        // widgets are created.
        if (vaadinImportService.isImportRunning()) {
            showImportRunning();
        }

        this.addDeviceFormWidget = new AddFirstDeviceFormWidget();
        // Both edit popups receive the role, the account and the credential, comment and user
        // services they pass on to their own widgets.
        this.editDevicePopupWidget = new EditDevicePopupWidget(getRole(), getAccount(), publicVaadinDeviceCredentialService, vaadinCommentService, vaadinUserManagementService);
        this.editMultipleDevicesPopupWidget = new EditMultipleDevicesPopupWidget(getRole(), getAccount(), publicVaadinDeviceCredentialService, vaadinCommentService, vaadinUserManagementService);
        this.addDevicePopupWidget = new AddDevicePopupWidget();
        this.noDeviceWidget = new NoDeviceWidget();

        // Clears whatever a previous build or screen left in this layout before the new content is
        // added.
        removeAllComponents();

        this.commentWindow = new CommentWindow<>(role);
        // The four callbacks given to the comment window. Save sets owner and device on the
        // comment, stores it and updates the row. Delete removes it and updates the row only when
        // no comments remain. The header builder returns the address line plus an optional
        // description line. getComments loads the existing comments.
        CommentWindow.Config<Device> config = new CommentWindow.Config<>((comment, device) -> {
            comment.setOwner(getAccount());
            comment.setDevice(device);
            // The comment returned by saveComment replaces the local one and is what the callback
            // hands back to the window.
            comment = vaadinCommentService.saveComment(getAccount(), comment, device);
            deviceGridWidget.updateRow(device);
            return comment;
        }, (comment, device) -> {
            vaadinCommentService.deleteComment(getAccount(), comment, device);
            // While other comments remain, the comment icon stays, so the row update is skipped.
            if (!vaadinCommentService.hasComments(device)) {
                deviceGridWidget.updateRow(device);
            }
        }, device -> {
            CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Device: " + device.getAddress()).build();
            // StringUtils.isEmpty treats null and "" alike. A device with description "" therefore
            // gets only the "Device: ..." header line.
            if (!StringUtils.isEmpty(device.getDescription())) {
                CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder().text("Description: " + device.getDescription()).build();
                return Arrays.asList(first, second);
            }
            return Collections.singletonList(first);
        }, vaadinCommentService::getComments);
        commentWindow.setConfig(config);
        addEventListener(commentWindow);
        // The info popup receives the role, the timezone offset and the device service; it is
        // shown later from the Info button with the selected device.
        deviceInfoPopupWidget = new DeviceInfoPopupWidget(role, getTimezoneOffset(), deviceService);

        // Built after the popups exist, because the grid's header components take
        // addDevicePopupWidget, the two edit popups and deviceInfoPopupWidget as arguments.
        deviceGridWidget = buildDeviceGrid();

        // This view becomes the confirm listener of each form. For the add forms,
        // addConfirmListener keeps only the last listener set, so this call replaces any earlier
        // one.
        editDevicePopupWidget.addConfirmListener(this);
        editDevicePopupWidget.addDeclineListener(this);
        editMultipleDevicesPopupWidget.addConfirmListener(this);
        addDeviceFormWidget.addConfirmListener(this);
        addDevicePopupWidget.addConfirmListener(this);
        // The no-device prompt's button leads through buttonClick to the first-device form.
        noDeviceWidget.addClickListener(this);

        // Only a bottom margin; top, right and left margins are off.
        setMargin(new MarginInfo(false, false, true, false));

        // An empty group shows the no-device prompt only to ADMINISTRATOR and OPERATOR. Any other
        // role, for example READ_ONLY, gets the grid even when it has no rows.
        if (deviceService.countDevices(getAccount().getGroup()) == 0 && (role == Role.ADMINISTRATOR || role == Role.OPERATOR)) {
            showNoDeviceWidget();
        } else {
            showDeviceTableWidget();
        }
    }

    /**
     * Creates the device grid: its data provider, columns, header buttons with their enabling
     * conditions, sort, multi-selection, cell styles and tag operations. The dialogs and the tags
     * window created here are captured by the button lambdas, so every grid built gets its own
     * instances.
     */
    private GridWidget<Device> buildDeviceGrid() {
        //tags

        DeviceTagsManagementWidget tagsWidget = new DeviceTagsManagementWidget(getRole(), new DeviceTagsProvider(vaadinTagService), new DeviceAccessibleAccountsProvider(vaadinTagService));

        // The tag widget is registered for bus events and built once. The same widget and window
        // serve every device and are refreshed per device in showDeviceTagsWindow.
        addEventListener(tagsWidget);
        tagsWidget.build();
        // Captions are rendered as HTML because showDeviceTagsWindow sets a table-based caption.
        MWindow tagsWindow = new FWindow().withCaptionAsHtml(true).withResizable(false).withContent(tagsWidget).withStyleName("device-tags");

        // Data source for the grid. It pages and counts the current account's devices matching the
        // search text across all attributes; size supplies the total and getEntities supplies one
        // page.
        GridWidget<Device> grid = new GridWidget<>(Device.class, new EntityProvider<Device>() {
            @Override
            public List<Device> getEntities(String searchText, Pageable pageable) {
                return deviceService.pageDevicesByAllAttributes(getAccount(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return deviceService.countDevicesByAllAttributes(getAccount(), searchText);
            }
        });
        grid.addTitle("Devices");

        // Columns appear in list order. Vendor, type and model go through converters for display,
        // while comment and tags show an image. The (Serializable & ...) casts on the lambdas here
        // and below make them serializable, as Vaadin components held in the session need to be.
        List<ColumnSpec> specs = new ArrayList<>();
        specs.add(new ColumnSpec("address", "Address"));
        specs.add(new ColumnSpec("description", "Description").withMaxWidth(600));
        specs.add(new ColumnSpec("jobType", "Running task"));
        specs.add(new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter()));
        specs.add(new ColumnSpec("type", "Type", new DeviceTypeConverter()));
        specs.add(new ColumnSpec("model", "Model", new DeviceModelConverter()));
        // Comment column. The generated cell value is the device itself when it has comments and
        // null otherwise, so only commented rows carry a value for the image renderer. Clicking
        // the cell opens the comment window in PARTIAL mode for that row and focuses it.
        specs.add(new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer((Serializable & ClickableRenderer.RendererClickListener) event -> {
            Device device = (Device) event.getItemId();
            commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, device);
            UiUtils.showWindow(commentWindow, getUI());
            commentWindow.focus();
        }), new TypedPropertyValueGenerator<>(Device.class, Object.class, (Serializable & TypedPropertyValueGenerator.ValueGenerator) item -> {
            Device device = (Device) item;
            return vaadinCommentService.hasComments(device) ? device : null;
        })));
        // Tags column, built the same way: the value is the device when vaadinTagService reports
        // it tagged and null otherwise, and a click opens the tags window for that row.
        specs.add(new ColumnSpec("tags", "", new ResourceConverter("img/tag.png"), new ImageRenderer((Serializable & ClickableRenderer.RendererClickListener) event -> {
            Device device = (Device) event.getItemId();
            showDeviceTagsWindow(tagsWindow, tagsWidget, device);
        }), new TypedPropertyValueGenerator<>(Device.class, Object.class, (Serializable & TypedPropertyValueGenerator.ValueGenerator) item -> {
            Device device = (Device) item;
            return vaadinTagService.isDeviceTagged(device) ? device : null;
        })));
        // toArray with a zero-length array lets the list size the result. The Add button that
        // follows is enabled only for roles other than READ_ONLY while no import runs, and it is
        // paired with addDevicePopupWidget.
        grid.addColumns(specs.toArray(new ColumnSpec[0]));

        // fresh add button
        grid.addHeaderComponent(
                new MButton("Add").withListener((Button.ClickListener & Serializable) event -> showAddDevicePopupWidget()),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add((ComponentCondition & Serializable) () -> !vaadinImportService.isImportRunning()),
                addDevicePopupWidget
        );

        // edit button
        grid.addHeaderComponent(
                new MButton("Edit").withListener((Button.ClickListener & Serializable) event -> {
                    // Edit is enabled for roles other than READ_ONLY, with no import running and a
                    // positive selection. Exactly one selected device opens the single-device
                    // editor; two or more open the multi-device editor. Both editors get the
                    // group's schedules.
                    List<Device> selectedDevices = grid.getSelectedEntities();
                    Set<Schedule> schedules = vaadinScheduleService.getSchedules(getGroup());
                    if (selectedDevices.size() == 1) {
                        // The device is loaded again by id, so the editor works on the service's
                        // current data instead of the grid's row object.
                        Device d = deviceService.getDevice(selectedDevices.get(0).getId());
                        editDevicePopupWidget.init(d, schedules);
                        editDevicePopupWidget.setPopupVisible(true);
                    } else {
                        // All selected devices are loaded again through getDevices before the
                        // multi-device editor is initialised.
                        Collection<Device> devices = deviceService.getDevices(selectedDevices);
                        editMultipleDevicesPopupWidget.init(devices, schedules);
                        editMultipleDevicesPopupWidget.setPopupVisible(true);
                    }
                }),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add((AccessCondition & Serializable) () -> !vaadinImportService.isImportRunning())
                        .add(DefinedConditions.SELECTION_POSITIVE),
                editDevicePopupWidget, editMultipleDevicesPopupWidget
        );

        // remove button
        ConfirmDialogPopup deviceRemovalDialog = new ConfirmDialogPopup();
        // One removal dialog serves every Remove click. Its title and click handler are reset on
        // each click to match the current selection.
        deviceRemovalDialog.setYesButtonText("Delete");
        deviceRemovalDialog.setNoButtonText("Cancel");
        deviceRemovalDialog.setDescription("<span>Deleting the device will remove it from Dravevan and it will no longer be backed-up.<br>" + "<br>" +  "All backups of the device will also be deleted from the system.</span>");
        grid.addHeaderComponent(
                new FButton("Remove").withListener((Button.ClickListener & Serializable) event -> {
                    // The selection is captured at click time and the handler closes over this
                    // list. The title is singular only when exactly one device is selected.
                    List<Device> devices = grid.getSelectedEntities();
                    if (devices.size() == 1) {
                        deviceRemovalDialog.setTitle("Delete this device?");
                    } else {
                        deviceRemovalDialog.setTitle("Delete these devices?");
                    }
                    deviceRemovalDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                        @Override
                        public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                            try {
                                // deleteDevice receives a set built from the selection. On
                                // ServiceException a warning is shown, and the count check below
                                // runs in either case.
                                deviceService.deleteDevice(new HashSet<>(devices), getGroup());
                                grid.resetSelectionModel();
                            } catch (ServiceException e) {
                                UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                            }
                            // When the group has no devices left, the view switches to the
                            // no-device prompt; otherwise the grid reloads its rows. The dialog
                            // closes in both cases.
                            if (deviceService.countDevices(getGroup()) == 0) {
                                showNoDeviceWidget();
                            } else {
                                grid.refreshRows();
                            }
                            deviceRemovalDialog.close();
                        }

                        @Override
                        public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                           deviceRemovalDialog.close();
                        }
                    });
                    deviceRemovalDialog.show();
                }),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add((AccessCondition & Serializable) () -> !vaadinImportService.isImportRunning())
                        .add(DefinedConditions.SELECTION_POSITIVE),
                deviceRemovalDialog
        );

        // dialog - alert info
        ConfirmDialogPopup runOpConfirmationDialog = new ConfirmDialogPopup();
        // One confirmation dialog is shared by Backup and Discover. Each click installs its own
        // handler before showing it, so Yes runs the operation of the button that opened it.
        runOpConfirmationDialog.setYesButtonText("Run");
        runOpConfirmationDialog.setNoButtonText("Cancel");
        runOpConfirmationDialog.setTitle("Confirm operation");
        runOpConfirmationDialog.setDescription("<span>Your selection contains some unmanaged devices, run only with managed ones ?</span>");

        // backup button
        grid.addHeaderComponent(
                new FButton("Backup now").withListener((Button.ClickListener & Serializable) event -> {
                    List<Device> devices = grid.getSelectedEntities();
                    // If any selected device is unmanaged, the dialog asks first and Yes calls
                    // runBackup with the captured selection. With only managed devices, runBackup
                    // runs at once.
                    boolean hasUnmanagedDevice = devices.stream().anyMatch(d -> !d.isManaged());
                    if (hasUnmanagedDevice) {
                        runOpConfirmationDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                            @Override
                            public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                                runBackup(devices, grid);
                                runOpConfirmationDialog.close();
                            }

                            @Override
                            public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                                runOpConfirmationDialog.close();
                            }
                        });
                        runOpConfirmationDialog.show();
                    } else {
                        runBackup(devices, grid);
                    }
                }),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition & Serializable) () -> {
                            // Backup enable rule: a single selected device must be managed, while
                            // two or more are always allowed. One unmanaged device disables
                            // Backup; one managed plus one unmanaged enables it and then opens the
                            // dialog. This condition does not check the import flag.
                            List<Device> selectedEntities = grid.getSelectedEntities();
                            return selectedEntities.size() != 0 && (selectedEntities.size() > 1 || selectedEntities.get(0).isManaged());
                        })

        );

        // discovery button
        grid.addHeaderComponent(
                new FButton("Discover now").withListener((Button.ClickListener & Serializable) event -> {
                    List<Device> devices = grid.getSelectedEntities();
                    // Same flow as Backup, but Yes or a fully managed selection calls
                    // runDiscovery.
                    boolean hasUnmanagedDevice = devices.stream().anyMatch(d -> !d.isManaged());
                    if (hasUnmanagedDevice) {
                        runOpConfirmationDialog.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
                            @Override
                            public void onYesClick(ConfirmDialogPopup dialogPopupWidget) {
                                runDiscovery(devices, grid);
                                runOpConfirmationDialog.close();
                            }

                            @Override
                            public void onNoClick(ConfirmDialogPopup dialogPopupWidget) {
                                runOpConfirmationDialog.close();
                            }
                        });
                        runOpConfirmationDialog.show();
                    } else {
                        runDiscovery(devices, grid);
                    }
                }),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition & Serializable) () -> {
                            List<Device> selectedEntities = grid.getSelectedEntities();
                            // Same enable rule as Backup: a single selection must be managed, and
                            // larger selections pass.
                            return selectedEntities.size() != 0 && (selectedEntities.size() > 1 || selectedEntities.get(0).isManaged());
                        }),
                runOpConfirmationDialog
        );

        // info button
        grid.addHeaderComponent(
                new FButton("Info").withListener((Button.ClickListener & Serializable) event -> {
                    // Info needs exactly one selected row. The popup receives that device and the
                    // current browser window width.
                    deviceInfoPopupWidget.show(grid.getFirstSelectedEntity(), getBrowserWindowWidth());
                }),
                DefinedConditions.SELECTION_ONE,
                deviceInfoPopupWidget
        );

        // add tags button
        grid.addHeaderComponent(
                new FButton("Tags").withListener((Button.ClickListener & Serializable) event -> {
                    // Tags needs exactly one selected row and, unlike Edit, no role check. It
                    // opens the same tags window as the tags column.
                    Device device = grid.getFirstSelectedEntity();
                    showDeviceTagsWindow(tagsWindow, tagsWidget, device);
                }),
                DefinedConditions.SELECTION_ONE
        );

        // The search field is added between the Tags and Comment header components.
        grid.addSearchField();


        grid.addHeaderComponent(
                new FButton().withCaption("Comment").withStyleName("button-right").withListener((Button.ClickListener & Serializable) event -> {
                    // The Comment button opens the window in FULL mode, while the comment column
                    // uses PARTIAL. It requires a role other than READ_ONLY and exactly one
                    // selected row.
                    Device device = grid.getFirstSelectedEntity();
                    commentWindow.showComments(CommentWindow.DisplayMode.FULL, device);
                    UiUtils.showWindow(commentWindow, getUI());
                }),
                new MultiCondition()
                        .add((AccessCondition & Serializable) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Rows are sorted newest first by createTime. Multi-selection lets Edit, Remove, Backup
        // and Discover act on several rows at once.
        grid.withSort("createTime", SortDirection.DESCENDING);
        grid.withMultiSelectionModel();
        // Builds space-separated CSS class names per cell. Rows whose managed property is
        // Boolean.FALSE get grid-row-unmanaged, and the comment and tags cells add
        // grid-image-cursor. An unmanaged row's tags cell gets "grid-row-unmanaged
        // grid-image-cursor"; a managed one gets " grid-image-cursor". A null managed value is not
        // styled as unmanaged.
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            StringBuilder builder = new StringBuilder();
            Object managed = cellReference.getItem().getItemProperty("managed").getValue();
            if (Boolean.FALSE.equals(managed)) {
                builder.append("grid-row-unmanaged");
            }
            if (cellReference.getPropertyId().equals("comment") || cellReference.getPropertyId().equals("tags")) {
                builder.append(" ").append("grid-image-cursor");
            }
            return builder.toString();
        });

        // grid tags - operations
        tagsWidget.setOpsDeclaration(DeviceTagsManagementWidget.OpsDeclaration.builder()
                .unTagOp((device, tags) -> {
                    // Untagging removes the tags through the service, then from the device's local
                    // tag set, then reloads rows. A ServiceException leaves the local set
                    // unchanged and shows a warning.
                    try {
                        vaadinTagService.unTagDevice(device, tags);
                        device.getTags().removeAll(tags);
                        grid.refreshRows();
                    } catch (ServiceException e) {
                        UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    }
                })
                .getTagsOp(vaadinTagService::findAllTags)
                .tagDeviceOp((device, tagName) -> {
                    // The lambda reads the deviceGridWidget field when it runs; by then buildUi
                    // has assigned this same grid to that field.
                    vaadinTagService.tagDevice(device, tagName);
                    deviceGridWidget.refreshRows();
                })
                .build());

        // Full height, so the grid fills the space that showDeviceTableWidget gives it with expand
        // ratio 1.
        grid.setFullHeight();

        return grid;
    }

    /**
     * Shows a request notice, clears the selection and starts an asynchronous backup for the
     * devices as a set. The future's callbacks may run outside the UI request, so both enter the
     * session through UiUtils.accessUi before showing the result or the error message.
     */
    private void runBackup(Collection<Device> devices, GridWidget<Device> grid) {
        UiUtils.showNotification("Info", "Requesting backup for " + devices.size() + " device(s)", Notification.Type.ASSISTIVE_NOTIFICATION);
        // The selection is cleared before the request is made, so the buttons tied to selection
        // conditions do not stay active for these devices.
        grid.resetSelectionModel();
        ListenableFuture<BackupBatchRequestSummary> future = deviceService.backupNow(new HashSet<>(devices));
        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> UiUtils.showNotification("Info", buildBackupBatchOpInfoMessage(result, JobType.BACKUP), Notification.Type.ASSISTIVE_NOTIFICATION)),
                ex -> UiUtils.accessUi(getUI(), () -> UiUtils.showNotification("Warning", ex.getMessage(), Notification.Type.WARNING_MESSAGE)));
    }

    /**
     * Same steps as runBackup, using discoverNow and the DISCOVERY job type for the result
     * message.
     */
    private void runDiscovery(Collection<Device> devices, GridWidget<Device> grid) {
        UiUtils.showNotification("Info", "Requesting discovery for " + devices.size() + " device(s)", Notification.Type.ASSISTIVE_NOTIFICATION);
        grid.resetSelectionModel();
        ListenableFuture<DiscoveryBatchRequestSummary> future = deviceService.discoverNow(new HashSet<>(devices));
        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> UiUtils.showNotification("Info", buildDiscoveryBatchOpInfoMessage(result, JobType.DISCOVERY), Notification.Type.ASSISTIVE_NOTIFICATION)),
                ex -> UiUtils.accessUi(getUI(), () -> UiUtils.showNotification("Warning", ex.getMessage(), Notification.Type.WARNING_MESSAGE)));
    }

    /**
     * In the code shown, only the no-device widget's button registers this listener, so a click
     * here opens the first-device form.
     */
    @Override
    public void buttonClick(Button.ClickEvent event) {
        showAddFirstDeviceWidget();
    }

    /**
     * Handles three confirm events by type: device additions from either add form, single-device
     * edits, and multi-device edits. Other event types are ignored.
     */
    @Override
    public void onConfirm(EventObject event) {
        if (event instanceof DeviceAdditionEvent) {
            DeviceAdditionEvent additionEvent = (DeviceAdditionEvent) event;
            // added records success, so the finally block clears, switches or closes the forms
            // only after a device was stored.
            boolean added = false;
            try {
                // Builds the device from the form values; the schedule and the track-default flag
                // both come from the schedule combo box tuple.
                Device device = new Device(additionEvent.getHostName(), additionEvent.getDescription());
                device.setTrackDefaultSchedule(additionEvent.isTrackDefaultSchedule());
                device.setSchedule(additionEvent.getSchedule());
                device.setBoundDeviceCredential(additionEvent.getBoundDeviceCredential());
                device.setBoundEnablePassword(additionEvent.getBoundEnablePassword());
                deviceService.addDevice(device, getGroup());
                added = true;
            } catch (ServiceException e) {
                // On failure the add popup is hidden unless "Create another device" is checked,
                // and a warning names the reason. The first-device form stays as it is.
                if (!additionEvent.getAddAnother()) {
                    addDevicePopupWidget.setPopupVisible(false);
                }
                UiUtils.showNotification("Warning", "Cannot add device: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            } finally {
                // The event source decides what follows. The first-device form either clears host
                // and description for another entry or switches to the grid. The popup's form
                // either clears or hides the popup, then the rows reload. The source is the
                // AddDeviceFormWidget itself, since the form builds the event with this.
                if (event.getSource() instanceof AddFirstDeviceFormWidget && added) {
                    if (additionEvent.getAddAnother()) {
                        addDeviceFormWidget.partialClear();
                    } else {
                        showDeviceTableWidget();
                    }
                } else if (event.getSource() instanceof AddDeviceFormWidget && added) {
                    if (additionEvent.getAddAnother()) {
                        addDevicePopupWidget.partialClear();
                    } else {
                        addDevicePopupWidget.setPopupVisible(false);
                    }
                    deviceGridWidget.refreshRows();
                }
            }
        } else if (event instanceof EditDeviceConfirmEvent) {
            EditDeviceConfirmEvent editEvent = (EditDeviceConfirmEvent) event;
            //update description - client based changes
            String oldDscr = null;
            // A null new description leaves the description alone. Otherwise the old value is
            // kept, so a failed update can restore it on the device object.
            if (Objects.nonNull(editEvent.getNewDscr())) {
                oldDscr = editEvent.getDevice().getDescription();
                editEvent.getDevice().setDescription(editEvent.getNewDscr());
            }
            try {
                // On success the rows reload and the editor closes. On failure the editor stays
                // open, shows a warning and gets the schedule list reloaded.
                deviceService.updateDevice(editEvent.getDevice(), editEvent.getNewAddress(), getGroup(), editEvent.getOwnerName());
                deviceGridWidget.refreshRows();
                editDevicePopupWidget.setPopupVisible(false);
            } catch (ServiceException e) {
                UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                editDevicePopupWidget.setSchedules(vaadinScheduleService.getSchedules(getGroup()));
                if (Objects.nonNull(oldDscr)) {
                    editEvent.getDevice().setDescription(oldDscr);
                }
            }
        } else if (event instanceof EditMultipleDevicesConfirmEvent) {
            // The isUpdate flags tell the service which attributes to apply to all the devices.
            // The multi-device popup is hidden whether or not the update succeeded.
            EditMultipleDevicesConfirmEvent editEvent = (EditMultipleDevicesConfirmEvent) event;
            try {
                deviceService.updateDevices(editEvent.getDevices(),
                        editEvent.isUpdateSchedule(),
                        editEvent.isUpdateDeviceCredentials(),
                        editEvent.isUpdateEnablePassword(),
                        editEvent.isUpdateManage(),
                        editEvent.getOwnerName(),
                        editEvent.isUpdateOwner()
                );
            } catch (ServiceException e) {
                UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                editDevicePopupWidget.setSchedules(vaadinScheduleService.getSchedules(getGroup()));
            }
            editMultipleDevicesPopupWidget.setPopupVisible(false);
        }
    }

    /**
     * Replaces the content with the grid, reloading its rows first. Expand ratio 1 gives the grid
     * the free height, and the view is made full size.
     */
    private void showDeviceTableWidget() {
        removeAllComponents();
        deviceGridWidget.refreshRows();
        add(deviceGridWidget, 1f);
        this.setSizeFull();
    }

    /**
     * Resets the first-device form fully and reloads the group's schedules before showing it
     * centred. An undefined height lets the view take the form's own height.
     */
    private void showAddFirstDeviceWidget() {
        removeAllComponents();
        this.addDeviceFormWidget.completeClear();
        this.addDeviceFormWidget.setSchedules(vaadinScheduleService.getSchedules(getGroup()));
        add(addDeviceFormWidget, Alignment.MIDDLE_CENTER);
        setHeightUndefined();
    }

    /**
     * Returns true when the first-device form is a child of this layout; getComponentIndex gives
     * -1 otherwise.
     */
    private boolean isAddFirstDeviceWidgetDisplayed() {
        return getComponentIndex(addDeviceFormWidget) != -1;
    }

    /**
     * Clears the popup form, including the add-another checkbox, and hands it a fresh set of the
     * group's schedules before showing it.
     */
    private void showAddDevicePopupWidget() {
        addDevicePopupWidget.completeClear();
        this.addDevicePopupWidget.setSchedules(new HashSet<>(vaadinScheduleService.getSchedules(getGroup())));
        addDevicePopupWidget.setPopupVisible(true);
    }

    /**
     * Resets the default alignment, replaces the content with the no-device prompt and lets the
     * view take the prompt's height.
     */
    private void showNoDeviceWidget() {
        setDefaultComponentAlignment(ALIGNMENT_DEFAULT);
        removeAllComponents();
        addComponent(noDeviceWidget);
        setHeightUndefined();
    }

    @Override
    public void onDecline(EventObject event) {
        // Only the single-device editor's decline event is handled here, and it simply hides that
        // popup.
        if (event instanceof EditDeviceDeclineEvent) {
            editDevicePopupWidget.setPopupVisible(false);
        }
    }

    private void showDeviceTagsWindow(Window tagsWindow, DeviceTagsManagementWidget tagsWidget, Device device) {
        // Loads the device again with its tags by id. If it no longer exists, a warning is shown
        // and the rows reload, so the grid reflects current data.
        Optional<Device> deviceOptional = deviceService.getDeviceWithTags(device.getId());
        if (deviceOptional.isPresent()) {
            tagsWidget.refresh(deviceOptional.get());
            // The caption is HTML, so the device address is escaped before it is inserted, keeping
            // characters like < from being read as markup.
            tagsWindow.setCaption("<table style=\"width:100%;\"><tr><td>" +
                    "<span style=\"font-size:15pt; font-weight:bold;\">Device tags</span></td><td style=\"width:100%;\">" +
                    "<div style=\"float:right;\"><span>Device: " + escapeHtml(device.getAddress()) + "</span></div></td></tr></table>");
            UiUtils.showWindow(tagsWindow, getUI());
            tagsWindow.focus();
        } else {
            UiUtils.showNotification("Warning", "<p>Device does not exist </p>", Notification.Type.WARNING_MESSAGE);
            deviceGridWidget.refreshRows();
        }
    }

    /**
     * Escapes the five HTML-special characters, and null gives "". For example, a<b>&"' becomes
     * a&lt;b&gt;&amp;&quot;&#39;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Each character is mapped once, so already-escaped text is escaped again; for example
        // "&amp;" becomes "&amp;amp;".
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shared fields and behaviour of both add forms. Subclasses lay out the fields and implement
     * buttonClick, which validates the host field and sends a DeviceAdditionEvent to the single
     * stored confirm listener. As an inner class it uses the view's role, account and services.
     */
    @SuppressWarnings("serial")
    private abstract class AbstractAddDeviceFormWidget extends MVerticalLayout implements HasConfirmListener<EventObject>, Button.ClickListener {

        final MTextField hostnameTextField = new MTextField("Device IP/hostname");
        final MTextField descriptionTextField = new MTextField("Description");
        final DeviceCredentialComboBox credentialsComboBox;
        final EnablePasswordComboBox enablePasswordComboBox;
        final ScheduleComboBox scheduleComboBox = new ScheduleComboBox("Backup schedule");
        final FButton confirmButton = new FButton("Confirm");
        final MCheckBox addAnotherDeviceCheckBox = new MCheckBox("Create another device");
        private ConfirmListener<EventObject> confirmListener;

        AbstractAddDeviceFormWidget() {
            // Host field rules: the address validator, at most 255 characters, and required. The
            // text-change listener from UiUtils.getClearRequiredListener reacts while the user
            // types.
            hostnameTextField.addValidator(new AddressValidator("Device address must be a valid hostname, IPv4 or IPv6 address"));
            hostnameTextField.setMaxLength(255);
            hostnameTextField.setRequired(true);
            hostnameTextField.focus();
            hostnameTextField.withTextChangeListener(UiUtils.getClearRequiredListener());
            descriptionTextField.setMaxLength(255);
            scheduleComboBox.setNullSelectionAllowed(false);
            confirmButton.addClickListener(this);

            // The combo boxes are built in the constructor, not as field initializers, and get the
            // outer view's role, account and credential and comment services.
            credentialsComboBox = new DeviceCredentialComboBox(getRole(), getAccount(), publicVaadinDeviceCredentialService, vaadinCommentService);
            enablePasswordComboBox = new EnablePasswordComboBox(getRole(), getAccount(), publicVaadinDeviceCredentialService, vaadinCommentService);

            setSizeFull();
            setMargin(false);
            setSpacing(false);
        }

        /**
         * Closes the credential combo's window; the popup form calls this when the popup is
         * hidden.
         */
        void closeDeviceCredentialWindow() {
            credentialsComboBox.closeWindow();
        }

        /**
         * The first-device form binds Enter once in its constructor. The popup form binds it only
         * while visible, so Enter does not trigger a hidden form.
         */
        void addEnterClickShortcut() {
            confirmButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        }

        void removeEnterClickShortcut() {
            confirmButton.removeClickShortcut();
        }

        /**
         * Replaces the schedule choices shown in the combo box.
         */
        void setSchedules(Set<Schedule> newSchedules) {
            scheduleComboBox.setSchedules(newSchedules, null, true);
        }

        /**
         * Clears only host and description, keeping schedule, credential, enable password and the
         * add-another box for the next device. completeClear also unchecks add-another.
         */
        void partialClear() {
            hostnameTextField.clear();
            descriptionTextField.clear();
            hostnameTextField.focus();
            UiUtils.hideRequiredIfNeeded(hostnameTextField);
        }

        void completeClear() {
            addAnotherDeviceCheckBox.setValue(false);
            partialClear();
        }

        /**
         * The tuple's X is the chosen schedule and its Y the track-default flag, the way
         * DeviceAdditionEvent reads it.
         */
        Tuple<Schedule, Boolean> getSelectedSchedule() {
            return scheduleComboBox.getSelected();
        }

        /**
         * Only one listener is kept: a later call replaces an earlier one, and null is rejected.
         */
        @Override
        public void addConfirmListener(ConfirmListener<EventObject> confirmListener) {
            Objects.requireNonNull(confirmListener, "Confirm listener must not be null.");
            this.confirmListener = confirmListener;
        }
    }

    /**
     * Guided first-device form. It shows a title, then each input in a row beside an explanatory
     * label, then the add-another box, the confirm button and a closing note.
     */
    @SuppressWarnings("serial")
    private final class AddFirstDeviceFormWidget extends AbstractAddDeviceFormWidget {

        private final MLabel titleLabel = new MLabel("<h2>Adding the first device</h2><p>Since this is the first time you are adding a device, let us show you how it works!</p>")
                .withContentMode(ContentMode.HTML).withStyleName("white-space-break");
        private final MLabel hostnameDescriptionLabel = new MLabel("<span>This is the only required field.<br/>Dravevan will discover the device and select the<br>working credentials for this device automatically.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");
        private final MLabel descriptionDescriptionLabel = new MLabel("<span>You can type a description for this device,<br/>which can help you find and identify it later on.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");
        private final MLabel scheduleDescriptionLabel = new MLabel("<span>You can specify a schedule. By default the schedule marked<br/>as 'Default' in the schedule configuration will be used.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");
        private final MLabel credentialsDescriptionLabel = new MLabel("<span>You can let Dravevan discover which credentials are valid for this<br/>device (from the 'Credentials' list), or you can Bind (hard-set)<br/>which credentials to use for this device.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");
        private final MLabel enablePasswordDescriptionLabel = new MLabel("<span>You can let Dravevan discover which enable password is valid for<br>this device (from the 'Credentials' list), or You can Bind (hard-set)<br/>which enable password to use for this device.</span><br/><br/><span>Password of the login user will always be tried to switch to enable<br/>or configure mode first. This option will be ignored for vendors which<br/>do not use enable or configure mode at all.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");
        private final MLabel confirmDescriptionLabel = new MLabel("<span>Clicking 'confirm' will add this device and start its discovery process.<br/>After the device is discovered, it will be backed-up according to its schedule.</span>")
                .withContentMode(ContentMode.HTML).withWidthUndefined().withStyleName("white-space-break");

        /**
         * Rows are added top to bottom: title, host row, an "optional" separator, then
         * description, schedule, credential and enable-password rows, and finally the confirm
         * block.
         */
        AddFirstDeviceFormWidget() {
            this.withStyleName("add-first-device-widget");
            this.withFullWidth().withResponsive(true);

            // title
            titleLabel.addStyleName("text-center");
            add(titleLabel);

            // hostname
            add(
                    new MCssLayout()
                            .withFullWidth()
                            .withStyleName("row")
                            .add(
                                    new MVerticalLayout()
                                            .withMargin(false)
                                            .withWidthUndefined()
                                            .withStyleName("slot")
                                            .add(
                                                    new MCssLayout()
                                                            .withStyleName("hostname-field")
                                                            .add(hostnameTextField.withFullWidth()),
                                                    Alignment.MIDDLE_RIGHT)
                            )
                            .add(hostnameDescriptionLabel.withStyleName("slot"))
            );

            //other fields
            add(
                    new MCssLayout().withFullWidth()
                            .add(new SeparatorHorizontal().withStyleName("margin-top", "m"))
                            .add(new MLabel("These fields are optional.").withWidth("90%")
                                    .withStyleName("bold", "large", "text-right")),
                    Alignment.MIDDLE_CENTER
            );

            add(
                    new MCssLayout()
                            .withFullWidth()
                            .withStyleName("row")
                            .add(
                                    new MFormLayout(descriptionTextField)
                                            .withStyleName("slot")
                                            .withSizeUndefined()
                                            .withMargin(false)
                            )
                            .add(descriptionDescriptionLabel.withStyleName("slot"))
            );
            add(
                    new MCssLayout()
                            .withFullWidth()
                            .withStyleName("row")
                            .add(
                                    new MFormLayout(scheduleComboBox)
                                            .withStyleName("slot")
                                            .withSizeUndefined()
                                            .withMargin(false)
                            )
                            .add(scheduleDescriptionLabel.withStyleName("slot"))
            );
            add(
                    new MCssLayout()
                            .withFullWidth()
                            .withStyleName("row")
                            .add(
                                    new MFormLayout(credentialsComboBox)
                                            .withStyleName("slot")
                                            .withSizeUndefined()
                                            .withMargin(false)
                            )
                            .add(credentialsDescriptionLabel.withStyleName("slot"))
            );
            add(
                    new MCssLayout()
                            .withFullWidth()
                            .withStyleName("row")
                            .add(
                                    new MFormLayout(enablePasswordComboBox)
                                            .withStyleName("slot")
                                            .withSizeUndefined()
                                            .withMargin(false)
                            )
                            .add(enablePasswordDescriptionLabel.withStyleName("slot"))
            );

            //confirm
            add(new MVerticalLayout()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                    .withMargin(new MarginInfo(true, false, false, false))
                    .add(addAnotherDeviceCheckBox)
                    .add(confirmButton)
                    .add(confirmDescriptionLabel)
            );

            // Enter stays bound for the form's lifetime, since this form fills the whole view
            // while shown.
            addEnterClickShortcut();
        }


        @Override
        public void buttonClick(Button.ClickEvent event) {
            Objects.requireNonNull(confirmButton, "Add confirm listener before attach this widget to the UI.");
            // With an invalid host, the required message is shown if the field is empty and focus
            // returns to it. With a valid host, the event carries this form as its source, which
            // onConfirm uses to choose the first-device path.
            if (super.hostnameTextField.isValid()) {
                super.confirmListener.onConfirm(new DeviceAdditionEvent(this,
                        super.hostnameTextField.getValue(),
                        super.descriptionTextField.getValue(),
                        getSelectedSchedule(),
                        credentialsComboBox.getSelectedDeviceCredential(),
                        enablePasswordComboBox.getSelectedEnablePassword(),
                        super.addAnotherDeviceCheckBox.getValue()));
            } else {
                UiUtils.showRequiredIfFieldEmpty(hostnameTextField, "Device IP/hostname is required");
                super.hostnameTextField.focus();
            }
        }
    }

    /**
     * Compact add form shown inside AddDevicePopupWidget: title, host field, an optional
     * separator, the remaining fields in a form layout, then the add-another box and confirm
     * button.
     */
    @SuppressWarnings("serial")
    private final class AddDeviceFormWidget extends AbstractAddDeviceFormWidget {

        AddDeviceFormWidget() {
            super();
            this.setSizeUndefined();
            setMargin(true);
            setSpacing(true);
            add(new MLabel("<h2>Add device</h2>").withContentMode(ContentMode.HTML).withStyleName("text-center").withWidthUndefined(), Alignment.MIDDLE_CENTER);
            add(hostnameTextField.withFullWidth());
            add(new OptionalSeparator());
            add(new MFormLayout()
                    .withMargin(false)
                    .withWidthUndefined()
                    .with(this.descriptionTextField)
                    .with(scheduleComboBox)
                    .with(credentialsComboBox)
                    .with(enablePasswordComboBox));
            add(new MVerticalLayout()
                    .withSpacing(true)
                    .withMargin(false)
                    .add(addAnotherDeviceCheckBox, Alignment.MIDDLE_CENTER)
                    .add(confirmButton, Alignment.MIDDLE_CENTER));
        }


        @Override
        public void buttonClick(Button.ClickEvent event) {
            Objects.requireNonNull(confirmButton, "Add confirm listener before attach this widget to the UI.");
            // Same checks as the first-device form. Here the event source is this popup form,
            // which sends onConfirm down the popup path.
            if (super.hostnameTextField.isValid()) {
                super.confirmListener.onConfirm(new DeviceAdditionEvent(this,
                        super.hostnameTextField.getValue(),
                        super.descriptionTextField.getValue(),
                        getSelectedSchedule(),
                        credentialsComboBox.getSelectedDeviceCredential(),
                        enablePasswordComboBox.getSelectedEnablePassword(),
                        super.addAnotherDeviceCheckBox.getValue()));
            } else {
                UiUtils.showRequiredIfFieldEmpty(hostnameTextField, "Device IP/hostname is required");
                super.hostnameTextField.focus();
            }
        }
    }

    /**
     * Popup wrapping an AddDeviceFormWidget. The listener, clearing and schedule calls are passed
     * to the wrapped form by casting the popup component back to AddDeviceFormWidget.
     */
    @SuppressWarnings("serial")
    private class AddDevicePopupWidget extends PopupView implements HasConfirmListener<EventObject> {

        AddDevicePopupWidget() {
            this(new AddDeviceFormWidget());
        }

        AddDevicePopupWidget(AddDeviceFormWidget widget) {
            super(null, widget);
            // The popup stays open when the mouse leaves, so only Escape, a successful add or the
            // code hides it.
            this.setHideOnMouseOut(false);
            ShortcutListener escListener = new ShortcutListener("",
                    ShortcutAction.KeyCode.ESCAPE, null) {

                @Override
                public void handleAction(Object sender, Object target) {
                    AddDevicePopupWidget.this.setPopupVisible(false);
                }
            };
            // Enter and Escape are bound only while the popup is visible. On hide they are removed
            // and the credential window is closed, so keys do not act on the hidden form.
            this.addPopupVisibilityListener((Serializable & PopupVisibilityListener) event -> {
                if (event.isPopupVisible()) {
                    widget.addEnterClickShortcut();
                    widget.addShortcutListener(escListener);
                } else {
                    widget.removeEnterClickShortcut();
                    widget.removeShortcutListener(escListener);
                    widget.closeDeviceCredentialWindow();
                }
            });
        }

        @Override
        public void addConfirmListener(ConfirmListener<EventObject> confirmListener) {
            ((AddDeviceFormWidget) this.getContent().getPopupComponent()).addConfirmListener(confirmListener);
        }

        void partialClear() {
            ((AddDeviceFormWidget) this.getContent().getPopupComponent()).partialClear();
        }

        void completeClear() {
            ((AddDeviceFormWidget) this.getContent().getPopupComponent()).completeClear();
        }

        void setSchedules(Set<Schedule> newSchedules) {
            ((AddDeviceFormWidget) this.getContent().getPopupComponent()).setSchedules(newSchedules);
        }
    }

    /**
     * Prompt with a title, a short text and an "Add device" button; clicks go to the listener
     * passed to addClickListener.
     */
    @SuppressWarnings("serial")
    private class NoDeviceWidget extends VerticalLayout {

        private VerticalLayout layout = new VerticalLayout();
        private Label description = new Label("<h2>Add your devices</h2><p>We see you have no devices added to Dravevan yet.</p><p>Please add your devices here.</p><br><br>", ContentMode.HTML);
        private Button addDeviceButton = new FButton("Add device");

        NoDeviceWidget() {
            layout.setMargin(true);
            description.addStyleName("text-center");
            layout.addComponent(description);
            layout.addComponent(addDeviceButton);
            layout.setComponentAlignment(addDeviceButton, Alignment.MIDDLE_CENTER);
            addComponent(layout);
        }

        void addClickListener(Button.ClickListener clickListener) {
            Objects.requireNonNull(clickListener, "Click listener cannot be null.");
            addDeviceButton.addClickListener(clickListener);
        }
    }

    /**
     * Carries the add form's values to onConfirm, with the form as source. addAnother is the boxed
     * Boolean from the checkbox and is unboxed where onConfirm tests it.
     */
    class DeviceAdditionEvent extends EventObject {

        private final String hostName;
        private final String description;
        private final Schedule schedule;
        private final boolean trackDefaultSchedule;
        private final DeviceCredential boundDeviceCredential;
        private final EnablePassword boundEnablePassword;
        private Boolean addAnother;

        DeviceAdditionEvent(Object source, String hostname, String description, Tuple<Schedule, Boolean> selectedSchedule, DeviceCredential boundDeviceCredential, EnablePassword boundEnablePassword, Boolean addAnother) {
            super(source);
            // A hostname is required. selectedSchedule must not be null, since its X and Y are
            // read directly, and Y is unboxed into the boolean field.
            this.hostName = Objects.requireNonNull(hostname, "Hostname required.");
            this.description = description;
            this.schedule = selectedSchedule.getX();
            this.trackDefaultSchedule = selectedSchedule.getY();
            this.boundDeviceCredential = boundDeviceCredential;
            this.boundEnablePassword = boundEnablePassword;
            this.addAnother = addAnother;
        }

        public String getHostName() {
            return hostName;
        }

        public String getDescription() {
            return description;
        }

        public Schedule getSchedule() {
            return schedule;
        }

        public boolean isTrackDefaultSchedule() {
            return trackDefaultSchedule;
        }

        public DeviceCredential getBoundDeviceCredential() {
            return boundDeviceCredential;
        }

        public EnablePassword getBoundEnablePassword() {
            return boundEnablePassword;
        }

        public Boolean getAddAnother() {
            return addAnother;
        }
    }

    /**
     * Constructor injection only. No UI is built here; that waits for enter, which calls buildUi.
     */
    public DeviceView(VaadinDeviceService deviceService,
                      VaadinUserManagementService vaadinUserManagementService,
                      VaadinScheduleService vaadinScheduleService,
                      VaadinCredentialService publicVaadinDeviceCredentialService,
                      VaadinCommentService vaadinCommentService,
                      VaadinTagService vaadinTagService,
                      VaadinImportService vaadinImportService) {
        this.deviceService = deviceService;
        this.vaadinUserManagementService = vaadinUserManagementService;
        this.vaadinScheduleService = vaadinScheduleService;
        this.publicVaadinDeviceCredentialService = publicVaadinDeviceCredentialService;
        this.vaadinCommentService = vaadinCommentService;
        this.vaadinTagService = vaadinTagService;
        this.vaadinImportService = vaadinImportService;
    }
}
