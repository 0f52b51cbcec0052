/*
 * Wizard step that collects the administrator username and password and stores them as a
 * SystemAccount in the shared WizardDataStorage. buildBody creates the three fields, their
 * validators and the MBeanFieldGroup that binds them to a SetupAccountDto. displayDataFromStorage
 * then loads a DTO built from any stored account into that binder, so buildBody must run first.
 * Confirming, by button or by Enter, validates the whole group, then either points the user at the
 * first bad field or saves the account with the administrator role and moves to the next step.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.event.ShortcutAction;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.RepeatPasswordValidator;
import net.dravevan.common.ui.validator.SystemAccountPasswordValidator;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.dto.SetupAccountDto;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = SetupAccountView.VIEW)
@VaadinSessionScope
@Profile("composite")
public class SetupAccountView extends AbstractWizardView {

    private static final Logger log = LoggerFactory.getLogger(SetupAccountView.class);
    private static final long serialVersionUID = 2827990524311720157L;

    public static final String VIEW = "wizard/account";

    /**
     * UiUtils shows these messages when a required field is left empty; the password text serves
     * both password fields.
     */
    private static final String USERNAME_REQUIRED_TEXT = "Username is required";
    private static final String PASSWORD_REQUIRED_TEXT = "Password is required";

    private MTextField usernameField;
    private MPasswordField passwordField;
    private MPasswordField repeatPasswordField;

    /**
     * Created in buildBody and reloaded with a new DTO in displayDataFromStorage. The confirmation
     * handler reads the bound bean back from it.
     */
    private MBeanFieldGroup<SetupAccountDto> binder;

    @Autowired
    public SetupAccountView(WizardDataStorage dataStorage) {
        super(dataStorage);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    protected void displayDataFromStorage() {

        SystemAccount account = dataStorage.getSystemAccount();

        SetupAccountDto setupAccountDto = new SetupAccountDto();

        // With no stored account the DTO stays empty. A stored account also fills the repeat field
        // with the same password, so the match check passes when the user comes back to this step.
        if (account != null) {
            setupAccountDto.setUsername(account.getUsername());
            setupAccountDto.setPassword(account.getPassword());
            setupAccountDto.setRepeatPassword(account.getPassword());
        }

        binder.setItemDataSource(setupAccountDto);
        binder.withEagerValidation();
        // Eager validation checks fields while the user types. Hiding the initial errors keeps a
        // fresh, empty form from showing required messages before anything has been entered.
        binder.hideInitialEmpyFieldValidationErrors();
    }

    @Override
    protected String getHeaderDescription() {
        return "<h1>Welcome to Dravevan !</h1>"
                + "<p>We see this is the first time you are using Dravevan, welcome! To help you configure Dravevan, please complete this Quick setup.</p>"
                + "<p>If you want to run this setup in the future any time, simply launch from 'Configuration > Quick setup'</p>";
    }

    @Override
    protected Component buildBody() {

        MLabel descriptionLabel = new MLabel(
                "<h1>Please configure your username and password.</h1>"
                + "<p>You will use this the next time you access Dravevan to log in.</p>")
                .withContentMode(ContentMode.HTML)
                    .withStyleName("text-center", "wizard-body-description")
                    .withWidthUndefined();

        usernameField = new MTextField("Username")
                .withRequired(true)
                    .withValidator(new UsernameValidator(
                    "Username can consist of letters, numbers, any of the \"._-@\" characters, and has to have at least 2 characters"));

        usernameField.setEagerValidation(true);
        // All three fields cap input at 255 characters.
        usernameField.setMaxLength(255);
        usernameField.focus();

        passwordField = new MPasswordField("Password")
                .withRequired(true)
                    .withValidator(new SystemAccountPasswordValidator());

        passwordField.setEagerValidation(true);
        passwordField.setMaxLength(255);

        repeatPasswordField = new MPasswordField("Repeat password")
                .withRequired(true);

        // The validator receives both fields, so it compares the repeat value with the password
        // field's current value.
        repeatPasswordField.withValidator(
                new RepeatPasswordValidator("Passwords don't match!", passwordField, repeatPasswordField));

        repeatPasswordField.setEagerValidation(true);
        repeatPasswordField.setMaxLength(255);

        // The property names must match SetupAccountDto's properties, because the binder resolves
        // them by name.
        binder = new MBeanFieldGroup<>(SetupAccountDto.class);
        binder.bind(usernameField, "username");
        binder.bind(passwordField, "password");
        binder.bind(repeatPasswordField, "repeatPassword");

        MButton continueButton = new FButton("Continue setup")
                .withListener((Button.ClickListener & Serializable) event -> onUserConfirmation());

        // Overriding handleAction turns Enter into a submit. Instead of focusing the username
        // field, as a plain FocusShortcut would, it runs the same confirmation as the button.
        addShortcutListener(new AbstractField.FocusShortcut(usernameField, ShortcutAction.KeyCode.ENTER) {

            private static final long serialVersionUID = -181864871772269815L;

            @Override
            public void handleAction(Object sender, Object target) {
                onUserConfirmation();
            }
        });

        return new MVerticalLayout()
                .withStyleName("wizard-body")
                .withSizeUndefined()
                .add(descriptionLabel, Alignment.MIDDLE_CENTER)
                .add(usernameField, Alignment.MIDDLE_CENTER)
                .add(passwordField, Alignment.MIDDLE_CENTER)
                .add(repeatPasswordField, Alignment.MIDDLE_CENTER)
                .add(new MLabel("<br>").withContentMode(ContentMode.HTML))
                .add(continueButton, Alignment.MIDDLE_CENTER);
    }

    @Override
    protected void onUserConfirmation() {
        // isValid on the group covers every bound field, including the repeat match. On failure,
        // required messages appear only for fields left empty, and focus goes to the first invalid
        // field in form order. When username and password are both valid the repeat field gets the
        // focus, so a mismatch puts the cursor there.
        if (!binder.isValid()) {
            UiUtils.showRequiredIfFieldEmpty(usernameField, USERNAME_REQUIRED_TEXT);
            UiUtils.showRequiredIfFieldEmpty(passwordField, PASSWORD_REQUIRED_TEXT);
            UiUtils.showRequiredIfFieldEmpty(repeatPasswordField, PASSWORD_REQUIRED_TEXT);

            if (!usernameField.isValid()) {
                usernameField.focus();
            } else if (!passwordField.isValid()) {
                passwordField.focus();
            } else {
                repeatPasswordField.focus();
            }
            return;
        }

        // The bound bean supplies the username and password. The new account always gets the
        // ADMINISTRATOR role and replaces any account already in storage before the wizard moves
        // on.
        SetupAccountDto setupAccountDto = binder.getItemDataSource().getBean();
        dataStorage.setSystemAccount(new SystemAccount(setupAccountDto.getUsername(), setupAccountDto.getPassword(), Role.ADMINISTRATOR));

        super.navigateNext();
    }
}
