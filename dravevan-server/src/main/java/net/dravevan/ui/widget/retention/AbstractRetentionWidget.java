package net.dravevan.ui.widget.retention;

import com.vaadin.data.Property;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Consumer;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.schema.Retention;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Role;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;

/**
 * UI widget used to configure the backup and history job retention functionality the system (from
 * the UI).<br>
 * 
 */
abstract class AbstractRetentionWidget<T extends Retention> extends AbstractWidget {

    private static final long serialVersionUID = -6957397501199899742L;

    private final ComponentStateProcessor stateProcessor;

    private final Class<T> clazz;

    /**
     * {@link MCheckBox} field used to enable or disable whether the retention functionality is
     * enabled for the configured entity type
     */
    private MCheckBox enableCheckBox;

    /**
     * {@link IntegerField} field used to configure the value used for that retention, either in days
     * or in occurrence count, depending on the retention policy.
     */
    private IntegerField retentionValueField;

    /**
     * Button used to remove old entities manually, using the configured policy for the selected
     * entity type
     */
    private MButton runOpNowButton;

    /**
     * {@link MLabel} used to hold a description describing the effect of the selected retention
     * policy
     */
    private MLabel descriptionLabel;

    /**
     * {@link MLabel} holding the caption to be after the user input
     */
    private MLabel postInputDaysLabel;

    /**
     * {@link MLabel} holding the caption to be before the user input
     */
    private MLabel preInputDaysLabel;

    /**
     * Consumer called once the user is done with the update configuration window. The consumer will
     * be provided with a new instance of {@link Retention} based on the user done changes.
     *
     */
    @NonNull
    private Consumer<T> saveConsumer;

    /**
     * Notifier used to notify the handling module of the 'remove old entities now' button.
     *
     */
    @NonNull
    private RunOpClickNotifier runOpNowNotifier;

    private MBeanFieldGroup<T> binder;

    /**
     * Instance of the {@link Retention} used to populate the viewed contents.<br>
     * This should always be accessed using a deep copy as it is used to verify whether it changed.
     */
    private T originRetention;

    /**
     * Only stores state. Call setSaveConsumer and setRunOpNowNotifier, then build(), then
     * setRetention, in that order.
     */
    AbstractRetentionWidget(@NotNull final Role role, @NotNull Class<T> clazz) {
        super(role);
        this.stateProcessor = new ComponentStateProcessor();

        withMargin(false);
        this.clazz = clazz;
    }

    /**
     * One entry hides the policy combo box; more than one shows it with these entries as items.
     */
    abstract RetentionPolicy[] getSupportedPolicies();

    /**
     * Saves the retention policy for this widget to be displayed
     * 
     */
    public void setRetention(@NonNull T retention) {
        // Keep a private copy as the reference for change detection, and bind a second copy to the
        // form. Edits then touch only the bound bean, and Discard can restore from this one.
        originRetention = (T) retention.copy();
        // Unlock before swapping the item so a read-only state from an earlier call does not carry
        // over. It is locked again at the end for the READ_ONLY role.
        binder.setReadOnly(false);
        binder.setItemDataSource((T) originRetention.copy());
        // Recompute the enabled state of the buttons and fields against the newly bound bean.
        stateProcessor.apply();
        // With a single policy no combo box exists whose listener would set the captions, so they
        // are set here. This needs build() to have run first, because the binder and labels are
        // created there.
        if (getSupportedPolicies().length == 1) {
            handlePolicyChange();
        }
        if (this.getRole() == Role.READ_ONLY) {
            binder.setReadOnly(true);
        }
    }

    @Override
    public void build() {
        removeAllComponents();

        // Fails fast with IllegalStateException before any component is created if either callback
        // is unset.
        validate();

        /*
         * remove old backups now functionality
         */
        MButton saveButton;
        MButton discardButton;

        runOpNowButton = new FButton().withListener((Button.ClickListener & Serializable) event -> runOpNowNotifier.buttonClicked());

        saveButton = new FButton("Save");
        saveButton.setEnabled(false);
        saveButton.addClickListener((Button.ClickListener & Serializable) event -> {
            // Invalid input is never passed on. The consumer receives the bound bean, which is the
            // copy made in setRetention.
            if (binder.isValid()) {
                T retention = binder.getItemDataSource().getBean();
                saveConsumer.accept(retention);
            }
        });

        discardButton = new FButton("Discard");
        discardButton.setEnabled(false);
        // setRetention copies originRetention again, so discarding repeatedly never alters the
        // reference copy.
        discardButton.withListener((Button.ClickListener & Serializable) event -> setRetention(originRetention));

        this.retentionValueField = new FIntegerField().withWidth(80f, Sizeable.Unit.PIXELS);
        // Inclusive range: 1 and 9999 pass, 0 and 10000 fail.
        this.retentionValueField.addValidator(new IntegerRangeValidator("Please write value between 1 ~ 9 999", 1, 9999));
        this.retentionValueField
                .addValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationChanged());
        // Validates while typing, so the state checks below see the current validity.
        this.retentionValueField.setEagerValidation(true);

        this.enableCheckBox = new MCheckBox().withValueChangeListener((Property.ValueChangeListener & Serializable) event -> onConfigurationChanged());
        descriptionLabel = new MLabel().withContentMode(ContentMode.HTML);

        preInputDaysLabel = new MLabel();
        postInputDaysLabel = new MLabel();
        binder = new MBeanFieldGroup<>(clazz);
        binder.bind(enableCheckBox, "enabled");
        binder.bind(retentionValueField, "retentionValue");
        binder.withEagerValidation();

        // Save is enabled only for a changed, valid form and never for the READ_ONLY role.
        stateProcessor.add(saveButton, new ComponentStateProcessor.ConditionExecutor(() -> isRetentionChanged() && binder.isValid() && this.getRole() != Role.READ_ONLY, saveButton::setEnabled));

        stateProcessor.add(discardButton,new ComponentStateProcessor.ConditionExecutor(() -> isRetentionChanged() && this.getRole() != Role.READ_ONLY, discardButton::setEnabled));

        // The value is editable only while retention is enabled on the bound bean.
        stateProcessor.add(retentionValueField, new ComponentStateProcessor.ConditionExecutor(
                () -> binder.getItemDataSource().getBean().isEnabled(), retentionValueField::setEnabled));

        // Running now is offered only for the saved configuration. Any unsaved edit disables it.
        stateProcessor.add(runOpNowButton, new ComponentStateProcessor.ConditionExecutor(() -> binder.getItemDataSource().getBean().isEnabled()
                && binder.isValid() && // verify remove old button when entity creation form is invalid
                !isRetentionChanged() && // verify remove old button when retention config was done
                this.getRole() != Role.READ_ONLY, runOpNowButton::setEnabled));

        /*
         * UI build
         */
        this.withWidthUndefined();
        this.add(enableCheckBox);
        // The policy selector appears only when there is a choice to make.
        if (getSupportedPolicies().length > 1) {
            ComboBox policyBox = new ComboBox();
            policyBox.setWidth("350px");
            // Without a null choice the policy always has a value, which handlePolicyChange needs
            // for its switch-based captions.
            policyBox.setNullSelectionAllowed(false);
            for (RetentionPolicy supportedPolicy : this.getSupportedPolicies()) {
                policyBox.addItem(supportedPolicy);
                policyBox.setItemCaption(supportedPolicy, getPolicyBoxCaption(supportedPolicy));
            }
            // State is refreshed first, then the captions for the new policy.
            policyBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                onConfigurationChanged();
                handlePolicyChange();
            });
            this.add(policyBox);
            binder.bind(policyBox, "policy");

            stateProcessor.add(policyBox, new ComponentStateProcessor.ConditionExecutor(
                    () -> binder.getItemDataSource().getBean().isEnabled(), policyBox::setEnabled));
        }
        this.add(descriptionLabel);
        this.add(new MHorizontalLayout().withSpacing(true).add(preInputDaysLabel).add(retentionValueField).add(postInputDaysLabel));
        this.add(new MHorizontalLayout().add(saveButton).add(discardButton).add(runOpNowButton));
    }

    private boolean isRetentionChanged() {
        T retentionCopy = binder.getItemDataSource().getBean();
        // Compares the three edited fields of the form bean against the reference copy taken in
        // setRetention.
        return originRetention.isEnabled() != retentionCopy.isEnabled() || originRetention.getPolicy() != retentionCopy.getPolicy() || originRetention.getRetentionValue() != retentionCopy.getRetentionValue();
    }

    private void onConfigurationChanged() {
        stateProcessor.apply();
    }

    private void handlePolicyChange() {
        final T retention = binder.getItemDataSource().getBean();

        // The policy must be non-null; the subclasses' caption methods either switch on it or
        // ignore it.
        runOpNowButton.setCaption(getRunOpNowButtonCaption(retention.getPolicy()));
        enableCheckBox.setCaption(getCheckBoxCaption(retention.getPolicy()));
        descriptionLabel.setValue(getDescriptionString(retention.getPolicy()));
        preInputDaysLabel.setValue(getInputCaption(retention.getPolicy()));
        postInputDaysLabel.setValue(getPostInputCaption(retention.getPolicy()));
    }

    private void validate() {
        if (Objects.isNull(saveConsumer) || Objects.isNull(runOpNowNotifier)) {
            throw new IllegalStateException(
                    "Both save and runOp consumers must be configured before invoking build method!");
        }
    }

    abstract String getRunOpNowButtonCaption(RetentionPolicy policy);

    abstract String getInputCaption(RetentionPolicy policy);

    abstract String getPostInputCaption(RetentionPolicy policy);

    abstract String getDescriptionString(RetentionPolicy policy);

    abstract String getCheckBoxCaption(RetentionPolicy policy);

    abstract String getPolicyBoxCaption(RetentionPolicy policy);

    public void setSaveConsumer(@NonNull Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
    }

    public void setRunOpNowNotifier(@NonNull final RunOpClickNotifier runOpNowNotifier) {
        this.runOpNowNotifier = runOpNowNotifier;
    }

    /**
     * Should be implemented to allow external consumers react on the click of the 'remove old
     * entities now' button.
     * 
     */
    public interface RunOpClickNotifier {

        /**
         * Once the button is clicked, external listeners will be notified through this method.
         * Listener can the decide on further actions.
         *
         */
        void buttonClicked();
    }

}
