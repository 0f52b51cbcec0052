/*
 * Base form for editing and saving a scheduled network-management importer config of type T;
 * subclasses supply the server address fields and an optional container panel. build makes a fresh
 * binder and lays out address, schedule, credentials, then containers, followed by Clear, Save and
 * "Save and run sync now" buttons. setConfig must come after build, and edits stay on the bound
 * bean until a Save button hands it to the save callback. All server work goes through the
 * callbacks in OpsDeclaration, which must be set before any button or the schedule checkbox is
 * used.
 */
package net.dravevan.ui.widget.importer.nms;

import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;

import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.ScheduleComboBox;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public abstract class AbstractNmsImporterWidget<T extends AbstractScheduledNmsImporterConfig> extends AbstractWidget {

    /**
     * Callbacks for save, clear, import and schedule lookup.
     */
    private OpsDeclaration<T> opsDeclaration;

    private MBeanFieldGroup<T> binder;
    /**
     * The config as last passed to setConfig, not the bean being edited; Clear passes this one.
     */
    private T nmsConfig;
    /**
     * Bean class from which each new binder is built.
     */
    private Class<T> clazz;

    private MTextField usernameField;
    private PasswordField passwordField;
    private ScheduleComboBox schedulesComboBox;
    private MCheckBox shouldScheduleCheckBox;

    AbstractNmsImporterWidget(Role role, Class<T> clazz) {
        super(role);
        this.clazz = clazz;
        withMargin(false);
        withFullWidth();
    }

    @Override
    public void build() {
        removeAllComponents();

        // binder is recreated on every build
        binder = new MBeanFieldGroup<>(clazz);
        // Only fields bound through the binder take part in validation, so the schedule checkbox
        // and combo box never make the form invalid.
        binder.setValidateOnlyBoundFields(true);

        MFormLayout formLayout = new MFormLayout()
                .withMargin(false)
                .withWidthUndefined()
                .withStyleName("margin-bottom", "m");

        buildNmsAddressLayout(binder, formLayout);
        buildScheduleLayout(binder, formLayout);
        buildCredentialsLayout(binder, formLayout);
        // Called without the form layout; a present result goes into its own column beside the
        // form.
        Optional<Component> optionalContainerLayout = buildNmsContainersLayout(binder);

        MCssLayout nmsLayout = new MCssLayout()
                .withFullWidth()
                .withResponsive(true)
                .withStyleName("nms-layout");

        nmsLayout.add(
                new MCssLayout()
                        .withStyleName("nms-form", "padding-right", "m")
                        .add(formLayout)
        );

        optionalContainerLayout.ifPresent(
                component -> nmsLayout.add(
                        new MCssLayout()
                                .withStyleName("nms-names-container", "padding-right", "m")
                                .add(component)));

        add(nmsLayout);
        add(getFooterLayout());

        // Set after all fields are bound, so each bound field validates as the user edits.
        binder.withEagerValidation();
        if (getRole() == Role.READ_ONLY) {
            binder.setReadOnly(true);
        }
    }

    public void setConfig(T config) {

        nmsConfig = config;

        // the binder edits a copy, the original config is kept in nmsConfig
        binder.setItemDataSource((T) config.copy());
        // Clears required-field markers left over from the previous config.
        hideRequiredErrors();

        // Unlocks first so the binder and checkbox can take new values; read-only roles are locked
        // again below.
        binder.setReadOnly(false);
        shouldScheduleCheckBox.setReadOnly(false);
        Schedule configSchedule = config.getSchedule();

        // Forcing false first makes the next line fire a change whenever the new config has a
        // schedule, even if the box was already checked, so the listener reloads the combo box
        // with this config's schedule. If the box was checked and the new config has no schedule,
        // this line fires the unchecked branch and clears the selection.
        shouldScheduleCheckBox.setValue(false);
        schedulesComboBox.setVisible(configSchedule != null);
        shouldScheduleCheckBox.setValue(configSchedule != null);

        if (getRole() == Role.READ_ONLY) {
            binder.setReadOnly(true);
            shouldScheduleCheckBox.setReadOnly(true);
        }

        // Runs last, after the binder holds the copy and the read-only state is settled.
        afterConfigSet(config);
    }

    protected void afterConfigSet(T config) {
        // hook for subclasses, does nothing by default
    }

    /**
     * Subclasses can override this to add checks beyond the binder's own validation.
     */
    protected boolean isValid(MBeanFieldGroup<T> binder) {
        return binder.isValid();
    }

    /**
     * Writes the schedule choice onto the bean; both Save buttons call it after validation and
     * before saving.
     */
    protected void finalizeConfig(T nmsConfig) {

        Tuple<Schedule, Boolean> selected = schedulesComboBox.getSelected();
        // No selection means unscheduled, so both the schedule and default-tracking are cleared.
        if (selected == null) {
            nmsConfig.setTrackDefaultSchedule(null);
            nmsConfig.setSchedule(null);
        } else {
            // X is the chosen schedule and Y the default-tracking flag, as the combo box returns
            // them.
            nmsConfig.setSchedule(selected.getX());
            nmsConfig.setTrackDefaultSchedule(selected.getY());
        }
    }

    protected abstract void buildNmsAddressLayout(MBeanFieldGroup<T> binder, MFormLayout formLayout);


    protected void buildScheduleLayout(MBeanFieldGroup<T> binder, MFormLayout formLayout) {
        shouldScheduleCheckBox = new MCheckBox("Scheduled import");

        formLayout.with(shouldScheduleCheckBox);
        schedulesComboBox = new ScheduleComboBox("Select schedule");
        formLayout.with(schedulesComboBox);

        // Checked: shows the combo box, forbids an empty choice, and loads schedules from the
        // callback, preselecting the bound bean's schedule with the default-tracking flag taken
        // from the stored config. Unchecked: allows null, clears the value and hides the box, so
        // finalizeConfig then sees no selection.
        shouldScheduleCheckBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {

            if ((Boolean) event.getProperty().getValue()) {
                schedulesComboBox.setVisible(true);
                schedulesComboBox.setNullSelectionAllowed(false);
                T config = binder.getItemDataSource().getBean();
                schedulesComboBox.setSchedules(opsDeclaration.getSchedulesOp.getSchedules(), config.getSchedule(), nmsConfig.getTrackDefaultSchedule());
            } else {
                schedulesComboBox.setNullSelectionAllowed(true);
                schedulesComboBox.setValue(null);
                schedulesComboBox.setVisible(false);
            }
        });

        // Also locked again in setConfig, which unlocks it first.
        if (getRole() == Role.READ_ONLY) {
            shouldScheduleCheckBox.setReadOnly(true);
        }

    }

    protected void buildCredentialsLayout(MBeanFieldGroup<T> binder, MFormLayout formLayout) {
        usernameField = new MTextField("Username")
                .withRequired(true)
                .withNullRepresentation("")
                // clears the required error while typing
                .withTextChangeListener(UiUtils.getClearRequiredListener());
        usernameField.setMaxLength(255);
        formLayout.with(usernameField);
        // Binds to the bean property named "username" on T.
        binder.bind(usernameField, "username");

        // The caption comes from an overridable method so subclasses can rename the field.
        passwordField = new PasswordField(getPasswordFieldCaption()).withRequired(true);
        passwordField.addTextChangeListener(UiUtils.getClearRequiredListener());
        formLayout.with(passwordField);
        binder.bind(passwordField, "password");
    }

    protected String getPasswordFieldCaption() {
        return "Password";
    }

    /**
     * An empty result leaves the form alone in the layout.
     */
    protected abstract Optional<Component> buildNmsContainersLayout(MBeanFieldGroup<T> binder);

    /**
     * Buttons are disabled for read-only roles. Save hands the validated bean to saveOp. "Save and
     * run sync now" also starts importOp, but only when saveOp returns true, so a failed save
     * never triggers a sync.
     */
    protected Component getFooterLayout() {
        return new MHorizontalLayout()
                .withStyleName("margin-top", "m")
                .add(new FButton("Clear")
                        .withEnabled(getRole() != Role.READ_ONLY)
                        .withListener((Button.ClickListener & Serializable) event -> opsDeclaration.clearOp.clear(nmsConfig)))
                .add(new FButton("Save")
                        .withEnabled(getRole() != Role.READ_ONLY)
                        .withListener((Button.ClickListener & Serializable) event -> {
                            if (isValid(binder)) {
                                T nmsConfig = binder.getItemDataSource().getBean();
                                finalizeConfig(nmsConfig);
                                opsDeclaration.saveOp.save(nmsConfig);
                            } else {
                                showRequiredErrors();
                            }
                        }))
                .add(new FButton("Save and run sync now")
                        .withEnabled(getRole() != Role.READ_ONLY)
                        .withListener((Button.ClickListener & Serializable) event -> {
                            if (isValid(binder)) {
                                T nmsConfig = binder.getItemDataSource().getBean();
                                finalizeConfig(nmsConfig);
                                if (opsDeclaration.saveOp.save(nmsConfig)) {
                                    opsDeclaration.importOp.importNow(nmsConfig);
                                }
                            } else {
                                showRequiredErrors();
                            }
                        }));
    }

    /**
     * Marks each credential field left empty; subclasses extend this for their own fields.
     */
    protected void showRequiredErrors() {
        UiUtils.showRequiredIfFieldEmpty(usernameField, "Username is required");
        UiUtils.showRequiredIfFieldEmpty(passwordField, "Password is required");
    }

    protected void hideRequiredErrors() {
        UiUtils.hideRequiredIfNeeded(usernameField);
        UiUtils.hideRequiredIfNeeded(passwordField);
    }

    protected OpsDeclaration<T> getOpsDeclaration() {
        return opsDeclaration;
    }

    public void setOpsDeclaration(OpsDeclaration<T> opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    /**
     * Supplies the schedules listed when the user turns on scheduled import.
     */
    @FunctionalInterface
    public interface GetScheduleOp {
        Set<Schedule> getSchedules();

    }

    @FunctionalInterface
    public interface ClearOp<T> {
        void clear(T nmsConfig);

    }

    @FunctionalInterface
    public interface SaveOp<T> {
        /**
         * Returns true when saved; the combined button imports only on true.
         */
        boolean save(T nmsConfig);
    }

    @FunctionalInterface
    public interface ImportOp<T> {
        void importNow(T nmsConfig);
    }

    /**
     * Holds the four callbacks; the widget reads the private fields directly, which Java allows
     * from the enclosing class.
     */
    public static class OpsDeclaration<T> {

        private final SaveOp<T> saveOp;

        private final ClearOp<T> clearOp;

        private final ImportOp<T> importOp;

        private final GetScheduleOp getSchedulesOp;

        public SaveOp<T> getSaveOp() {
            return saveOp;
        }

        public ClearOp<T> getClearOp() {
            return clearOp;
        }

        public ImportOp<T> getImportOp() {
            return importOp;
        }

        public GetScheduleOp getGetSchedulesOp() {
            return getSchedulesOp;
        }

        public OpsDeclaration(SaveOp<T> saveOp, ClearOp<T> clearOp, ImportOp<T> importOp, GetScheduleOp getSchedulesOp) {
            this.saveOp = saveOp;
            this.clearOp = clearOp;
            this.importOp = importOp;
            this.getSchedulesOp = getSchedulesOp;
        }

    }

}
