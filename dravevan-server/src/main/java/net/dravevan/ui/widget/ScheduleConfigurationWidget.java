/*
 * Shows a popup form in which the user picks a job schedule and hands the result to a confirm
 * listener. The schedule is either a fixed periodicity (monthly, weekly, daily or hourly, with
 * day, hour and minute choices) or a raw cron expression. An option group decides which of two
 * inner forms sits in the form container, and each change of selection swaps in the matching form
 * and resets it. Both forms ask the schedule service to turn their input into a readable
 * description shown under the inputs. Save validates the active form and sends a CreateScheduleDto
 * in a ConfirmEvent, while Enter and Escape drive Save and Cancel whenever the popup is open.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.EventObject;
import java.util.Objects;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.validator.CronExpressionValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ScheduleConfigurationWidget extends PopupView implements HasConfirmListener<ScheduleConfigurationWidget.ConfirmEvent> {

    private static final long serialVersionUID = 4829436948009465114L;

    private static final Logger log = LoggerFactory.getLogger(ScheduleConfigurationWidget.class);

    /**
     * Confirmation listener.
     */
    private ConfirmListener<ConfirmEvent> confirmListener;

    private OptionGroup optionGroup;

    private MButton saveButton;

    private MButton cancelButton;

    private MHorizontalLayout controlButtonsLayout;

    /**
     * Holds just the active form; switchForm empties it before adding the next one.
     */
    private final MCssLayout formContainer = new MCssLayout().withFullWidth();

    private final SchedulePeriodicityForm schedulePeriodicityForm;

    private final CronExpressionForm cronExpressionForm;

    /**
     * Points at whichever of the two forms is in formContainer. It is set by switchForm, which
     * first runs when toDefault selects Monthly during construction.
     */
    private AbstractScheduleForm activeScheduleForm;

    private final VaadinScheduleService scheduleService;

    /**
     * Order matters: getSchedulePeriodicity turns a day name into its index plus one, so monday is
     * 1 and sunday is 7.
     */
    private static final String[] WEEK_DAYS = new String[] {
            "monday",
            "tuesday",
            "wednesday",
            "thursday",
            "friday",
            "saturday",
            "sunday"
    };

    /**
     * Creates the content layout here because the private constructor must pass it to super before
     * it can fill it.
     */
    public ScheduleConfigurationWidget(VaadinScheduleService scheduleService) {
        this(new MVerticalLayout(), scheduleService);
    }

    private ScheduleConfigurationWidget(final MVerticalLayout contentContainer, VaadinScheduleService scheduleService) {
        super(null, contentContainer);
        this.scheduleService = scheduleService;

        // Keeps the popup open when the pointer leaves it, so the user can work in the form.
        this.setHideOnMouseOut(false);

        // The order below matters. Both forms and the buttons must exist before registerListeners,
        // and the listeners must be in place before toDefault, because the initial Monthly
        // selection is what triggers switchForm and sets activeScheduleForm.
        this.buildOptionsGroup();
        this.schedulePeriodicityForm = new SchedulePeriodicityForm();
        this.cronExpressionForm = new CronExpressionForm();

        this.buildControls();
        this.registerListeners();
        this.toDefault();

        contentContainer
                .withWidth("450px")
                .withSpacing(false)
                .add(new MLabel(String.format("<h2>%s</h2>", "How often should this job run?"))
                        .withContentMode(ContentMode.HTML))
                .add(this.optionGroup, Alignment.MIDDLE_LEFT)
                .add(this.formContainer, Alignment.MIDDLE_LEFT)
                .add(this.controlButtonsLayout, Alignment.MIDDLE_RIGHT);

        // FocusShortcut is used here only as a key shortcut: handleAction is overridden to click
        // Save instead of focusing it, so Enter submits the form.
        AbstractField.FocusShortcut enterShortcut = new AbstractField.FocusShortcut(this.saveButton, KeyCode.ENTER) {
            private static final long serialVersionUID = 1843662427168176228L;

            @Override
            public void handleAction(Object sender, Object target) {
                ScheduleConfigurationWidget.this.saveButton.click();
            }
        };

        // Escape works the same way for Cancel, which hides the popup.
        AbstractField.FocusShortcut escShortcut = new AbstractField.FocusShortcut(this.cancelButton, KeyCode.ESCAPE) {
            private static final long serialVersionUID = 3398623186456284620L;

            @Override
            public void handleAction(Object sender, Object target) {
                ScheduleConfigurationWidget.this.cancelButton.click();
            }
        };

        // Shortcuts are attached only while the popup is shown and detached when it hides, so
        // Enter and Escape do nothing to this widget while it is closed.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (event.isPopupVisible()) {
                addShortcutListener(enterShortcut);
                addShortcutListener(escShortcut);
            } else {
                removeShortcutListener(enterShortcut);
                removeShortcutListener(escShortcut);
            }
        });
    }

    /**
     * Chooses the form by the option group value: the string "Cron" picks the cron form, and any
     * Periodicity value picks the periodicity form. The chosen form is reset after it is added, so
     * switching from Weekly to Daily also puts day, hour and minute back to their defaults.
     */
    private void switchForm() {
        formContainer.removeAllComponents();
        if (Objects.equals(this.optionGroup.getValue(), "Cron")) {
            this.activeScheduleForm = this.cronExpressionForm;
        } else {
            this.activeScheduleForm = this.schedulePeriodicityForm;
        }

        formContainer.add(this.activeScheduleForm);
        this.activeScheduleForm.toDefault();
    }

    /**
     * Selecting Monthly resets the form only through the value-change listener. It therefore has
     * an effect only when the selection actually changes, for example from Cron back to Monthly.
     */
    private void toDefault() {
        this.optionGroup.select(Periodicity.MONTHLY);
    }

    private void registerListeners() {
        this.optionGroup.addValueChangeListener((Property.ValueChangeListener & java.io.Serializable) this::onChangePeriodicity);
        this.saveButton.withListener((Button.ClickListener & Serializable) this::onSave);
        this.cancelButton.withListener((Button.ClickListener & Serializable) this::onCancel);
    }

    /**
     * Items are the four Periodicity constants plus the plain string "Cron", so the group value
     * has two possible types. Code that casts it to Periodicity must run only while Cron is not
     * selected. Cron has no caption set, so it is shown by its item id.
     */
    private void buildOptionsGroup() {
        this.optionGroup = new OptionGroup();
        optionGroup.addStyleName("horizontal");

        this.optionGroup.addItem(Periodicity.MONTHLY);
        this.optionGroup.addItem(Periodicity.WEEKLY);
        this.optionGroup.addItem(Periodicity.DAILY);
        this.optionGroup.addItem(Periodicity.HOURLY);
        this.optionGroup.addItem("Cron");

        this.optionGroup.setItemCaption(Periodicity.MONTHLY, "Monthly");
        this.optionGroup.setItemCaption(Periodicity.WEEKLY, "Weekly");
        this.optionGroup.setItemCaption(Periodicity.DAILY, "Daily");
        this.optionGroup.setItemCaption(Periodicity.HOURLY, "Hourly");
    }

    private void onChangePeriodicity(Property.ValueChangeEvent event) {
        this.switchForm();
    }

    /**
     * Buttons get their click listeners later in registerListeners; Cancel is placed before Save.
     */
    private void buildControls() {
        this.saveButton = new MButton("Save");
        this.cancelButton = new MButton("Cancel");

        this.controlButtonsLayout = new MHorizontalLayout()
                .withMargin(false)
                .withStyleName("padding-top", "l")
                .add(this.cancelButton, this.saveButton);
    }

    /**
     * Each time the popup is shown, the selection goes back to Monthly (see toDefault).
     */
    @Override
    public void setPopupVisible(boolean visible) {
        super.setPopupVisible(visible);

        if (visible) {
            this.toDefault();
        }
    }

    private void onCancel(Button.ClickEvent event) {
        this.setPopupVisible(false);
    }

    private void onSave(Button.ClickEvent event) {
        this.onUserConfirmation();
    }

    /**
     * Save does not hide the popup itself. The listener receives the schedule only if the active
     * form reports valid input; for the cron form, an invalid entry makes its validation message
     * visible and nothing is sent.
     */
    private void onUserConfirmation() {
        if (this.activeScheduleForm.isValid()) {
            this.confirmListener.onConfirm(new ConfirmEvent(this, this.activeScheduleForm.getSchedule()));
        }
    }

    @Override
    public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Carries the schedule built by the active form; the source is the widget that raised it.
     */
    public static class ConfirmEvent extends EventObject {

        private static final long serialVersionUID = -5086334730335438038L;

        private CreateScheduleDto createScheduleDto;

        ConfirmEvent(Object source, CreateScheduleDto createScheduleDto) {
            super(source);

            this.createScheduleDto = createScheduleDto;
        }

        public CreateScheduleDto getCreateScheduleDto() {
            return this.createScheduleDto;
        }
    }

    /**
     * Common contract for the two schedule inputs. toDefault resets the inputs and focuses them,
     * isValid is checked before getSchedule is called, and getSchedule builds the DTO from the
     * current input.
     */
    private static abstract class AbstractScheduleForm extends MVerticalLayout {

        private static final long serialVersionUID = 4366716819712856825L;

        abstract CreateScheduleDto getSchedule();

        abstract boolean isValid();

        protected abstract void focus();

        abstract void toDefault();
    }

    private class SchedulePeriodicityForm extends AbstractScheduleForm {

        private static final long serialVersionUID = 3259121132619446692L;

        /**
         * Kept in a field so the same instance can be removed in unregisterListeners. A change in
         * any of the four selects recomputes the description label.
         */
        private final Property.ValueChangeListener periodicityChangeListener = (Property.ValueChangeListener & java.io.Serializable) event -> updateScheduleNameLabel();

        private ComboBox selectMinute;

        private ComboBox selectHour;

        private ComboBox selectDayOfWeek;

        private ComboBox selectDayOfMonth;

        private MLabel scheduleNameLabel;

        /**
         * Listeners are not registered here. They are first added by toDefault, which switchForm
         * calls once the form is shown.
         */
        SchedulePeriodicityForm() {
            super();
            this.build();
            this.initializeInputsValues();
        }

        private void build() {
            this.selectDayOfMonth = new ComboBox("Select day of month");
            this.selectDayOfMonth.setNullSelectionAllowed(false);
            this.selectDayOfMonth.setWidth("100%");

            this.selectDayOfWeek = new ComboBox("Select day of week");
            this.selectDayOfWeek.setNullSelectionAllowed(false);
            this.selectDayOfWeek.setWidth("100%");

            this.selectHour = new ComboBox("Select hour");
            this.selectHour.setNullSelectionAllowed(false);
            this.selectHour.setWidth("100%");

            this.selectMinute = new ComboBox("Select minute");
            this.selectMinute.setNullSelectionAllowed(false);
            this.selectMinute.setWidth("100%");

            this.scheduleNameLabel = new MLabel()
                    .withFullWidth()
                    .withStyleName("white-space-break");

            // Day of month and hour share the first row, and day of week and minute the second,
            // each at 48% width with a 4% spacer between them.
            MCssLayout firstRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "l")
                    .add(new MCssLayout().add(this.selectDayOfMonth).withWidth("48%"))
                    .add(new MCssLayout().withWidth("4%"))
                    .add(new MCssLayout().add(this.selectHour).withWidth("48%"));

            MCssLayout secondRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "m")
                    .add(new MCssLayout().add(this.selectDayOfWeek).withWidth("48%"))
                    .add(new MCssLayout().withWidth("4%"))
                    .add(new MCssLayout().add(this.selectMinute).withWidth("48%"));

            MCssLayout thirdRowLayout = new MCssLayout()
                    .withFullWidth()
                    .withStyleName("padding-top", "l")
                    .add(this.scheduleNameLabel);

            this.withFullWidth();

            this.add(firstRowLayout);
            this.add(secondRowLayout);
            this.add(thirdRowLayout);

            this.withMargin(false);
        }

        private void registerListeners() {
            this.selectDayOfMonth.addValueChangeListener(this.periodicityChangeListener);
            this.selectDayOfWeek.addValueChangeListener(this.periodicityChangeListener);
            this.selectHour.addValueChangeListener(this.periodicityChangeListener);
            this.selectMinute.addValueChangeListener(this.periodicityChangeListener);
        }

        private void unregisterListeners() {
            this.selectDayOfMonth.removeValueChangeListener(this.periodicityChangeListener);
            this.selectDayOfWeek.removeValueChangeListener(this.periodicityChangeListener);
            this.selectHour.removeValueChangeListener(this.periodicityChangeListener);
            this.selectMinute.removeValueChangeListener(this.periodicityChangeListener);
        }

        /**
         * Converts the current selections to a cron expression through the service, then converts
         * that to readable text. If either call throws ServiceException, the error is logged and
         * the label keeps its previous text.
         */
        private void updateScheduleNameLabel() {
            try {
                final String cronExpression = scheduleService.schedulePeriodicityAsCronExpression(this.getSchedulePeriodicity());
                this.scheduleNameLabel.setValue(
                        scheduleService.cronExpressionAsPrettyString(cronExpression)
                );
            } catch (ServiceException e) {
                log.error("Failed to convert cron expression to pretty string. Reason = '{}'", e.toString());
            }
        }

        /**
         * One loop fills three lists. Day of month gets 1 to 31 (i from 0 to 30, stored as i + 1),
         * hour gets 0 to 23, and minute gets 0 to 59. Values are Integer objects, which the int
         * casts in getSchedulePeriodicity rely on.
         */
        private void initializeInputsValues() {
            for (int i = 0; i < 60; i++) {
                if (i <= 30) {
                    this.selectDayOfMonth.addItem(i + 1);
                }

                if (i <= 23) {
                    this.selectHour.addItem(i);
                }

                this.selectMinute.addItem(i);
            }

            for (String dayOfWeek : ScheduleConfigurationWidget.WEEK_DAYS) {
                this.selectDayOfWeek.addItem(dayOfWeek);
            }
        }

        /**
         * Reads all four selects whatever the periodicity, so disabled inputs still pass their
         * values into the DTO. The unboxing casts rely on the selects never being empty, which
         * setNullSelectionAllowed(false) and the defaults from toDefault provide.
         */
        private SchedulePeriodicityDto getSchedulePeriodicity() {
            Periodicity periodicity = (Periodicity) ScheduleConfigurationWidget.this.optionGroup.getValue();
            int hour = (int) this.selectHour.getValue();
            String dayOfWeekString = (String) this.selectDayOfWeek.getValue();
            // Falls back to 1 if the name is not found. For example, "wednesday" sits at index 2
            // and becomes 3.
            int dayOfWeek = 1;
            for (int i = 0; i < ScheduleConfigurationWidget.WEEK_DAYS.length; i++) {
                if (ScheduleConfigurationWidget.WEEK_DAYS[i].equals(dayOfWeekString)) {
                    dayOfWeek = i + 1;
                    break;
                }
            }
            int dayOfMonth = (int) this.selectDayOfMonth.getValue();
            int minute = (Integer) this.selectMinute.getValue();

            return new SchedulePeriodicityDto(periodicity, dayOfMonth, dayOfWeek, hour, minute);
        }

        @Override
        CreateScheduleDto getSchedule() {
            return new CreateScheduleDto(getSchedulePeriodicity());
        }

        /**
         * Every combination offered by the selects is accepted, so this form never blocks Save.
         */
        @Override
        boolean isValid() {
            return true;
        }

        @Override
        protected void focus() {
            this.selectDayOfMonth.focus();
        }

        /**
         * Listeners are removed while the four defaults are set, so the label is not recomputed
         * once per select; a single update follows instead. Re-registering afterwards leaves
         * exactly one listener per select even when toDefault runs again. The defaults are day 1,
         * monday, 00:00.
         */
        @Override
        void toDefault() {
            this.unregisterListeners();
            this.selectDayOfMonth.select(1);
            this.selectDayOfWeek.select(ScheduleConfigurationWidget.WEEK_DAYS[0]);
            this.selectHour.select(0);
            this.selectMinute.select(0);
            this.updateInputsEnabledState();
            updateScheduleNameLabel();
            this.registerListeners();
            this.focus();
        }

        /**
         * Enables only the inputs that matter for the selected periodicity. Hourly uses minute
         * only, daily uses hour and minute, weekly adds day of week, and monthly adds day of
         * month. This must only be called while a Periodicity, not Cron, is selected.
         */
        void updateInputsEnabledState() {
            Periodicity value = (Periodicity) ScheduleConfigurationWidget.this.optionGroup.getValue();
            switch (value) {
                case DAILY:
                    this.selectDayOfWeek.setEnabled(false);
                    this.selectDayOfMonth.setEnabled(false);
                    this.selectHour.setEnabled(true);
                    this.selectMinute.setEnabled(true);
                    break;
                case MONTHLY:
                    this.selectDayOfWeek.setEnabled(false);
                    this.selectDayOfMonth.setEnabled(true);
                    this.selectHour.setEnabled(true);
                    this.selectMinute.setEnabled(true);
                    break;
                case HOURLY:
                    this.selectDayOfWeek.setEnabled(false);
                    this.selectDayOfMonth.setEnabled(false);
                    this.selectHour.setEnabled(false);
                    this.selectMinute.setEnabled(true);
                    break;
                case WEEKLY:
                    this.selectDayOfWeek.setEnabled(true);
                    this.selectDayOfMonth.setEnabled(false);
                    this.selectHour.setEnabled(true);
                    this.selectMinute.setEnabled(true);
                    break;
            }
        }
    }

    private class CronExpressionForm extends AbstractScheduleForm {

        private static final long serialVersionUID = -5558909056605246892L;

        private MTextField cronExpressionField;

        private MLabel scheduleNameLabel;

        /**
         * Unlike the periodicity form, its text-change listener is registered once here and never
         * removed.
         */
        CronExpressionForm() {
            super();
            build();
            registerListeners();
        }

        private void build() {
            MLabel descriptionLabel = new MLabel()
                    .withFullWidth()
                    .withContentMode(ContentMode.HTML)
                    .withStyleName("white-space-break")
                    .withContent("" +
                            "You can configure an explicit cron expression for this schedule. " +
                            "The expression should be in standard cron format. " +
                            "This schedule will run according to the provided cron expression."
                    );

            // The field is required and checked by CronExpressionValidator; a null value is shown
            // as empty text.
            this.cronExpressionField = new MTextField("Cron expresion")
                    .withFullWidth()
                    .withRequired(true)
                    .withRequiredError("Cron expression is required")
                    .withNullRepresentation("")
                    .withValidator(new CronExpressionValidator("Cron expression is invalid"));
            // Text changes are sent on every keystroke, so the description label follows the
            // typing and validation runs eagerly.
            this.cronExpressionField.setImmediate(true);
            this.cronExpressionField.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.EAGER);
            this.cronExpressionField.setEagerValidation(true);
            this.cronExpressionField.setNullSettingAllowed(true);

            this.scheduleNameLabel = new MLabel()
                    .withFullWidth()
                    .withStyleName("white-space-break");

            this.withFullWidth();

            this.add(new MCssLayout().withFullWidth().withStyleName("padding-top", "l").add(descriptionLabel));
            this.add(new MCssLayout().withFullWidth().withStyleName("padding-top", "l").add(this.cronExpressionField));
            this.add(new MCssLayout().withFullWidth().withStyleName("padding-top", "l").add(this.scheduleNameLabel));

            this.withMargin(false);
            this.withSpacing(false);
        }

        private void registerListeners() {
            this.cronExpressionField.addTextChangeListener((FieldEvents.TextChangeListener & Serializable) this::onChangeCronExpressionField);
        }

        /**
         * Uses the text carried by the event for the description.
         */
        private void onChangeCronExpressionField(FieldEvents.TextChangeEvent event) {
            this.updateScheduleNameLabel(event.getText());
        }

        /**
         * The label shows the readable form only when isValid passes and the service converts the
         * text. If validation fails or the service throws, the label is cleared. Because isValid
         * also reveals the validation message, typing an invalid expression shows the error at
         * once.
         */
        private void updateScheduleNameLabel(String cronExpression) {
            try {
                if (this.isValid()) {
                    this.scheduleNameLabel.setValue(ScheduleConfigurationWidget.this.scheduleService.cronExpressionAsPrettyString(cronExpression));
                    return;
                }
            } catch (ServiceException e) {
                log.error("Failed to convert cron expression to pretty string. Reason = '{}'", e.toString());
            }

            this.scheduleNameLabel.setValue("");
        }

        /**
         * Surrounding whitespace is trimmed before the expression goes into the DTO.
         * onUserConfirmation calls this only after isValid passes.
         */
        @Override
        CreateScheduleDto getSchedule() {
            return new CreateScheduleDto(this.cronExpressionField.getValue().trim());
        }

        /**
         * Besides reporting validity, turns on the field's validation message when the value is
         * invalid and the message is still hidden, so a failed Save shows why.
         */
        @Override
        boolean isValid() {
            boolean isValid = this.cronExpressionField.isValid();

            if (!isValid && !this.cronExpressionField.isValidationVisible()) {
                this.cronExpressionField.setValidationVisible(true);
            }

            return isValid;
        }


        @Override
        protected void focus() {
            this.cronExpressionField.focus();
        }

        /**
         * Clearing empties a required field, so its validation message is hidden again afterwards.
         * An empty field then reports no error until isValid reveals it on an invalid edit or a
         * failed Save.
         */
        @Override
        void toDefault() {
            this.cronExpressionField.clear();
            this.cronExpressionField.setValidationVisible(false);
            this.scheduleNameLabel.setValue("");
            this.focus();
        }
    }
}
