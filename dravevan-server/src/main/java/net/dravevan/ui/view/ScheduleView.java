/*
 * Vaadin view for one group's schedules: a paged, searchable multi-select grid with Add, Remove,
 * Make default, Comments and Show scheduled tasks header buttons. It also has a tabbed window
 * listing the devices on each schedule and the import, scan, push and cleanup tasks. enter calls
 * buildUi, which creates the comment window, the task widgets and the tasks window, then calls
 * buildScheduleGrid. buildScheduleGrid stores the grid in schedulesGridWidget, which the event
 * handler, the comment callbacks and the add-schedule listener all use. Bus events refresh either
 * the schedule grid or the device grid. A single browser-resize listener is kept in a field,
 * replaced on every rebuild and unsubscribed on detach.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.renderers.ClickableRenderer;
import com.vaadin.ui.renderers.ImageRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.ConfirmDialogPopup;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.converter.ResourceConverter;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.ScheduleConfigurationWidget;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceTagsChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.spring.events.Event;
import org.vaadin.spring.events.EventBusListener;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered with the Spring Vaadin navigator under VIEW; Spring supplies the three services to
 * the constructor.
 */
@SpringView(name = net.dravevan.ui.view.ScheduleView.VIEW)
@Slf4j
public class ScheduleView extends AbstractApplicationView {

    private static final long serialVersionUID = -2438609436336592542L;

    /**
     * Navigation name; getViewName returns the same value.
     */
    public static final String VIEW = "menu/settings/schedules";
    private final VaadinScheduleService vaadinScheduleService;
    private final VaadinDeviceService deviceService;
    private final VaadinCommentService vaadinCommentService;
    /**
     * Assigned at the end of buildScheduleGrid. onEvent, the comment callbacks and the
     * add-schedule confirm listener read it, so they depend on buildUi having run.
     */
    private GridWidget<Schedule> schedulesGridWidget;
    private CommentWindow<Schedule> commentWindow;
    /**
     * The tasks window and the five tab widgets below are all recreated by each buildUi call;
     * listeners and lambdas refer to these fields.
     */
    private ScheduleTasksWindowWidget scheduledTasksWindow;
    private ScheduledDevicesGridWidget scheduledDevicesGridWidget;
    private ScheduledTasksWidget scheduledImportsTasksWidget;
    private ScheduledTasksWidget scheduledNetworkScansTasksWidget;
    private ScheduledTasksWidget scheduledConfigPushesTasksWidget;
    private ScheduledTasksWidget scheduledRetentionCleanupJobsTasksWidget;
    /**
     * Held so the previous listener can be unsubscribed before a new one is added and again on
     * detach. This keeps at most one resize listener per view on the UI event bus.
     */
    private EventBusListener<Page.BrowserWindowResizeEvent> resizeListener;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The base class handles entry first; the whole UI is then rebuilt from scratch for the
        // current role on every navigation to this view.
        super.enter(event);
        buildUi(getRole());
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // A change to the set of Schedule entities reloads the schedule rows; change events for
        // any other entity class are ignored.
        if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;

            if (Objects.equals(esce.getEntityClass(), Schedule.class)) {
                schedulesGridWidget.refreshRows();
            }

        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(getAccount())) {
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof DeviceTagsChangedEvent) {
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(getAccount())) {
            scheduledDevicesGridWidget.refresh();

        } else if (event instanceof CommentEvent) {
            CommentEvent ce = (CommentEvent) event;
            if (ce.getCommentTarget() instanceof Schedule) {
                schedulesGridWidget.updateRow((Schedule) ce.getCommentTarget());
            }

        }
    }

    @Override
    protected void buildUi(Role role) {
        // Clears earlier content so that repeated enter calls do not stack several grids in the
        // view.
        removeAllComponents();

        commentWindow = new CommentWindow<>(role);
        // The config takes four callbacks in order: save a comment, delete a comment, build the
        // window header lines, and load the comments for a schedule.
        CommentWindow.Config<Schedule> config = new CommentWindow.Config<>(
                (comment, schedule) -> {

                    // Owner and schedule are set before saving. The comment returned by the
                    // service replaces the local one and is handed back to the window.
                    comment.setOwner(getAccount());
                    comment.setSchedule(schedule);
                    comment = vaadinCommentService.saveComment(getAccount(), comment, schedule);

                    // Updating the row lets the comment icon appear once the schedule has its
                    // first comment.
                    schedulesGridWidget.updateRow(schedule);

                    return comment;

                },
                (comment, schedule) -> {
                    vaadinCommentService.deleteComment(getAccount(), comment, schedule);

                    // The row is updated only after the last comment is gone, because the icon
                    // column only changes between no comments and some comments.
                    if (!vaadinCommentService.hasComments(schedule)) {
                        schedulesGridWidget.updateRow(schedule);
                    }

                },
                schedule -> {

                    // The header is a single line, for example "Schedule: Nightly" for a schedule
                    // named Nightly.
                    String info = "Schedule: " + schedule.getName();
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
                    return Collections.singletonList(first);

                },
                vaadinCommentService::getComments
        );
        commentWindow.setConfig(config);
        addEventListener(commentWindow);

        // Initial fill of the Backups tab's combo box with the group's schedules; setSchedules
        // selects the default one.
        Set<Schedule> schedulesToDisplay = vaadinScheduleService.getSchedules(getGroup());
        scheduledDevicesGridWidget = new ScheduledDevicesGridWidget();
        scheduledDevicesGridWidget.setSchedules(new ArrayList<>(schedulesToDisplay));

        scheduledImportsTasksWidget = new ScheduledTasksWidget("No scheduled imports");
        scheduledNetworkScansTasksWidget = new ScheduledTasksWidget("No scheduled network scans");
        scheduledConfigPushesTasksWidget = new ScheduledTasksWidget("No scheduled config pushes");
        scheduledRetentionCleanupJobsTasksWidget = new ScheduledTasksWidget("No scheduled cleanup jobs");

        scheduledTasksWindow = new ScheduleTasksWindowWidget();
        scheduledTasksWindow.addTab(scheduledDevicesGridWidget, "Backups");
        scheduledTasksWindow.addTab(scheduledImportsTasksWidget, "Imports");
        scheduledTasksWindow.addTab(scheduledNetworkScansTasksWidget, "Network scans");
        scheduledTasksWindow.addTab(scheduledConfigPushesTasksWidget, "Config pushes");
        scheduledTasksWindow.addTab(scheduledRetentionCleanupJobsTasksWidget, "Retention cleanup jobs");
        // Reloads data for the tab that has just been selected. The intersection cast with
        // Serializable makes the lambda serializable along with the session. The first three tabs
        // are checked in one if/else chain and the last two in separate ifs, but the selected tab
        // equals at most one widget, so only one branch runs. The retention cleanup query takes no
        // group argument.
        scheduledTasksWindow.addTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) (event -> {
            if (event.getTabSheet().getSelectedTab().equals(scheduledDevicesGridWidget)) {
                Set<Schedule> scheduleSet = vaadinScheduleService.getSchedules(getGroup());
                scheduledDevicesGridWidget.setSchedules(new ArrayList<>(scheduleSet));
            } else if (event.getTabSheet().getSelectedTab().equals(scheduledImportsTasksWidget)) {
                List<ScheduledTask> scheduledImportTasks = vaadinScheduleService.getScheduledImportTasks(getGroup());
                scheduledImportsTasksWidget.setScheduledTasks(scheduledImportTasks);
            } else if (event.getTabSheet().getSelectedTab().equals(scheduledNetworkScansTasksWidget)) {
                List<ScheduledTask> scheduledImportTasks = vaadinScheduleService.getScheduledScanTasks(getGroup());
                scheduledNetworkScansTasksWidget.setScheduledTasks(scheduledImportTasks);
            }
            if (event.getTabSheet().getSelectedTab().equals(scheduledConfigPushesTasksWidget)) {
                List<ScheduledTask> scheduledImportTasks = vaadinScheduleService.getScheduledPushTasks(getGroup());
                scheduledConfigPushesTasksWidget.setScheduledTasks(scheduledImportTasks);
            }
            if (event.getTabSheet().getSelectedTab().equals(scheduledRetentionCleanupJobsTasksWidget)) {
                List<ScheduledTask> scheduledImportTasks = vaadinScheduleService.getScheduledRetentionCleanupJobs();
                scheduledRetentionCleanupJobsTasksWidget.setScheduledTasks(scheduledImportTasks);
            }
        }));

        // Bottom margin only.
        setMargin(new MarginInfo(false, false, true, false));
        addComponent(buildScheduleGrid());
        setSizeFull();

        // Unsubscribing the listener from a previous build keeps rebuilt views from piling up
        // resize listeners on the bus.
        if (resizeListener != null) {
            getUiEventBus().unsubscribe(resizeListener);
        }
        resizeListener = new EventBusListener<Page.BrowserWindowResizeEvent>() {
            @Override
            public void onEvent(org.vaadin.spring.events.Event<Page.BrowserWindowResizeEvent> event) {
                // Only acts while the tasks window is attached to the current UI; it is then
                // passed through UiUtils.showWindow again after each browser resize.
                if (UI.getCurrent().getWindows().contains(scheduledTasksWindow)) {
                    UiUtils.showWindow(scheduledTasksWindow, getUI());
                }
            }
        };
        getUiEventBus().subscribe(resizeListener);

    }

    /**
     * Popup for creating a schedule in the current group. A ServiceException shows its message and
     * returns with the popup still open; on success the popup is hidden and the schedule rows are
     * reloaded.
     */
    private ScheduleConfigurationWidget buildAddScheduleWidget(VaadinScheduleService vaadinScheduleService) {
        ScheduleConfigurationWidget scheduleConfigurationWidget = new ScheduleConfigurationWidget(vaadinScheduleService);
        scheduleConfigurationWidget.addConfirmListener(event -> {

            try {
                vaadinScheduleService.createSchedule(event.getCreateScheduleDto(), getGroup());
            } catch (ServiceException e) {
                UiUtils.showNotification("Info", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }

            scheduleConfigurationWidget.setPopupVisible(false);
            schedulesGridWidget.refreshRows();
        });
        return scheduleConfigurationWidget;
    }

    /**
     * Builds the schedule grid, its columns and all header buttons, with each button gated by
     * MultiCondition checks, then stores the grid in schedulesGridWidget.
     */
    private GridWidget<Schedule> buildScheduleGrid() {

        GridWidget<Schedule> grid = new GridWidget<>(Schedule.class,
                new EntityProvider<Schedule>() {
                    // Pages and the row count both use the current group and the same search text,
                    // so the count matches the pages shown.
                    @Override
                    public List<Schedule> getEntities(String searchText, Pageable pageable) {
                        return vaadinScheduleService.pageAndSearchSchedules(getGroup(), searchText, pageable);
                    }

                    @Override
                    public int size(String searchText) {
                        return vaadinScheduleService.countAndSearchSchedules(getGroup(), searchText);
                    }
                });
        grid.addTitle("Schedules");

        grid.addColumns(
                new ColumnSpec("name", "Schedule"),
                new ColumnSpec("isDefault", "Default", new BooleanConverter()),
                new ColumnSpec("usedOnDevices", "Used on backups"),
                new ColumnSpec("usedOnImporters", "Used on importers"),
                new ColumnSpec("usedOnNetworkScans", "Used on network scans"),
                new ColumnSpec("usedOnConfigPush", "Used on config pushes"),
                new ColumnSpec("comment", "", new ResourceConverter("img/comment.png"),
                        new ImageRenderer((ClickableRenderer.RendererClickListener & Serializable) event -> {
                            // The clicked item id is the Schedule row; it opens the comment window
                            // in PARTIAL mode.
                            Schedule schedule = (Schedule) event.getItemId();
                            commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL, schedule);
                            UiUtils.showWindow(commentWindow, getUI());
                        }),
                        new TypedPropertyValueGenerator<>(
                                Schedule.class,
                                Object.class,
                                (TypedPropertyValueGenerator.ValueGenerator & Serializable)
                                        item -> vaadinCommentService.hasComments((Schedule) item) ? (Schedule) item : null
                        )
                )
        );

        // Created once per grid build; the Add button opens it, and only for roles other than
        // READ_ONLY.
        ScheduleConfigurationWidget scheduleConfigurationWidget = buildAddScheduleWidget(vaadinScheduleService);
        grid.addHeaderComponent(
                new FButton("Add"),
                new MultiCondition().add((AccessCondition) () -> getRole() != Role.READ_ONLY),
                scheduleConfigurationWidget);

        ConfirmDialogPopup deleteDialogPopup = new ConfirmDialogPopup();
        deleteDialogPopup.setTitle("Delete schedule");
        deleteDialogPopup.setDescription("All Dravevan functions using this schedule will be <br>"
                + "re-scheduled to the default schedule, continue?");
        deleteDialogPopup.setYesButtonText("Confirm");
        deleteDialogPopup.setNoButtonText("Cancel");
        deleteDialogPopup.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
            @Override
            public void onYesClick(ConfirmDialogPopup source) {

                // The selection is read at the moment Yes is clicked, not when the dialog was
                // opened.
                List<Schedule> schedulesToDelete = grid.getSelectedEntities();

                // Shows a notice when any selected schedule is the default; the list passed to
                // deleteSchedules below is not filtered here.
                schedulesToDelete.stream().filter(Schedule::getIsDefault).findAny()
                        .ifPresent(s -> UiUtils.showNotification("Info",
                                "Default schedule cannot be deleted.",
                                Notification.Type.ASSISTIVE_NOTIFICATION));

                // finally closes the dialog on both paths; after a ServiceException the early
                // return skips the grid refresh.
                try {
                    vaadinScheduleService.deleteSchedules(schedulesToDelete);
                } catch (ServiceException e) {
                    UiUtils.showNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return;
                } finally {
                    source.close();
                }

                grid.refreshRows();
            }

            @Override
            public void onNoClick(ConfirmDialogPopup source) {
                source.close();
            }
        });
        // Remove is gated on a role other than READ_ONLY and a non-empty selection.
        grid.addHeaderComponent(
                new FButton("Remove"),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE),
                deleteDialogPopup);

        ConfirmDialogPopup makeDefaultDialogPopup = new ConfirmDialogPopup();
        makeDefaultDialogPopup.setTitle("Change default schedule");
        makeDefaultDialogPopup.setDescription("All Dravevan functions set to use the default schedule will be<br>"
                + "re-scheduled to the new default schedule, continue?");
        makeDefaultDialogPopup.setYesButtonText("Confirm");
        makeDefaultDialogPopup.setNoButtonText("Cancel");
        makeDefaultDialogPopup.setDialogClickHandler(new ConfirmDialogPopup.DialogClickHandler() {
            @Override
            public void onYesClick(ConfirmDialogPopup source) {
                try {

                    // Both schedules in the returned pair get their rows updated. The grid is then
                    // reloaded and the selection cleared, so the selection-based conditions start
                    // from empty.
                    Tuple<Schedule, Schedule> tuple =
                            vaadinScheduleService.makeScheduleDefault(grid.getFirstSelectedEntity(), getGroup());
                    grid.updateRows(Arrays.asList(tuple.getX(), tuple.getY()));
                    grid.refreshRows();
                    grid.resetSelectionModel();

                } catch (ServiceException e) {
                    UiUtils.showNotification("Info", e.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
                }

                // The dialog closes whether or not the service threw.
                source.close();
            }

            @Override
            public void onNoClick(ConfirmDialogPopup source) {
                source.close();
            }
        });
        // Make default needs a writable role, exactly one selected row, and that row not already
        // default. The third check indexes the first selected entity, so it relies on a selection
        // being present.
        grid.addHeaderComponent(
                new FButton("Make default"),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
                        .add(() -> !grid.getSelectedEntities().get(0).getIsDefault()),
                makeDefaultDialogPopup);

        grid.addSearchField();

        // Opens the tasks window only when the service reports scheduled tasks for the group.
        // Before showing it, the Backups combo box and the Imports tab are reloaded; the remaining
        // tabs load when they are selected.
        FButton showScheduledTasksButton = new FButton("Show scheduled tasks");
        showScheduledTasksButton.withListener((Button.ClickListener & Serializable) event -> {
            if (vaadinScheduleService.scheduledTasksExist(getGroup())) {
                Set<Schedule> schedulesToDisplay = vaadinScheduleService.getSchedules(getGroup());
                scheduledDevicesGridWidget.setSchedules(new ArrayList<>(schedulesToDisplay));

                List<ScheduledTask> scheduledImportTasks = vaadinScheduleService.getScheduledImportTasks(getGroup());
                scheduledImportsTasksWidget.setScheduledTasks(scheduledImportTasks);

                UiUtils.showWindow(scheduledTasksWindow, getUI());
                // Moves focus to the window; the button later regains focus when the window
                // closes, which the listeners below handle.
                scheduledTasksWindow.focus();
            } else {
                UiUtils.showNotification("Scheduled tasks",
                        "No scheduled tasks are present in Dravevan.",
                        Notification.Type.HUMANIZED_MESSAGE);
            }
        });
        // Closing the window marks the button so that the focus it regains afterwards is dropped
        scheduledTasksWindow.addDetachListener((ClientConnector.DetachListener & Serializable)
                event -> showScheduledTasksButton.setData(new Object()));
        // Only a focus that follows a window close finds the marker set: the marker is cleared and
        // the button unfocused. Ordinary focus leaves data null and is untouched.
        showScheduledTasksButton.addFocusListener((FieldEvents.FocusListener & Serializable)
                event -> {
                    if (showScheduledTasksButton.getData() != null) {
                        showScheduledTasksButton.setData(null);
                        showScheduledTasksButton.unfocus();
                    }
                });
        // Added without conditions, so every role can view scheduled tasks.
        grid.addHeaderComponent(showScheduledTasksButton);

        // Opens the comment window in FULL mode for the first selected schedule; gated on a
        // writable role and exactly one selected row.
        grid.addHeaderComponent(
                new FButton().withCaption("Comments")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            Schedule schedule = grid.getFirstSelectedEntity();
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL, schedule);
                            UiUtils.showWindow(commentWindow, getUI());
                        }),
                new MultiCondition()
                        .add((AccessCondition) () -> getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Multi selection lets Remove act on several schedules at once.
        grid.withMultiSelectionModel();

        // Only cells of the comment column get the grid-image-cursor style; all other cells get no
        // extra style.
        grid.withCellStyleGenerator((Grid.CellStyleGenerator & Serializable) cellReference -> {
            return cellReference.getPropertyId().equals("comment") ? "grid-image-cursor" : null;
        });

        grid.setFullHeight();
        // Stored before returning, so buildUi and the listeners share the same grid instance.
        schedulesGridWidget = grid;
        return grid;
    }

    /**
     * Services are stored for the whole view lifetime. The detach listener unsubscribes the resize
     * listener and nulls the field, so a later buildUi does not unsubscribe it a second time.
     */
    public ScheduleView(VaadinScheduleService vaadinScheduleService, VaadinDeviceService deviceService,
                        VaadinCommentService vaadinCommentService) {
        this.vaadinScheduleService = vaadinScheduleService;
        this.deviceService = deviceService;
        this.vaadinCommentService = vaadinCommentService;
        addDetachListener((ClientConnector.DetachListener & Serializable) event -> {
            if (resizeListener != null) {
                getUiEventBus().unsubscribe(resizeListener);
                resizeListener = null;
            }
        });
    }

    /**
     * Backups tab: a combo box of schedules above a device grid that lists only devices on the
     * selected schedule. It is an inner class so it can use deviceService and getAccount.
     */
    private final class ScheduledDevicesGridWidget extends MVerticalLayout {

        private static final long serialVersionUID = -7782977723423654460L;
        private final ComboBox comboBox;
        /**
         * Field initializers run before the constructor body, so the grid already exists when
         * buildComboBox's listener can fire.
         */
        private final GridWidget<Device> gridWidget = buildDeviceGrid();
        private Schedule selectedSchedule;

        ScheduledDevicesGridWidget() {
            this.comboBox = buildComboBox();
            addComponent(new MFormLayout(comboBox).withMargin(false));
            addComponent(gridWidget);
            setMargin(true);
        }

        private GridWidget<Device> buildDeviceGrid() {
            GridWidget<Device> grid = new GridWidget<>(Device.class,
                    new EntityProvider<Device>() {
                        @Override
                        public List<Device> getEntities(String searchText, Pageable pageable) {
                            // Search text is ignored. selectedSchedule stays null until the combo
                            // box first gets a value.
                            return deviceService.pageDevices(selectedSchedule, getAccount(), pageable);
                        }

                        @Override
                        public int size(String searchText) {
                            return deviceService.countDevices(selectedSchedule, getAccount());
                        }
                    });

            grid.addColumns(
                    new ColumnSpec("address", "Address"),
                    new ColumnSpec("description", "Description").withMaxWidth(500)
            );

            // Read-only listing sorted by address ascending, with selection disabled.
            grid.withSort("address", SortDirection.ASCENDING);
            grid.withNoSelectionModel();
            grid.setFullHeight();
            return grid;
        }

        private ComboBox buildComboBox() {
            ComboBox comboBox = new ComboBox("Schedules");
            // Null selection is not offered, so once a schedule is chosen the user cannot clear
            // it.
            comboBox.setNullSelectionAllowed(false);
            comboBox.setWidth(300, Sizeable.Unit.PIXELS);
            // Each selection stores the schedule, which the device provider reads, and reloads the
            // device grid.
            comboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                selectedSchedule = (Schedule) event.getProperty().getValue();
                gridWidget.refreshRows();
            });
            return comboBox;
        }

        /**
         * Refills the combo box with each schedule captioned by its name and selects the default
         * one, which fires the value listener and refreshes the grid. If several are flagged
         * default the last one wins. The grid is refreshed once more at the end, even when nothing
         * was selected.
         */
        void setSchedules(List<Schedule> schedules) {
            comboBox.removeAllItems();
            for (Schedule schedule : schedules) {
                comboBox.addItem(schedule);
                comboBox.setItemCaption(schedule, schedule.getName());
                if (schedule.getIsDefault()) {
                    comboBox.select(schedule);
                }
            }
            gridWidget.refreshRows();
        }

        /**
         * Reloads devices for the schedule already selected, without touching the combo box.
         */
        void refresh() {
            gridWidget.refreshRows();
        }

    }

    /**
     * One tab of task type lists: shows either a centered placeholder message or a bold task name
     * followed by its schedule for each task. setScheduledTasks replaces the whole content on
     * every call.
     */
    private static final class ScheduledTasksWidget extends MVerticalLayout {

        private static final long serialVersionUID = 5013850045025100312L;
        private final String noScheduledTasksText;

        ScheduledTasksWidget(String noScheduledTasksText) {
            this.noScheduledTasksText = noScheduledTasksText;
            setMargin(true);
        }

        void setScheduledTasks(List<ScheduledTask> scheduledTasks) {
            removeAllComponents();
            // An empty list shows the placeholder passed to the constructor, inserted unescaped
            // into an HTML label.
            if (scheduledTasks.size() == 0) {
                MLabel noScheduledTasksLabel = new MLabel()
                        .withValue("<br><span><b>" + noScheduledTasksText + "</b></span><br><br>")
                        .withContentMode(ContentMode.HTML)
                        .withWidthUndefined();
                add(noScheduledTasksLabel, Alignment.MIDDLE_CENTER);
            } else {
                MVerticalLayout tasksLayout = new MVerticalLayout().withMargin(false);
                for (ScheduledTask scheduledTask : scheduledTasks) {
                    // The task name is escaped because the label renders HTML. The schedule label
                    // below uses MLabel's default content mode, with a left padding style.
                    tasksLayout.add(new MLabel(String.format("<span><b>%s</b></span>", escapeHtml(scheduledTask.getTask())))
                            .withContentMode(ContentMode.HTML));
                    tasksLayout.add(new MLabel(scheduledTask.getSchedule())
                            .withStyleName("padding-left", "l"));
                }
                add(tasksLayout);
            }
        }

        /**
         * Returns null for null input. Each of & < > " ' is replaced in a single pass, so output
         * is never escaped twice. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
         */
        private static String escapeHtml(String text) {
            if (text == null) {
                return null;
            }
            // Initial capacity equals the input length, the minimum output size; entity
            // replacements grow the builder as needed.
            StringBuilder sb = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '\'':
                        sb.append("&#39;");
                        break;
                    default:
                        sb.append(c);
                }
            }
            return sb.toString();
        }

    }

    /**
     * Non-resizable window holding a single framed, full-size TabSheet; the view adds the tabs and
     * the tab change listener through the two delegating methods.
     */
    private static class ScheduleTasksWindowWidget extends FWindow {

        private static final long serialVersionUID = 1171064497273043721L;

        private final TabSheet tabSheet = new TabSheet();

        private ScheduleTasksWindowWidget() {
            tabSheet.addStyleName("framed");
            tabSheet.setSizeFull();

            final MVerticalLayout layout = new MVerticalLayout().withMargin(true).add(tabSheet);

            // setCaptionAsHtml(true) below makes the span's styling render; without it the markup
            // would show as literal text.
            setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Scheduled tasks</span>");
            setCaptionAsHtml(true);
            setResizable(false);
            setContent(layout);
            addStyleName("scheduled-tasks-window");
        }

        /**
         * Tabs appear in call order, so buildUi's order sets the order shown, starting with
         * Backups.
         */
        void addTab(Component component, String caption) {
            tabSheet.addTab(component, caption);
        }

        /**
         * Listeners receive the TabSheet itself through the event, which the view uses to find the
         * selected widget.
         */
        void addTabChangeListener(TabSheet.SelectedTabChangeListener listener) {
            tabSheet.addSelectedTabChangeListener(listener);
        }

    }

}
