/*
 * Popup form that collects a username plus either a password or an uploaded SSH key file, an
 * optional description and a high-security flag, and hands the result as a DeviceCredential to one
 * registered confirm listener. getBody creates and stores the fields that reset, onSubmit and
 * setSecureMode later use, so those need the body built first. A radio choice between the two
 * modes swaps which input section is visible, and onSubmit reads the same choice to decide which
 * secret goes into the credential. Results travel to the caller only through
 * DeviceCredentialsAdditionEvent.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.PopupView;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.EventObject;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.DeviceCredentialsPasswordField;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.common.ui.widget.UploadField;
import net.dravevan.schema.DeviceCredential;

import org.apache.commons.io.IOUtils;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * CustomPopup for user input of {@link DeviceCredential DeviceCredentials}
 */
public class AddDeviceCredentialPopup extends CustomPopup implements HasConfirmListener<AddDeviceCredentialPopup.DeviceCredentialsAdditionEvent> {

    /**
     * Item values of the option group; onSubmit and the change listener compare only against
     * PASSWORD_ITEM, so any other selected value is treated as SSH key mode.
     */
    private static final String PASSWORD_ITEM = "Password";
    private static final String SSH_KEY_ITEM = "SSH key";

    private static final String HEADER = "<h2>Create new credential</h2>";
    /**
     * Rendered as HTML, hence the br tag for the line break.
     */
    private static final String SSH_KEY_INFO = "OpenSSH key format required.<br>Key must not be password-protected.";

    private OptionGroup optionGroup;
    private MTextField usernameTextField;
    private PasswordField passwordTextField;
    private MCheckBox highSecurityModeCheckBox;
    /**
     * Checkbox default that reset restores; changed only through setSecureMode.
     */
    private boolean highSecureModeEnabled = false;
    private UploadField uploadField;
    private MTextField descriptionTextField;

    /**
     * Holds a single listener; onSubmit calls it without a null check, so one must be registered
     * before the user can submit.
     */
    private ConfirmListener<DeviceCredentialsAdditionEvent> confirmListener;

    @Override
    protected void reset() {
        // Restores the starting state: empty username with its required marker hidden, cleared
        // password and upload, Password mode selected (which, through the change listener, shows
        // the password section again), the checkbox back to the configured default, and an empty
        // description.
        usernameTextField.clear();
        UiUtils.hideRequiredIfNeeded((AbstractField) usernameTextField);
        usernameTextField.focus();
        passwordTextField.reset();
        uploadField.clear();
        optionGroup.select(PASSWORD_ITEM);
        highSecurityModeCheckBox.setValue(highSecureModeEnabled);
        descriptionTextField.clear();
    }

    protected void onSubmit() {
        // Username is checked first in both modes; an invalid value shows the required message and
        // stops here without building anything.
        if (!usernameTextField.isValid()) {
            UiUtils.showRequiredIfFieldEmpty((AbstractField) usernameTextField, "Username is required!");
            usernameTextField.focus();
            return;
        }

        // Any selection other than Password, including a null value, follows the SSH key path.
        if (!PASSWORD_ITEM.equals(optionGroup.getValue())) {
            // SSH key option selected - load the key from the uploaded file

            // * * file content loading process * *
            if (uploadField.isUploading()) {
                // cannot submit while upload is in progress
                UiUtils.showNotification("Uploading", "Please wait for uploading to finish",
                        Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            // check that a file has been uploaded
            String fileName = uploadField.getLastFileName();
            // No file uploaded yet: focus the upload field and stop without a message.
            if (fileName == null) {
                uploadField.focus();
                return;
            }

            InputStream inputStream = uploadField.getContentAsStream();
            String fileString;
            try {
                // Reads the whole in-memory upload as text using the platform default charset; the
                // key text is stored as read, with no format check here.
                fileString = IOUtils.toString(inputStream, Charset.defaultCharset());
            } catch (Exception e) {
                // A read failure reports an error and builds nothing; since the finally block
                // clears the upload, the user has to upload the file again before retrying.
                UiUtils.showNotification("Error", "Unable to load file", Notification.Type.ERROR_MESSAGE);
                return;
            } finally {
                // always clear - we don't need the content anymore at this point
                uploadField.clear();
            }

            // Only the SSH key is set, not a password; the description is set only when non-empty,
            // so an empty field leaves the credential's own default.
            DeviceCredential dc = new DeviceCredential();
            dc.setUsername(usernameTextField.getValue());
            dc.setSshKey(fileString);
            dc.setSecured(highSecurityModeCheckBox.getValue());
            if (!descriptionTextField.isEmpty()) {
                dc.setDescription(descriptionTextField.getValue());
            }
            confirmListener.onConfirm(new DeviceCredentialsAdditionEvent(this, dc));
        } else {
            // option is a password - validate password field before proceeding
            if (!passwordTextField.isValid()) {
                // An invalid password returns silently here; any message is left to the password
                // field itself.
                return;
            }

            DeviceCredential dc = new DeviceCredential();
            dc.setUsername(usernameTextField.getValue());
            // Same construction as the SSH branch but storing the password instead of a key.
            dc.setPassword(passwordTextField.getValue());
            dc.setSecured(highSecurityModeCheckBox.getValue());
            if (!descriptionTextField.isEmpty()) {
                dc.setDescription(descriptionTextField.getValue());
            }
            confirmListener.onConfirm(new DeviceCredentialsAdditionEvent(this, dc));
        }
    }

    @Override
    protected Layout getHeader() {
        return new MVerticalLayout(new MLabel(HEADER).withContentMode(ContentMode.HTML)).withSizeUndefined().withMargin(false);
    }

    @Override
    protected Layout getBody() {
        // Username is required and capped at 50 characters, with null-setting disabled on the
        // field.
        usernameTextField = new MTextField("Username").withFullWidth().withRequired(true);
        usernameTextField.setMaxLength(50);
        usernameTextField.setNullSettingAllowed(false);
        usernameTextField.focus();

        passwordTextField = new DeviceCredentialsPasswordField().withFullWidth();

        highSecurityModeCheckBox = new MCheckBox("High security mode");
        QuestionMarkButton hintButton = new QuestionMarkButton().withHintWindow("High security mode",
                "" +
                        "Normally, you can see the passwords (or the SSH keys) of credentials<br>" +
                        "present in Dravevan (\"Show password\" or \"Show all passwords\")." +
                        "<p>" +
                        "When you enable high security mode for a credential, it's password (or the SSH key)<br>" +
                        "will never be shown in cleartext anywhere in Dravevan.<br>"
        );

        MVerticalLayout passwordLayout = new MVerticalLayout().add(passwordTextField).withFullWidth().withMargin(false);

        MLabel sshKeyInfoLabel = new MLabel(
                SSH_KEY_INFO)
                .withContentMode(ContentMode.HTML);

        // Upload is kept in memory and capped at 10 * 1024 = 10240 bytes, which the size text
        // presents as 10 kB.
        uploadField = new UploadField(org.vaadin.easyuploads.UploadField.StorageMode.MEMORY);
        uploadField.setWidth(100f, Sizeable.Unit.PERCENTAGE);
        uploadField.setAttachmentMaxSize(10 * 1024);
        uploadField.setAttachmentMaxSizeText("Maximum file size is 10 kB");
        uploadField.addStyleName("horizontal");


        // Hidden at start because Password is the initial selection; the change listener below
        // toggles it.
        MVerticalLayout sshKeyLayout = new MVerticalLayout()
                .add(sshKeyInfoLabel)
                .add(new MHorizontalLayout().add(uploadField), Alignment.MIDDLE_LEFT)
                .withFullWidth()
                .withMargin(false)
                .withSpacing(true)
                .withVisible(false);

        optionGroup = new OptionGroup();
        optionGroup.setWidthUndefined();
        optionGroup.setStyleName("horizontal");
        optionGroup.addItems(PASSWORD_ITEM, SSH_KEY_ITEM);
        // Selected before the listener is attached, so the initial visibility comes from the
        // withVisible(false) above rather than from the listener.
        optionGroup.select(PASSWORD_ITEM);

        MHorizontalLayout hsmLayout = new MHorizontalLayout().withMargin(false).withSpacing(false).add(highSecurityModeCheckBox).add(hintButton);

        descriptionTextField = new MTextField().withFullWidth().withCaption("Description");
        // Description is limited to 255 characters.
        descriptionTextField.setMaxLength(255);

        MVerticalLayout mainLayout = new MVerticalLayout()
                .withFullWidth()
                .add(usernameTextField)
                .add(optionGroup, Alignment.MIDDLE_LEFT)
                .add(passwordLayout)
                .add(sshKeyLayout)
                .add(new OptionalSeparator())
                .add(descriptionTextField)
                .add(hsmLayout)
                .withMargin(false);

        // Swaps the password and SSH key sections on every mode change; both branches re-apply the
        // same left alignment to the remaining rows.
        optionGroup.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (PASSWORD_ITEM.equals(event.getProperty().getValue())) {
                passwordLayout.setVisible(true);
                sshKeyLayout.setVisible(false);
                mainLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(optionGroup, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
            } else {
                sshKeyLayout.setVisible(true);
                passwordLayout.setVisible(false);
                mainLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(optionGroup, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                mainLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
            }
        });

        // Closes the hint window whenever the popup becomes hidden, so it does not stay open on
        // its own.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                hintButton.closeWindow();
            }
        });

        // Body is fixed at 300 px wide with the form centered inside it.
        return new MVerticalLayout().withMargin(false).withWidth("300px").add(mainLayout, Alignment.MIDDLE_CENTER);
    }

    /**
     * Replaces any listener set earlier rather than adding a second one.
     */
    public void addConfirmListener(ConfirmListener<DeviceCredentialsAdditionEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Set the high-security-mode status (on/off)
     *
     * @param secureModeEnabled security mode state
     */
    public void setSecureMode(boolean secureModeEnabled) {
        // Stores the new default so later resets keep it, and updates the checkbox now; it must be
        // called after getBody has created the checkbox, which it dereferences.
        this.highSecureModeEnabled = secureModeEnabled;
        highSecurityModeCheckBox.setValue(secureModeEnabled);
    }

    /**
     * Event dispatched on {@link DeviceCredential} addition
     */
    public class DeviceCredentialsAdditionEvent extends EventObject {

        /**
         * Inner non-static class, so each event also keeps its enclosing popup; onSubmit passes
         * that popup as the source.
         */
        private final DeviceCredential deviceCredential;

        /**
         * Package-private constructor, so only code in this package creates these events.
         */
        DeviceCredentialsAdditionEvent(Object source, DeviceCredential deviceCredential) {
            super(source);
            this.deviceCredential = deviceCredential;
        }

        public DeviceCredential getDeviceCredential() {
            return deviceCredential;
        }
    }
}
