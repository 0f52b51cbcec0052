/*
 * Wizard step that lets the user assemble a set of backup schedules in an in-memory grid before
 * setup continues. buildBody wires the Continue button and an Enter shortcut to
 * onUserConfirmation, registers this view as confirm and popup-visibility listener on the
 * ScheduleConfigurationWidget, builds the grid and seeds it with a daily default schedule.
 * Schedules submitted from the popup arrive in onConfirm, and the Enter shortcut is detached while
 * the popup is open. On confirmation the grid contents are stored in the WizardDataStorage as a
 * set and the wizard moves on. displayDataFromStorage later replaces the grid contents with the
 * stored set.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.Schedule;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.ScheduleConfigurationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Session scope keeps one instance per Vaadin session, so the grid and its schedules persist while
 * the user navigates between wizard steps.
 */
@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupScheduleView.VIEW)
public class SetupScheduleView extends AbstractWizardView implements ConfirmListener<ScheduleConfigurationWidget.ConfirmEvent>, PopupView.PopupVisibilityListener {

    private final static Logger log = LoggerFactory.getLogger(SetupScheduleView.class);

    private static final long serialVersionUID = 5281552216359244684L;

    public static final String VIEW = "wizard/backup_schedule";

    /**
     * Created once per view; it is both the popup content behind the grid's Add button and the
     * source of the confirm events handled in onConfirm.
     */
    private final ScheduleConfigurationWidget scheduleConfigurationWidget;
    private final VaadinScheduleService scheduleService;
    /**
     * Assigned only in buildBody, so displayDataFromStorage, onConfirm and onUserConfirmation need
     * buildBody to have run first.
     */
    private InMemoryGridWidget<Schedule> gridWidget;

    /**
     * The same instance is removed and re-added by popupVisibilityChange, and removal only works
     * with this identical object.
     */
    private ShortcutListener enterShortcutListener;

    protected SetupScheduleView(WizardDataStorage dataStorage, VaadinScheduleService scheduleService) {
        super(dataStorage);
        this.scheduleService = scheduleService;
        this.scheduleConfigurationWidget = new ScheduleConfigurationWidget(scheduleService);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    protected void displayDataFromStorage() {
        // When storage holds no schedules the grid keeps what buildBody put there, including the
        // seeded default; otherwise the stored set replaces the grid contents, seeded default
        // included.
        if (this.dataStorage.getSchedules() != null) {
            this.gridWidget.removeAllEntities();
            this.gridWidget.addEntities(this.dataStorage.getSchedules());
        }
    }

    @Override
    protected String getHeaderDescription() {
        return "<h1>Backup schedule configuration</h1>" +
                "<p>Dravevan backs up your devices according to schedules. Each device can have a different " +
                "schedule assigned, or use the default, system-wide schedule. You can add schedules here, and mark one " +
                "of them as the default schedule.<p>" +
                "We have already configured a schedule for 3am every night and marked it as the default schedule. " +
                "If you're happy with this, simply continue the setup!</p>" +
                "<p>This configuration can be access at any time from the 'Configuration > Schedules' menu after completing " +
                "this setup.</p>";
    }

    @Override
    protected Component buildBody() {
        MButton continueButton = new FButton("Continue setup")
                .withListener((Button.ClickListener & Serializable) event -> onUserConfirmation());

        // FocusShortcut normally only focuses its button; handleAction is overridden so Enter runs
        // the same confirmation as clicking Continue.
        enterShortcutListener = new AbstractField.FocusShortcut(continueButton, ShortcutAction.KeyCode.ENTER) {

            private static final long serialVersionUID = -8132480330906872692L;

            @Override
            public void handleAction(Object sender, Object target) {
                onUserConfirmation();
            }
        };
        addShortcutListener(enterShortcutListener);

        // These registrations route popup submissions to onConfirm and let popup visibility toggle
        // the Enter shortcut.
        this.scheduleConfigurationWidget.addConfirmListener(this);
        this.scheduleConfigurationWidget.addPopupVisibilityListener(this);

        this.gridWidget = buildScheduleGrid();

        // Must come after the grid is assigned, because addDefaultSchedule writes into gridWidget.
        addDefaultSchedule();

        return new MVerticalLayout()
                .withStyleName("wizard-body")
                .add(
                        new MLabel("<h1>Configure backup schedules</h1>")
                                .withContentMode(ContentMode.HTML)
                                .withStyleName("text-center", "wizard-body-description")
                                .withWidthUndefined(),
                        Alignment.MIDDLE_CENTER)
                .add(
                        this.gridWidget,
                        Alignment.MIDDLE_CENTER)
                .add(
                        new MLabel("<br>").withContentMode(ContentMode.HTML))
                .add(
                        continueButton,
                        Alignment.MIDDLE_CENTER);
    }

    private void addDefaultSchedule() {
        try {
            // Daily periodicity with the arguments -1, -1, 3, 0 as passed; the header text
            // describes the result as 3am every night.
            SchedulePeriodicityDto defaultPeriodicity = new SchedulePeriodicityDto(
                    Periodicity.DAILY,
                    -1,
                    -1,
                    3,
                    0);

            CreateScheduleDto createScheduleDto = new CreateScheduleDto(defaultPeriodicity);

            // The service turns the DTO into a Schedule; the default flag is set afterwards so
            // this entry shows as the default in the grid.
            Schedule defaultSchedule = this.scheduleService.convertCreateScheduleDto(createScheduleDto);
            defaultSchedule.setIsDefault(true);

            // If conversion throws, only a warning is logged and the grid starts empty; the first
            // schedule later added in onConfirm then takes the default flag because the grid is
            // empty.
            this.gridWidget.addEntity(defaultSchedule);
        } catch (ServiceException e) {
            //should not happen
            log.warn("Failed to create default schedule. Reason = '{}'", e.toString());
        }
    }

    private InMemoryGridWidget<Schedule> buildScheduleGrid() {
        InMemoryGridWidget<Schedule> grid = new InMemoryGridWidget<>(Schedule.class);
        grid.addColumns(
                new ColumnSpec("name", "Schedule"),
                new ColumnSpec("isDefault", "Default", new BooleanConverter()));

        // The Add button gets no click listener; pairing it with the configuration widget makes
        // the widget serve as its popup.
        grid.addHeaderComponent(new MButton("Add"), this.scheduleConfigurationWidget);

        // The Remove button's condition combines a non-empty selection with a check that the first
        // selected schedule is not the default.
        grid.addHeaderComponent(
                new MButton("Remove")
                        .withListener(
                                (Button.ClickListener & Serializable) event -> {
                                    // Each selected schedule is handled on its own: a default one
                                    // only triggers a notification and stays, so a mixed selection
                                    // removes everything except the default.
                                    for (Schedule removeCandidate : grid.getSelectedEntities()) {
                                        if (removeCandidate.getIsDefault()) {
                                            UiUtils.showNotification(
                                                    "Info",
                                                    "Default schedule cannot be deleted.",
                                                    Notification.Type.ASSISTIVE_NOTIFICATION);
                                        } else {
                                            grid.removeEntity(removeCandidate);
                                        }
                                    }
                                }),
                new MultiCondition()
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add((ComponentCondition) () -> !grid.getSelectedEntities().get(0).getIsDefault()));

        grid.addHeaderComponent(
                new MButton("Make default")
                        .withListener(
                                (Button.ClickListener & Serializable) event -> {
                                    // Finds the current default, clears its flag, flags the first
                                    // selected schedule, then refreshes rows and resets the
                                    // selection and stops. If no schedule holds the flag, nothing
                                    // changes. The condition below requires exactly one selection
                                    // that is not already default.
                                    for (Schedule schedule : grid.getAllEntities()) {
                                        if (schedule.getIsDefault()) {
                                            schedule.setIsDefault(false);
                                            grid.getFirstSelectedEntity().setIsDefault(true);
                                            grid.refreshRows();
                                            grid.resetSelectionModel();
                                            break;
                                        }
                                    }
                                }),
                new MultiCondition()
                        .add(DefinedConditions.SELECTION_ONE)
                        .add((ComponentCondition) () -> !grid.getSelectedEntities().get(0).getIsDefault()));

        // The search field is configured on the property "scheduleName".
        grid.addSearchField(
                new String[]{
                        "scheduleName"
                });

        // Multi-selection lets Remove act on several rows; Make default uses only the first
        // selected.
        grid.withMultiSelectionModel();

        // Two GridDimen settings, one in percentage units and one in pixels, are passed together
        // with the UI event bus.
        grid.withDimens(
                this.getUiEventBus(),
                new GridDimen(0, 1200, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1201, Integer.MAX_VALUE, 800, Sizeable.Unit.PIXELS));

        grid.setBodyHeight(300, Sizeable.Unit.PIXELS);

        return grid;
    }

    @Override
    protected void onUserConfirmation() {
        List<Schedule> entities = this.gridWidget.getAllEntities();

        // An empty grid blocks navigation with a warning, so storage never receives an empty set
        // from here.
        if (entities.isEmpty()) {
            UiUtils.showNotification(
                    "Warning",
                    "At least one schedule is required.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
            return;
        }

        // The HashSet drops entries that are equal under Schedule's equals and hashCode, and grid
        // order is not kept.
        Set<Schedule> schedules = new HashSet<>(entities);

        // Storage is written before navigating so later steps, and this view on return, see the
        // chosen schedules.
        this.dataStorage.setSchedules(schedules);
        super.navigateNext();
    }

    @Override
    public void onConfirm(ScheduleConfigurationWidget.ConfirmEvent event) {
        try {
            // A ServiceException from the conversion is caught below and its message is shown as a
            // warning; the popup stays open.
            Schedule schedule = this.scheduleService.convertCreateScheduleDto(event.getCreateScheduleDto());

            List<Schedule> allSchedules = gridWidget.getAllEntities();
            // List.contains compares with Schedule.equals; a duplicate only triggers a
            // notification and the popup stays open so the user can edit.
            if (!allSchedules.contains(schedule)) {

                // When the grid is empty, for example after seeding failed, the new schedule
                // becomes the default.
                if (allSchedules.isEmpty()) {
                    schedule.setIsDefault(true);
                }

                // The row refresh and popup closing happen only on a successful add.
                this.gridWidget.addEntity(schedule);
                this.gridWidget.refreshRows();
                ((ScheduleConfigurationWidget) event.getSource()).setPopupVisible(false);
            } else {
                UiUtils.showNotification(
                        "Info",
                        "Schedule already exits",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        } catch (ServiceException e) {
            UiUtils.showNotification(
                    "Warning",
                    e.getMessage(),
                    Notification.Type.WARNING_MESSAGE);
        }
    }

    //To prevent conflict between pressing Enter in popup text fields
    @Override
    public void popupVisibilityChange(PopupView.PopupVisibilityEvent event) {
        // While the popup is visible the Enter shortcut is detached. Closing the popup re-attaches
        // it, so Enter again continues setup.
        if (event.isPopupVisible()) {
            removeShortcutListener(this.enterShortcutListener);
        } else {
            addShortcutListener(this.enterShortcutListener);
        }
    }
}
