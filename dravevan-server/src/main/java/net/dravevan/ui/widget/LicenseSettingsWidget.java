/*
 * Renders a license key form whose behaviour depends on the role passed to the constructor, once
 * build is called. Administrators get an editable, validated text field and a confirm button.
 * Operators get the same form read-only with the button disabled, and read-only users get only a
 * no-permission component. The field is bound through a bean field group to a small holder bean
 * seeded with the constructor's key. Clicking the button or pressing Enter validates the binding
 * and, if valid, hands the trimmed key to the single registered confirm listener inside a
 * ConfirmEvent.
 */
package net.dravevan.ui.widget;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import java.util.EventObject;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.LicenseKeyValidator;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.Role;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;

/**
 * Small widget for license key settings. Only {@link Role#ADMINISTRATOR} can change the value,
 * {@link Role#OPERATOR} sees a read-only form and {@link Role#READ_ONLY} sees no form at all.
 */
// @formatter:off
public class LicenseSettingsWidget extends AbstractWidget
        implements HasConfirmListener<LicenseSettingsWidget.ConfirmEvent>, Button.ClickListener {
    // @formatter:on

    private String confirmBtnCaption = "Confirm";

    private Alignment confirmBtnAlignment = Alignment.MIDDLE_LEFT;

    private MButton confirmBtn;

    private MBeanFieldGroup<LicenseKeyDto> binder;

    private MTextField licenseKeyArea;

    /**
     * Initial key from the constructor; each build seeds a fresh holder bean from this value, not
     * from anything later written through setLicenseKey.
     */
    private String licenseKey;

    /**
     * Only one listener is held, and a second call to addConfirmListener replaces the first. It
     * must be registered before an administrator confirms, since onUserConfirmation calls it
     * directly.
     */
    private ConfirmListener<ConfirmEvent> confirmListener;

    public class LicenseKeyDto {
        private String licenseKey;

        public String getLicenseKey() {
            return licenseKey;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public LicenseKeyDto(String licenseKey) {
            this.licenseKey = licenseKey;
        }
    }

    // @formatter:off
    public LicenseSettingsWidget(Role role, String licenseKey) {
        // @formatter:on
        super(role);
        this.withMargin(false);
        this.licenseKey = licenseKey;
    }

    @Override
    public void build() {
        // Clears earlier components so build can run again without duplicating the form; the
        // caption and alignment setters only take effect on such a later build, because
        // buildLicenseKeyForm reads them.
        this.removeAllComponents();
        switch (getRole()) {
            case ADMINISTRATOR:
                buildLicenseKeyForm();
                bindLicenseKeyFormListeners();
                break;
            case OPERATOR:
                buildLicenseKeyForm();
                disableLicenseKeyForm();
                break;
            case READ_ONLY:
                add(noPermission());
                break;
            default:
                // Any role other than the three handled cases is rejected here.
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    private void buildLicenseKeyForm() {
        licenseKeyArea =
                new MTextField("License key")
                        .withFullWidth()
                        .withRequired(true)
                        .withValidator(
                                new LicenseKeyValidator("License key invalid format!"));
        // Caps input at 255 characters in the field itself.
        licenseKeyArea.setMaxLength(255);
        confirmBtn = new FButton(this.confirmBtnCaption);

        this.withFullHeight();

        this.withFullHeight();
        add(licenseKeyArea);
        add(confirmBtn, this.confirmBtnAlignment);

        this.withStyleName("license-settings-container");

        // Binding ties the field to the holder bean's licenseKey property, so isValid covers both
        // the required rule and LicenseKeyValidator.
        binder = new MBeanFieldGroup<>(LicenseKeyDto.class);
        binder.setItemDataSource(new LicenseKeyDto(licenseKey));
        binder.bind(licenseKeyArea, "licenseKey");
        binder.withEagerValidation();
    }

    /**
     * Used only for operators: the value stays visible but can be neither edited nor confirmed.
     */
    private void disableLicenseKeyForm() {
        licenseKeyArea.setReadOnly(true);
        confirmBtn.setEnabled(false);
    }

    private void bindLicenseKeyFormListeners() {
        confirmBtn.withListener(this);

        // add KeyCode.ENTER shortcut for focused form
        confirmBtn.addShortcutListener(
                new AbstractField.FocusShortcut(confirmBtn, KeyCode.ENTER) {
                    // Enter runs the same confirmation path as a button click, because
                    // handleAction is overridden to call onUserConfirmation.
                    @Override
                    public void handleAction(Object sender, Object target) {
                        onUserConfirmation();
                    }
                });
    }

    public void focus() {
        // Requires build to have run for an administrator or operator; for READ_ONLY the field is
        // never created.
        licenseKeyArea.focus();
    }

    /**
     * Sets the caption of confirmation button.
     * 
     * @param caption New caption
     */
    public void setConfirmButtonCaption(String caption) {
        this.confirmBtnCaption = caption;
    }

    /**
     * Sets the alignment of confirmation button.
     * 
     * @param alignment New alignment
     */
    public void setConfirmButtonAlignment(Alignment alignment) {
        this.confirmBtnAlignment = alignment;
    }

    /**
     * Adds ConfirmListener that is called when user confirms new value.
     * 
     * @param confirmListener Listener to be added
     */
    public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Sets license key in field.
     * 
     * @param licenseKey License key to show
     */
    public void setLicenseKey(String licenseKey) {
        // Writes through the bound field into the current holder bean; like focus, it needs the
        // form to exist, and a later build reverts to the constructor's key.
        licenseKeyArea.setValue(licenseKey);
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        onUserConfirmation();
    }

    private void onUserConfirmation() {
        // An invalid or empty key shows the required message on the field, returns focus to it,
        // and sends no event.
        if (!binder.isValid()) {
            UiUtils.showRequiredIfFieldEmpty(licenseKeyArea, "License key is required!");
            licenseKeyArea.focus();
            return;
        }
        // The listener gets the bean value with surrounding whitespace removed, so " ABC-123 "
        // arrives as "ABC-123".
        confirmListener.onConfirm(
                new ConfirmEvent(
                        this,
                        binder.getItemDataSource()
                                .getBean()
                                .getLicenseKey()
                                .trim()));
    }

    /**
     * Event for a confirmation from user.
     */
    public class ConfirmEvent extends EventObject {

        private final String licenseKey;

        /**
         * Not public, so code outside this package cannot create these events; the widget passes
         * itself as the source.
         */
        ConfirmEvent(Object source, String licenseKey) {
            super(source);
            this.licenseKey = licenseKey;
        }

        public String getLicenseKey() {
            return licenseKey;
        }

    }

}
