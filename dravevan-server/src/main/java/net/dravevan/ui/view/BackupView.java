/*
 * Builds a screen of two grids. The device grid's selection decides what the backup grid lists,
 * because the backup provider pages the backups of the devices selected at that moment, and each
 * change to the device selection refreshes the backup grid and hides the diff panel. Header
 * controls on the backup grid can diff two text backups, preview one, download one or several,
 * send them by email or Slack, and open a comment window; the device grid can request immediate
 * backups and open an export window for all devices. One StyleResolver colors up to two devices in
 * multi-device mode, so a device row and the rows of its backups get the same color. Pushed events
 * update or reload the grids, and onEvent uses the grid fields that buildUi assigns when the view
 * is entered.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property;
import com.vaadin.event.SelectionEvent;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.Page;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.core.event.DeviceBackedUpEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.selection.SizedSelectionModel;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.JobType;
import net.dravevan.schema.Role;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.DeviceVendorConverter;
import net.dravevan.ui.converter.NoConverter;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.widget.BackupPreviewWindow;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.diff.DiffWidget;
import net.dravevan.ui.widget.notification.NotificationSendResultRepresentation;
import net.dravevan.ui.widget.sender.SendNotificationPopup;
import net.dravevan.unsorted.ExportType;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceTagsChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.MassEvent;
import net.dravevan.unsorted.event.DravevanEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.BackupType;

/**
 * Registered as a Spring Vaadin view under the VIEW navigation name; it gets its four services
 * through the constructor.
 */
@SpringView(name = BackupView.VIEW)
public class BackupView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(BackupView.class);

    private static final long serialVersionUID = -4093984409786294534L;

    /**
     * The same constant feeds both the SpringView annotation and getViewName, so the registered
     * name and the reported name cannot drift apart.
     */
    public static final String VIEW = "menu/backup";

    private final VaadinBackupService backupService;
    private final VaadinDeviceService deviceService;
    private final VaadinCommentService commentService;
    private final VaadinNotificationsService notificationsService;

    /**
     * Replaced by a new window on each Export backups click, so no export stage carries over from
     * an earlier opening.
     */
    private ExportBackupsWindow exportBackupsWindow;

    /**
     * Assigned at the end of buildDeviceGrid; the backup grid's provider, the download source and
     * onEvent all read its selection.
     */
    private GridWidget<Device> deviceGridWidget;
    /**
     * Assigned at the end of buildBackupGrid; the device selection listener, onEvent and the
     * comment callbacks refresh or update its rows.
     */
    private GridWidget<Backup> backupGridWidget;

    /**
     * Recreated on every buildUi call and kept hidden until the Diff button fills it.
     */
    private DiffWidget diffWidget;
    /**
     * Shared by the comment image column and the Comment button; its config callbacks save and
     * delete comments and then update the affected backup row.
     */
    private CommentWindow<Backup> commentWindow;

    /**
     * Backs the Download button. The stream source resets its filename on each download, because
     * the name depends on how many backups and devices are selected at that moment.
     */
    private StreamResource streamResource;

    /**
     * Read by the row style generators of both grids, so a device and its backups get the same
     * highlight style.
     */
    private final StyleResolver styleResolver = new StyleResolver();

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(final ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi(this.getRole());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);
        if (event instanceof MassEvent) {
            boolean shouldRefreshBackupGrid = false;

            // Read once before the loop, so every backed-up event in the batch is checked against
            // the same selection.
            final List<Device> selectedDevices = this.deviceGridWidget.getSelectedEntities();

            for (DravevanEvent e : ((MassEvent) event).getEvents()) {
                if (e instanceof DeviceChangeEvent) {
                    final DeviceChangeEvent dce = (DeviceChangeEvent) e;
                    // A new backup of a selected device means the Backup grid lists a new entry.
                    // The grid is refreshed once after the loop, however many such events there
                    // are.
                    if (e instanceof DeviceBackedUpEvent && selectedDevices.contains(dce.getDevice())) {
                        // one of the selected devices has a new backup -> we will need to refresh the Backup grid
                        shouldRefreshBackupGrid = true;
                    }

                    // Each device change in the batch updates that device's row in place, selected
                    // or not.
                    this.deviceGridWidget.updateRow(dce.getDevice());
                }
            }

            if (shouldRefreshBackupGrid) {
                this.backupGridWidget.refreshRows();
            }

            // Returning here keeps a MassEvent out of the single-event chain below.
            return;
        }

        if (event instanceof DeviceChangeEvent) {
            final DeviceChangeEvent e = (DeviceChangeEvent) event;
            this.deviceGridWidget.updateRow(e.getDevice());
        } else if (event instanceof ImportSuccessfulEvent) {
            // An import can change the device set, so the whole device grid is reloaded instead of
            // one row.
            this.deviceGridWidget.refreshRows();
        } else if (event instanceof EntitySetChangeEvent) {
            final EntitySetChangeEvent e = (EntitySetChangeEvent) event;

            if (e.getEntityClass() == Device.class) {
                // the set of devices changed; if the changed device is in our selection,
                // the Backup grid has to be refreshed
                if (e.getEntity() != null) {
                    // Reached only when the event names a device; with a null entity the backup
                    // grid is left alone and only the device grid is reloaded.
                    final List<Device> selectedDevices = this.deviceGridWidget.getSelectedEntities();
                    if (selectedDevices.contains(e.getEntity())) {
                        this.backupGridWidget.refreshRows();
                    }
                }

                // devices change -> also refresh Devices grid
                this.deviceGridWidget.refreshRows();
            }
        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(this.getAccount())) {
            // Account tag and device owner changes act only when they belong to this view's
            // account, while device tag changes reload the grid in every case.
            this.deviceGridWidget.refreshRows();
        } else if (event instanceof DeviceTagsChangedEvent) {
            this.deviceGridWidget.refreshRows();
        } else if (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(this.getAccount())) {
            this.deviceGridWidget.refreshRows();
        } else if (event instanceof CommentEvent) {
            final CommentEvent ce = (CommentEvent) event;
            // Only comments on backups matter here. Updating the row reruns the comment column
            // generator, which yields an image value only when the backup has comments.
            if (ce.getCommentTarget() instanceof Backup) {
                this.backupGridWidget.updateRow((Backup) ce.getCommentTarget());
            }
        }
    }

    @Override
    protected void buildUi(Role role) {
        this.removeAllComponents();

        this.diffWidget = new DiffWidget(this.backupService, this.notificationsService);

        // comment window
        commentWindow = new CommentWindow<Backup>(role);

        // The config takes four callbacks in order: save a comment, delete a comment, build the
        // header lines, and load a backup's comments.
        CommentWindow.Config<Backup> config = new CommentWindow.Config<>(
                (comment, backup) -> {
                    // Owner and backup are set on the comment before it goes to the service.
                    comment.setOwner(this.getAccount());
                    comment.setBackup(backup);

                    // The saved comment returned by the service replaces the argument and is
                    // handed back to the window; the row update then shows the comment image.
                    comment = this.commentService.saveComment(this.getAccount(), comment, backup);
                    this.backupGridWidget.updateRow(backup);
                    return comment;
                },
                (comment, backup) -> {
                    this.commentService.deleteComment(this.getAccount(), comment, backup);

                    // The image should stay while any comment remains, so the row is updated only
                    // once the backup's last comment is gone.
                    if (!this.commentService.hasComments(backup)) {
                        this.backupGridWidget.updateRow(backup);
                    }
                },
                backup -> {
                    final Device device = backup.getDevice();
                    // The description is added in parentheses only when it is non-null and
                    // non-empty, e.g. address A with description core gives "Device: A (core)",
                    // and an empty description gives "Device: A".
                    final CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                            .text("Device: " + device.getAddress() +
                                    ((Objects.nonNull(device.getDescription()) && !device.getDescription().isEmpty())
                                            ? " (" + device.getDescription() + ")" : "")).build();

                    final StringBuilder secondLineBuilder = new StringBuilder();
                    secondLineBuilder.append("Backup: ");
                    // Uses the same two formats as the backup grid's Date column: one creation
                    // time with the weekday, or a creation-to-last-valid range without it.
                    if (backup.getLastValidTime() == null) {
                        secondLineBuilder.append(TimeUtils.epochSecondsToDateTimeString(backup.getCreateTime(), this.getTimezoneOffset(), "EEE, d MMM yyyy, hh:mm a"));
                    } else {
                        secondLineBuilder
                                .append(TimeUtils.epochSecondsToDateTimeString(backup.getCreateTime(), this.getTimezoneOffset(), "d MMM yyyy, hh:mm a"))
                                .append(" - ")
                                .append(TimeUtils.epochSecondsToDateTimeString(backup.getLastValidTime(), this.getTimezoneOffset(), "d MMM yyyy, hh:mm a"));
                    }

                    final CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder().text(secondLineBuilder.toString()).build();
                    return Arrays.asList(first, second);
                },
                this.commentService::getComments);

        commentWindow.setConfig(config);
        // The comment window is also registered for this view's events.
        this.addEventListener(commentWindow);

        this.diffWidget.addStyleName("margin-top");
        this.diffWidget.addStyleName("margin-bottom");
        this.diffWidget.setVisible(false); // the diff is not visible by default

        final MVerticalLayout deviceLayout = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withStyleName("tile")
                .add(this.buildDeviceGrid());

        final MVerticalLayout backupLayout = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withStyleName("tile")
                .add(this.buildBackupGrid());

        // Both grids sit as tiles in a responsive CSS container, and the diff panel is added below
        // that container.
        final MCssLayout responsiveLayout = new MCssLayout()
                .add(deviceLayout, backupLayout)
                .withStyleName("tile-container")
                .withFullWidth()
                .withResponsive(true);

        this.add(responsiveLayout, this.diffWidget);

        this.withStyleName("backup-view");
    }

    /**
     * The device grid is paged and counted through the device service for the current account and
     * search text, and it is stored in deviceGridWidget before it is returned.
     */
    private GridWidget<Device> buildDeviceGrid() {
        final GridWidget<Device> grid = new GridWidget<>(Device.class, new EntityProvider<Device>() {
            @Override
            public List<Device> getEntities(String searchText, Pageable pageable) {
                return deviceService.pageDevicesByThreeAttributes(getAccount(), searchText, pageable);
            }

            @Override
            public int size(String searchText) {
                return deviceService.countDevicesByThreeAttributes(getAccount(), searchText);
            }
        });

        grid.addTitle("Devices");

        grid.addColumns(
                new ColumnSpec("address", "Address"),
                new ColumnSpec("description", "Description").withMaxWidth(300d),
                new ColumnSpec("vendor", "Vendor", new DeviceVendorConverter())
        );

        grid.addHeaderComponent(
                new FButton("Backup now").withListener((Button.ClickListener & Serializable) event -> {
                    final List<Device> devices = grid.getSelectedEntities();
                    UiUtils.showNotification(
                            "Info",
                            "Requesting backup for " + devices.size() + " devices(s)",
                            Notification.Type.ASSISTIVE_NOTIFICATION
                    );

                    // The selection is copied into a set, so the service receives each device
                    // once.
                    final ListenableFuture<BackupBatchRequestSummary> future = this.deviceService.backupNow(
                            new HashSet<>(devices)
                    );

                    future.addCallback(
                            result -> UiUtils.accessUi(
                                    getUI(),
                                    () -> {
                                        final String description = buildBackupBatchOpInfoMessage(result, JobType.BACKUP);
                                        UiUtils.showNotification("Info", description, Notification.Type.ASSISTIVE_NOTIFICATION);
                                    }
                            ),
                            ex -> UiUtils.accessUi(
                                    getUI(),
                                    () -> UiUtils.showNotification("Warning", ex.getMessage(), Notification.Type.WARNING_MESSAGE)
                            )
                    );
                }),
                new MultiCondition()
                        .add((AccessCondition) () -> this.getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE)
        );

        grid.addHeaderComponent(
                new MCheckBox("Multi device diff").withValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                    // Checking switches to the sized selection model for multi-device work.
                    // Unchecking returns to single selection and clears every color binding, since
                    // no devices are paired any more.
                    if ((boolean) event.getProperty().getValue()) {
                        grid.withSelectionModel(new SizedSelectionModel());
                    } else {
                        grid.withSingleSelectionModel();
                        this.styleResolver.clear();
                    }
                }),
                DefinedConditions.ENTITY_COUNT_TWO_PLUS
        );

        grid.addSearchField();

        grid.addHeaderComponent(
                new FButton("Export backups").withStyleName("button-right").withListener((Button.ClickListener & Serializable) event -> {
                    // A new window is built on each click and shown over the current UI.
                    this.exportBackupsWindow = new ExportBackupsWindow();
                    this.exportBackupsWindow.show();
                })
        );

        // sort by address value
        grid.withSort("address", SortDirection.DESCENDING);

        grid.setFullHeight();

        // handle selection listener and prepare style for backup grid
        grid.withSelectionListener((SelectionEvent.SelectionListener & Serializable) selectionEvent -> {
            // refresh backup grid
            this.backupGridWidget.refreshRows();
            // hide the diff of the previous selection
            this.diffWidget.setVisible(false);

            // Colors are tracked only in multi-device mode; in single selection mode the listener
            // just refreshes and hides the diff.
            if (grid.getSelectionModel() instanceof SizedSelectionModel) {
                // handle removed devices
                final Set<Object> removed = selectionEvent.getRemoved();

                if (!removed.isEmpty()) {
                    // Removed devices are released before the add below, because resolveStyle
                    // throws once two devices are bound.
                    for (Object o : removed) {
                        this.styleResolver.deleteStyle((Device) o);
                    }
                }

                // handle added devices
                final Set<Object> added = selectionEvent.getAdded();
                if (!added.isEmpty()) {
                    // Only the first added device is colored. Example: A is bound to color one, B
                    // is added and gets color two; after A is removed and C is added, C gets color
                    // one again.
                    this.styleResolver.resolveStyle((Device) added.iterator().next());
                }
            }
        });

        // we can assume the view has detected that an entry was selected and we
        // are interested in the entry's color theme
        grid.withRowStyleGenerator((Grid.RowStyleGenerator & Serializable) row -> {
            // A device with no binding gets null, which adds no extra row style.
            final Device device = (Device) row.getItemId();
            return this.styleResolver.getStyle(device);
        });

        // set pre-set cell styles
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            // Cells of rows whose managed property is exactly Boolean.FALSE get the unmanaged
            // style; true or null leave the default style.
            final Object managed = cellReference.getItem().getItemProperty("managed").getValue();

            if (Boolean.FALSE.equals(managed)) {
                // device is not managed
                return "grid-row-unmanaged";
            }

            return null;
        });

        // Stored so the backup provider, the download source and onEvent can read its selection.
        this.deviceGridWidget = grid;

        return grid;
    }

    /**
     * Lists the backups of the devices currently selected in the device grid; neither provider
     * method uses the search text.
     */
    private GridWidget<Backup> buildBackupGrid() {
        final GridWidget<Backup> grid = new GridWidget<>(Backup.class, new EntityProvider<Backup>() {
            @Override
            public List<Backup> getEntities(String searchText, Pageable pageable) {
                // Pages backups for the device grid's selection and ignores searchText.
                return deviceService.pageBackupsByDevices(
                        deviceGridWidget.getSelectedEntities(),
                        pageable
                );
            }

            @Override
            public int size(String searchText) {
                final List<Device> selectedEntities = deviceGridWidget.getSelectedEntities();

                // A null selection gives a count of zero without calling the service.
                if (selectedEntities == null) {
                    return 0;
                }

                return deviceService.countBackupsByDevices(selectedEntities);
            }
        });

        grid.addTitle("Backups");

        grid.addColumns(
                new ColumnSpec("createTime", "Date", new NoConverter<>(String.class, String.class), new TypedPropertyValueGenerator<>(
                        Backup.class, String.class, (TypedPropertyValueGenerator.ValueGenerator<Backup, String> & Serializable) item -> {
                    // With no last valid time, the single creation time is shown with the weekday;
                    // otherwise a shorter creation-to-last-valid range, matching the comment
                    // window header.
                    if (item.getLastValidTime() == null) {
                        return TimeUtils.epochSecondsToDateTimeString(item.getCreateTime(), this.getTimezoneOffset(), "EEE, d MMM yyyy, hh:mm a");
                    } else {
                        return TimeUtils.epochSecondsToDateTimeString(item.getCreateTime(), this.getTimezoneOffset(), "d MMM yyyy, hh:mm a")
                                + " - " + TimeUtils.epochSecondsToDateTimeString(item.getLastValidTime(), this.getTimezoneOffset(), "d MMM yyyy, hh:mm a");
                    }
                }
                )).withExpandRatio(1),
                new ColumnSpec("type", "Backup type").withWidth(125d),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"), new ImageRenderer(
                        (ClickableRenderer.RendererClickListener & Serializable) event -> {
                            // The clicked item is reloaded with its device, because the comment
                            // header reads backup.getDevice().
                            final Backup backup = this.backupService.getBackupAndFetchDevice((Backup) event.getItemId());
                            this.commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, backup);
                            UiUtils.showWindow(this.commentWindow, this.getUI());
                        }
                ), new TypedPropertyValueGenerator<>(Backup.class, Object.class,
                        (TypedPropertyValueGenerator.ValueGenerator<Backup, Object> & Serializable) backup -> this.commentService.hasComments(backup) ? backup : null)
                ).withWidth(75d
                )
        );

        grid.addHeaderComponent(
                new MButton("Diff").withListener((Button.ClickListener & Serializable) event -> {
                    // Relies on the SELECTION_TWO condition so that indices 0 and 1 exist. Each
                    // backup is checked for binary type before the diff panel is filled and shown.
                    final List<Backup> backupList = grid.getSelectedEntities();

                    final Backup backupOne = backupList.get(0);
                    if (backupOne.getType().equals(BackupType.BINARY)) {
                        UiUtils.showNotification("Warning", "Can not diff binary format.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    final Backup backupTwo = backupList.get(1);
                    if (backupTwo.getType().equals(BackupType.BINARY)) {
                        UiUtils.showNotification("Warning", "Can not diff binary format.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }

                    // The panel stays visible until the next device selection change hides it.
                    this.diffWidget.diff(backupOne, backupTwo);
                    this.diffWidget.setVisible(true);

                }),
                DefinedConditions.SELECTION_TWO
        );

        // A single preview window is created with the current timezone offset and reused for every
        // View click.
        final BackupPreviewWindow backupPreviewWindow = new BackupPreviewWindow(this.getTimezoneOffset());

        grid.addHeaderComponent(
                new FButton("View").withListener((Button.ClickListener & Serializable) event -> {
                    // View is offered only when one text backup is selected; the device is fetched
                    // through the backup service and passed in with the backup.
                    final Backup backup = this.backupGridWidget.getFirstSelectedEntity();
                    final Device device = this.backupService.getBackupAndFetchDevice(backup).getDevice();
                    backupPreviewWindow.show(device, backup, this.getUI());
                }),
                new MultiCondition()
                        .add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> grid.getFirstSelectedEntity().getType() == BackupType.TEXT)
        );

        // Runs when the browser fetches the download, not when the button is built, so it reads
        // the selection at that moment and sets the filename before returning data.
        StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> {
            final List<Backup> backupList = grid.getSelectedEntities();
            // The client platform is checked on each fetch and also passed to the zip helper for
            // several backups.
            final boolean isWindows = Page.getCurrent().getWebBrowser().isWindows();

            // With nothing selected it returns null, and no file is served.
            if (backupList == null || backupList.size() < 1) {
                return null;
            }

            if (backupList.size() == 1) {
                final Backup backup = backupList.get(0);

                // One backup becomes a text file named from its device address and its formatted
                // backup date.
                this.streamResource.setFilename(String.format("Backup_%s_%s.txt", backup.getDevice().getAddress(), Util.formatBackupDate(backup)));

                byte[] backupBytes = backup.getBytesBackup();
                if (isWindows) {
                    // Each LF becomes CRLF, e.g. the bytes of a\nb become a\r\nb; decoding and
                    // encoding use the platform default charset.
                    backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                }

                return new ByteArrayInputStream(backupBytes);
            }

            // else we have more than 1 backups to download

            // get devices for backup list
            List<Device> selectedDevices = this.deviceGridWidget.getSelectedEntities();

            // Several backups go into a zip whose name depends on how many devices are selected:
            // one or two are accepted, while zero or more than two throw.
            final int size = selectedDevices.size();
            if (size == 0) {
                throw new IllegalStateException("Downloading backups and there is no selected device in device grid");
            }

            String fileName;
            if (size == 1) {
                // we can download more backups for a single device
                fileName = String.format("Backups_%s.zip", selectedDevices.get(0).getAddress());
            } else if (size == 2) {
                // we can download more backups for two devices
                // we have to sort the devices first and prepare file name
                selectedDevices = Util.sortByAddresses(selectedDevices, true, true, Device::getAddress);
                // The name comes from the list that sortByAddresses returns, so its order, not the
                // click order, decides which address comes first.
                fileName = String.format("Backups_%s_%s.zip", selectedDevices.get(0).getAddress(), selectedDevices.get(1).getAddress());
            } else {
                throw new IllegalStateException("Downloading backups and there is " + size + " selected devices in device grid, max 2 is allowed");
            }
            this.streamResource.setFilename(fileName);

            byte[] bytes;
            try {
                // The Windows flag is passed on to the zip helper as well.
                bytes = Util.zipBackups(backupList, isWindows);
            } catch (ZipException e) {
                log.warn("Unable to compress backups", e);
                String errMsg = e.getMessage();
                // If the exception has no message of its own, the cause's message is used, so the
                // notification carries some detail.
                if (errMsg == null && e.getCause() != null) {
                    errMsg = e.getCause().getMessage();
                }
                UiUtils.showNotification("Error", "Unable to compress backups:" + errMsg, Notification.Type.WARNING_MESSAGE);
                // Returning null after the warning means no file is downloaded.
                return null;
            }

            return new ByteArrayInputStream(bytes);
        };
        this.streamResource = new StreamResource(streamSource, "file.txt");
        // Cache time zero stops the browser from reusing an earlier download, since both content
        // and name follow the current selection.
        this.streamResource.setCacheTime(0);

        final MButton downloadButton = new FButton("Download");
        // The FileDownloader extension makes a click on the button start a browser download of
        // streamResource.
        FileDownloader downloader = new FileDownloader(this.streamResource);
        downloader.extend(downloadButton);
        grid.addHeaderComponent(downloadButton, DefinedConditions.SELECTION_POSITIVE);

        // Sends the selected backups through the chosen senders, limited to email and Slack, and
        // then shows the result as HTML in a notification.
        final SendNotificationPopup sendPopup = new SendNotificationPopup(
                this.notificationsService,
                SendNotificationPopup.Configuration.builder()
                        .supportSender(SenderType.EMAIL)
                        .supportSender(SenderType.SLACK)
                        .popupCaption("Send backup")
                        .descriptionHtml("<span>Please select senders to send selected backup(s).</span>")
                        .build(),
                senderTargets -> {
                    final NotificationSendResult result = this.backupService.sendBackups(
                            senderTargets,
                            grid.getSelectedEntities(),
                            this.getAccount(),
                            Page.getCurrent().getWebBrowser().isWindows()
                    );

                    UiUtils.showNotification(
                            "Backup(s) send result",
                            NotificationSendResultRepresentation.toHtml(result),
                            Notification.Type.ASSISTIVE_NOTIFICATION
                    );
                }
        );

        grid.addHeaderComponent(
                new MButton("Send").withListener((Button.ClickListener & Serializable) event -> sendPopup.setPopupVisible(true)),
                DefinedConditions.SELECTION_POSITIVE,
                sendPopup
        );

        String url = "https://docs.example/backup-storage";

        // HTML content mode lets the anchor render as a link that opens in a new tab.
        MLabel labelF = new MLabel("<a target=\"_blank\" href=\""
                + url
                + "\">How does Dravevan store backups?</a>").withContentMode(com.vaadin.shared.ui.label.ContentMode.HTML).withWidthUndefined();
        grid.addHeaderComponent(labelF);

        grid.addHeaderComponent(
                new MButton().withCaption("Comment").withStyleName("button-right").withListener((Button.ClickListener & Serializable) event -> {
                    // Opens all of the first selected backup's comments in full mode, with the
                    // backup reloaded so the header can read its device; hidden for read-only
                    // users.
                    final Backup backup = this.backupService.getBackupAndFetchDevice(this.backupGridWidget.getFirstSelectedEntity());
                    this.commentWindow.showComments(CommentWindow.DisplayMode.FULL, backup);
                    UiUtils.showWindow(this.commentWindow, this.getUI());
                }),
                new MultiCondition()
                        .add((AccessCondition) () -> this.getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Multi-select lets Diff, Download and Send work on several backups at once.
        grid.withMultiSelectionModel();

        // sort by createTime value
        grid.withSort("createTime", SortDirection.DESCENDING);

        // we can assume the view has detected that an entry was selected and we
        // are interested in the entry color theme
        grid.withRowStyleGenerator((Grid.RowStyleGenerator & Serializable) row -> this.styleResolver.getStyle((((Backup) row.getItemId()).getDevice())));

        // set pre-set cell styles
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            // Only the comment column gets the pointer-cursor style, which marks the image as
            // clickable.
            if (cellReference.getPropertyId().equals("comment")) {
                return "grid-image-cursor";
            } else {
                return null;
            }
        });

        // Stored so onEvent, the selection listener and the comment callbacks can refresh or
        // update its rows.
        this.backupGridWidget = grid;
        return grid;
    }

    /**
     * Binds at most two devices to two highlight styles. resolveStyle picks whichever style is
     * free, and deleteStyle has to release a device before a third can be added.
     */
    private class StyleResolver {
        // Map with size up to two, don't need to resize and increase buckets
        private Map<Device, String> binding;

        private StyleResolver() {
            // An initial capacity of two matches the most entries the map holds.
            this.binding = new HashMap<>(2);
        }

        private String getStyle(Device d) {
            return this.binding.get(d);
        }

        private void deleteStyle(Device d) {
            this.binding.remove(d);
        }

        /**
         * Example: an empty map gives A color one; with only A bound, B gets color two; after A is
         * deleted, C gets color one because no entry holds it any more.
         */
        private void resolveStyle(Device d) {
            final int size = this.binding.size();

            // Throws once two entries exist, so a third device can be colored only after a
            // deleteStyle call.
            if (size >= 2) {
                throw new IllegalStateException("Style resolver is full, call delete method before first");
            }

            if (size == 0) {
                this.binding.put(d, "grid-multi-device-selection-color-one");
            } else {
                // size == 1
                this.binding.put(d, this.binding.containsValue("grid-multi-device-selection-color-one")
                        ? "grid-multi-device-selection-color-two"
                        : "grid-multi-device-selection-color-one");
            }

        }

        private void clear() {
            // Called when multi device diff is turned off.
            this.binding.clear();
        }
    }

    /**
     * Only stores the services; the UI is built later in enter through buildUi.
     */
    public BackupView(final VaadinBackupService backupService,
                      final VaadinDeviceService deviceService,
                      final VaadinCommentService commentService,
                      final VaadinNotificationsService notificationsService) {
        this.backupService = backupService;
        this.deviceService = deviceService;
        this.commentService = commentService;
        this.notificationsService = notificationsService;
    }

    /**
     * A window with two stages: first choose an export type and start the export, then download
     * the zip that was produced.
     */
    private class ExportBackupsWindow extends FWindow {

        private static final long serialVersionUID = 8769936141117169717L;

        /**
         * Shown as HTML; the label switches between this text and the latest-backups text as the
         * combo box changes.
         */
        private static final String LABEL_ALL_BACKUPS =
                        "This will export all backups of all devices in Dravevan.<br>"
                        + "A .zip files will be prepared, which you will be able to download<br>"
                        + "after the export finishes.<br><br>"
                        + "Please note the export might take significant time...<br>"
                        + "(depending on the number of devices and backups in your system)";

        private static final String LABEL_LATEST_BACKUPS =
                        "This will export the latest backup of all devices in Dravevan.<br>"
                        + "A .zip files will be prepared, which you will be able to download<br>"
                        + "after the export finishes.<br><br>"
                        + "Please note the export might take significant time...<br>"
                        + "(depending on the number of devices in your system)";

        private MVerticalLayout content;
        /**
         * Export, Download and Cancel share one controls row. Download is hidden until the export
         * finishes, and Export is hidden after that.
         */
        private MButton exportBtn = new FButton("Export");
        private MButton downloadBtn = new FButton("Download");
        private MVerticalLayout container;
        private MButton cancelBtn;


        ExportBackupsWindow() {
            // Uses a new vertical layout as the window content.
            this(new MVerticalLayout());
        }

        ExportBackupsWindow(MVerticalLayout layout) {
            super();

            this.setCaption("<b>Export backups</b>");
            // The caption holds bold markup, so it is rendered as HTML.
            this.withCaptionAsHtml(true);
            this.setResizable(false);

            content = layout;
            this.setContent(content);
            // build runs after content is assigned, because it configures and fills that layout.
            this.build();

            this.setWidth("510px");
        }


        private void build() {

            content.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                    .withMargin(true);

            container = new MVerticalLayout()
                                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                                    .withMargin(false);

            cancelBtn = new MButton("Cancel")
                    .withListener((Button.ClickListener & Serializable) event -> this.close());

            MHorizontalLayout controls = new MHorizontalLayout()
                                                .withMargin(false)
                                                    .add(cancelBtn)
                                                        .add(exportBtn)
                                                            .add(downloadBtn);


            // The selection stage fills the container before the container and the controls are
            // added to the content.
            showExport();
            content.add(container);
            content.add(controls);
        }

        private void showExport() {

            // The combo box offers two types, allows no typing and no empty choice, and starts on
            // latest backups to match the initial label.
            ComboBox comboBox = new ComboBox();
            comboBox.setTextInputAllowed(false);
            comboBox.setNullSelectionAllowed(false);
            comboBox.addItem(ExportType.ALL_BACKUPS);
            comboBox.addItem(ExportType.LATEST_BACKUPS);
            comboBox.setItemCaption(ExportType.ALL_BACKUPS, "All backups of all devices");
            comboBox.setItemCaption(ExportType.LATEST_BACKUPS, "Latest backups of all devices");
            comboBox.setValue(ExportType.LATEST_BACKUPS);
            comboBox.setWidth("260px");
            comboBox.addStyleName("margin-bottom");

            MLabel label = new MLabel(LABEL_LATEST_BACKUPS)
                                        .withContentMode(ContentMode.HTML)
                                            .withStyleName("margin-bottom", "m");

            comboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {

                // Any value other than all backups shows the latest-backups text.
                if (Objects.equals(comboBox.getValue(), ExportType.ALL_BACKUPS))
                    label.setValue(LABEL_ALL_BACKUPS);
                else
                    label.setValue(LABEL_LATEST_BACKUPS);
            });


            exportBtn.withListener((Button.ClickListener & Serializable) event -> {
                // Starting the export disables the button and swaps the form for a progress bar
                // while the service builds the zip without blocking.
                exportBtn.setEnabled(false);
                container.removeAllComponents();
                container.add(UiUtils.buildIndeterminateProgressBar());

                ListenableFuture<ByteArrayInputStream> future = BackupView.this.backupService.exportBackups((ExportType) comboBox.getValue());

                future.addCallback(
                        byteArrayInputStream -> {
                            // The combo box has been removed from the container, so its value is
                            // still the choice made when Export was clicked.
                            UiUtils.accessUi(this.getUI(), () -> showDownload(byteArrayInputStream, (ExportType) comboBox.getValue()));
                        },
                        ex -> UiUtils.accessUi(this.getUI(), () -> {
                            // On failure a warning is shown through the window's UI.
                            UiUtils.showNotification("Warning", "Failed to zip backups", Notification.Type.WARNING_MESSAGE);
                        }));

            });

            // Download stays hidden until showDownload switches the stages.
            downloadBtn.setVisible(false);
            container.add(label);
            container.add(comboBox);
        }

        private void showDownload(ByteArrayInputStream inputStream, ExportType exportType) {


            // The source hands back the stream from the finished export, and after its first click
            // Download is disabled.
            StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> inputStream;

            StreamResource resource = new StreamResource(streamSource, "allBackups.zip");
            resource.setCacheTime(0);

            FileDownloader downloader = new FileDownloader(resource);
            downloader.extend(downloadBtn);


            // The download name follows the export type, e.g. latest backups gives
            // allLatestBackups.zip.
            String filename = Objects.equals(exportType, ExportType.ALL_BACKUPS) ? "allBackups.zip" : "allLatestBackups.zip";
            resource.setFilename(filename);

            downloadBtn.withListener((Button.ClickListener & Serializable) event -> {
                // After a click, Download is disabled and Cancel is relabeled Close, since nothing
                // is left to do but close the window.
                downloadBtn.setEnabled(false);
                this.cancelBtn.setCaption("Close");
            });

            exportBtn.setVisible(false);
            downloadBtn.setVisible(true);
            container.removeAllComponents();
            // The form and progress bar are replaced by a ready message that names the file.
            container.add(new MLabel("File '" + resource.getFilename() + "' is ready to download"));
        }

        public void show() {
            // Shown over the current UI, with UI.getCurrent() read at the time of the call.
            UiUtils.showWindow(this, UI.getCurrent());
        }
    }


}
