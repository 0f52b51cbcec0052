/*
 * Popup form used either to create a system account or to change an existing account's password.
 * getHeader and getBody create the fields, and init(type, account) must run after them to set the
 * mode, reset the password and show or hide fields. onSubmit validates according to the mode and
 * builds a new SystemAccount. It hands that account, inside a SystemAccountEvent, to the single
 * registered confirm listener. In EDIT mode only the password field is visible, but the hidden
 * username and role fields still carry the account's values into the event.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Layout;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EventObject;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.SystemAccountPasswordField;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SystemAccountPopup extends CustomPopup implements HasConfirmListener<SystemAccountPopup.SystemAccountEvent> {

    private static final String CREATE_HEADER = "<h2>Create new user</h2>";
    /**
     * The %s is filled with the edited account's username in init.
     */
    private static final String EDIT_HEADER = "<h2>Change '%s' password</h2>";

    public enum Type {
        CREATE, EDIT
    }

    /**
     * Stays CREATE until init sets it; onSubmit branches on it.
     */
    private Type type = Type.CREATE;

    private MLabel titleLabel;

    private MTextField usernameTextField;
    private MLabel authExplanationLabel;
    private ComboBox authMethodComboBox;
    private MLabel roleExplanationLabel;
    private ComboBox roleComboBox;

    private PasswordField passwordField;

    /**
     * Set only in EDIT mode; onSubmit copies its id onto the new account it builds.
     */
    private SystemAccount givenAccount;

    /**
     * Only one listener is held, and a later addConfirmListener replaces the earlier one. onSubmit
     * calls it without a null check, so one must be registered before submitting.
     */
    private ConfirmListener<SystemAccountEvent> confirmListener;

    private static final String USERNAME = "Username";
    private static final String ROLE = "Select access role";

    /**
     * The account always starts with the username field's value, a null password and the selected
     * role. In CREATE mode an invalid username or an invalid password (checked only for LOCAL)
     * returns without firing an event, and a non-LOCAL type leaves the password null. In EDIT mode
     * an invalid password returns without firing an event.
     */
    protected void onSubmit() {

        SystemAccount account = new SystemAccount(usernameTextField.getValue(), null, (Role)roleComboBox.getValue());

        if(Type.CREATE.equals(type)){
            AuthenticationType authType = (AuthenticationType) authMethodComboBox.getValue();
            account.setAuthType(authType);

            if (!usernameTextField.isValid()) {
                UiUtils.showRequiredIfFieldEmpty(usernameTextField,
                        "Username can consist of letters, numbers, any of the \"._-@\" characters, and has to have at least 2 characters");
                usernameTextField.focus();
                // init hides validation markers, so they are switched back on here to show the
                // user why the submit was refused.
                usernameTextField.setValidationVisible(true);
                return;
            }

            if(authType.equals(AuthenticationType.LOCAL)){
                // password field is validated only if authType is local
                if (!passwordField.isValid()) {
                    return;
                }

                // password parameter in event is set only for local authentication type
                account.setPassword(passwordField.getValue());
            }

        } else if (Type.EDIT.equals(type)){
            // we are creating new object here, we have to set ID to be able to change password
            account.setId(givenAccount.getId());

            if (!passwordField.isValid()) {
                return;
            }

            // password always set
            account.setPassword(passwordField.getValue());
        }

        confirmListener.onConfirm(new SystemAccountEvent(this, type, account));
    }

    @Override
    protected Layout getHeader() {
        // The CREATE heading is only a starting value; init replaces it for each mode.
        titleLabel = new MLabel(CREATE_HEADER).withContentMode(ContentMode.HTML);

        return new MVerticalLayout(titleLabel).withSizeUndefined().withMargin(false);
    }

    @Override
    protected Layout getBody() {

        usernameTextField = new MTextField(USERNAME).withRequired(true).withValidator(new UsernameValidator(
                "Username can consist of letters, numbers, any of the \"._-@\" characters, and has to have at least 2 characters"));
        // Besides the UsernameValidator, input is capped at 255 characters.
        usernameTextField.setMaxLength(255);

        passwordField = new SystemAccountPasswordField();
        passwordField.setWidthUndefined();

        authExplanationLabel = new MLabel(
                "<span>To see details about authentication<br>methods, please see <a target=\"_blank\" href=\"https://wiki.dravevan.net/display/UNPUB/System+login\">this wiki article</a>.</span>")
                .withContentMode(ContentMode.HTML).withStyleName( "text-center", "font-small").withWidthUndefined();

        authMethodComboBox = new ComboBox("Authentication method");
        authMethodComboBox.setRequired(true);
        authMethodComboBox.setTextInputAllowed(false);
        authMethodComboBox.setNullSelectionAllowed(false);
        authMethodComboBox.setNullSelectionItemId(false);
        authMethodComboBox.addItems(Arrays.asList(AuthenticationType.values()));
        // Choosing a non-LOCAL method resets the password field and makes it disabled and not
        // required, so no stale password remains. Choosing LOCAL enables it and makes it required
        // again, matching onSubmit, which reads the password only for LOCAL.
        authMethodComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {

            boolean creatingLocalAccount = event.getProperty().getValue().equals(AuthenticationType.LOCAL);
            // change locked state of password field if we are creating a non-local account
            if(creatingLocalAccount){
                passwordField.setEnabled(true);
                passwordField.setRequired(true);
            } else {
                passwordField.reset();
                passwordField.setEnabled(false);
                passwordField.setRequired(false);
            }
        });

        roleExplanationLabel = new MLabel("<span>To see details about each access role,<br>please see <a target=\"_blank\" href=\"https://wiki.dravevan.net/display/UNPUB/Account+security+roles\">this wiki article</a>.</span>")
                .withContentMode(ContentMode.HTML).withStyleName("text-center", "font-small").withWidthUndefined();

        roleComboBox = new ComboBox(ROLE);
        roleComboBox.setRequired(true);
        roleComboBox.setTextInputAllowed(false);
        roleComboBox.setNullSelectionAllowed(false);
        roleComboBox.setNullSelectionItemId(false);
        roleComboBox.addItems(Arrays.asList(Role.values()));

        return new MVerticalLayout()
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withSizeUndefined()
                .withMargin(new MarginInfo(false, true)).add(usernameTextField)
                .add(passwordField)
                .add(authMethodComboBox)
                .add(authExplanationLabel)
                .add(roleComboBox)
                .add(roleExplanationLabel);
    }

    /**
     * The password field is reset on every init, so no password from an earlier use carries over.
     * CREATE selects READ_ONLY and LOCAL as defaults, and selecting LOCAL fires the listener
     * above, which enables the password field. EDIT fills username, role and auth method from the
     * account, then hides everything except the password.
     */
    public void init(Type type, SystemAccount account) {
        this.type = type;

        passwordField.reset();

        if (Type.CREATE.equals(type)) {
            titleLabel.setValue(CREATE_HEADER);
            roleComboBox.select(Role.READ_ONLY);
            authMethodComboBox.select(AuthenticationType.LOCAL);

            usernameTextField.setVisible(true);
            authExplanationLabel.setVisible(true);
            authMethodComboBox.setVisible(true);
            roleExplanationLabel.setVisible(true);
            roleComboBox.setVisible(true);

            usernameTextField.focus();
            // Clearing leaves the username empty and, with the line below, hides the error markers
            // that the required flag and validator would otherwise show at once.
            usernameTextField.clear();

            // clear validation visibility in order not to have all required (and others) marked by red after
            // initialization
            usernameTextField.setValidationVisible(false);

        } else if (Type.EDIT.equals(type)) {
            givenAccount = account;

            titleLabel.setValue(String.format(EDIT_HEADER, account.getUsername()));
            roleComboBox.select(account.getRole());
            usernameTextField.setValue(account.getUsername());
            // Selecting the account's auth type also fires the listener, so the password field's
            // enabled and required state follows that type.
            authMethodComboBox.select(account.getAuthType());

            usernameTextField.setVisible(false);
            authExplanationLabel.setVisible(false);
            authMethodComboBox.setVisible(false);
            roleExplanationLabel.setVisible(false);
            roleComboBox.setVisible(false);

            passwordField.focus();
        }
    }

    @Override
    public void addConfirmListener(ConfirmListener<SystemAccountEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * SystemAccountEvent is a non-static inner class, so each event is created through a popup
     * instance. It carries the mode and the newly built account to the listener.
     */
    public class SystemAccountEvent extends EventObject {
        private Type type;
        private SystemAccount account;

        public SystemAccountEvent(Object source, Type type, SystemAccount account) {
            super(source);
            this.type = type;
            this.account = account;
        }

        public Type getType() {
            return type;
        }

        public SystemAccount getAccount() {
            return account;
        }
    }

}
