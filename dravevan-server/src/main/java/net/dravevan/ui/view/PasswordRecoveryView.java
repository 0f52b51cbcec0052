/*
 * Resets the password of a local account, gated by a random token that is written only to the
 * server log. Each time the view is entered, it rebuilds its layout and makes a new 32-character
 * token. One panel, container, swaps its content between three steps: token entry, account and
 * password form, and a retry screen. The inner step classes read the outer fields code and
 * container, so enter must run before any confirm click. The password form binds to
 * PasswordRecoveryBean and passes the chosen username and password to the management service.
 */
package net.dravevan.ui.view;

import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.security.SecureRandom;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.PasswordValidator;
import net.dravevan.common.ui.validator.RepeatPasswordValidator;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.AbstractView;
import net.dravevan.unsorted.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * View that allows for emergency change of a password for any existing local account
 */
@SpringView(name = PasswordRecoveryView.VIEW)
public class PasswordRecoveryView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(PasswordRecoveryView.class);
    public static final String VIEW = "password_recovery";

    /**
     * Must match the {32} in the token regex of RecoveryEntryStep; if only one is changed, every
     * generated token fails format validation.
     */
    private static final int RECOVERY_CODE_LENGTH = 32;
    /**
     * One static generator is shared by all view instances; each call to generateRecoveryCode
     * draws from it.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final VaadinUserManagementService managementService;
    private MPanel container;
    /**
     * Null until enter runs, and replaced on every entry, so a token read from an earlier visit no
     * longer matches.
     */
    private String code;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // The layout is built before the token is generated, which is fine because the confirm
        // listener reads code only when clicked.
        buildUi();

        // generate the recovery code and output into log
        code = generateRecoveryCode();
        // The warn level gets the token into the log file that the on-screen instructions point
        // the user to.
        log.warn("Recovery code: " + code);
    }

    private void buildUi() {
        // Clears the previous layout so that entering the view again does not stack a second
        // panel.
        removeAllComponents();

        // Every step is shown by replacing this panel's content, and the view always starts at the
        // token entry step.
        container = new MPanel()
                .withWidthUndefined()
                .withContent(new RecoveryEntryStep())
                .withStyleName("borderless");

        add(container, Alignment.MIDDLE_CENTER);
        setSizeFull();
    }

    private String generateRecoveryCode() {
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                + "0123456789"
                + "abcdefghijklmnopqrstuvxyz";

        // create StringBuilder with the capacity of the recovery code length
        StringBuilder sb = new StringBuilder(RECOVERY_CODE_LENGTH);

        // Builds the token one character at a time; each of the 32 characters is picked
        // independently from the alphabet string.
        for (int i = 0; i < RECOVERY_CODE_LENGTH; i++) {

            // generate a random number between
            // 0 to AlphaNumericString variable length
            int index = RANDOM.nextInt(AlphaNumericString.length());

            // add Character one by one in end of sb
            sb.append(AlphaNumericString
                    .charAt(index));
        }

        return sb.toString();
    }

    public PasswordRecoveryView(VaadinUserManagementService managementService) {
        this.managementService = managementService;
    }

    /**
     * The field group binds form fields by the property names username, password and
     * repeatedPassword, so renaming these getters and setters breaks the binding.
     */
    public static class PasswordRecoveryBean {

        private String username;
        private String password;
        private String repeatedPassword;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getRepeatedPassword() {
            return repeatedPassword;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRepeatedPassword(String repeatedPassword) {
            this.repeatedPassword = repeatedPassword;
        }
    }

    /**
     * Retry screen; its button returns to token entry but does not regenerate the token, so the
     * logged token is still valid.
     */
    private class TryAgain extends MVerticalLayout {

        TryAgain(String titleString, String descString) {
            this.withWidthUndefined();

            // The title is wrapped in an h2 and rendered as HTML, while the description is shown
            // as plain text.
            MLabel title = new MLabel().withValue("<h2>" + titleString + "</h2>").withContentMode(ContentMode.HTML);
            MLabel description = new MLabel(descString);

            MButton tryAgainBtn = new MButton("Try Again").withListener((Button.ClickListener & Serializable) event ->
                    container.setContent(new RecoveryEntryStep()));

            this.add(title, description, tryAgainBtn);
        }
    }

    private class RecoveryStep extends MVerticalLayout {

        private MBeanFieldGroup<PasswordRecoveryBean> binder;

        RecoveryStep() {
            this.withWidthUndefined();

            MLabel title = new MLabel().withValue("<h2>" + "Password reset" + "</h2>").withContentMode(ContentMode.HTML);
            MLabel description = new MLabel().withValue("<span>" + "Please select which account to reset the password for," +
                    "<br>and provide the new login password for the selected account." + "</span>")
                    .withContentMode(ContentMode.HTML);

            MPasswordField newPassword = new MPasswordField("New password:")
                    .withRequired(true)
                    .withRequiredError("Password is required")
                    .withValidator(new PasswordValidator())
                    .withNullRepresentation("");
            // Limits input to 255 characters in the field itself, before any validator runs.
            newPassword.setMaxLength(255);

            MPasswordField repeatedPassword = new MPasswordField("Repeat password:")
                    .withRequired(true)
                    .withRequiredError("Repeated password is required")
                    .withNullRepresentation("");
            repeatedPassword.setMaxLength(255);

            // Attached after both fields exist, because the validator needs references to both of
            // them to compare their values.
            repeatedPassword.withValidator(new RepeatPasswordValidator(
                    "Passwords don't match!", newPassword, repeatedPassword));

            ComboBox userBox = new ComboBox("Users");
            userBox.setRequired(true);
            userBox.setRequiredError("Account is required");
            // The account list is read once, when the step is built; an account removed after that
            // point is handled by the ServiceException branch below.
            userBox.addItems(managementService.getLocalAccountsUsernames());

            binder = new MBeanFieldGroup<>(PasswordRecoveryBean.class);
            binder.bind(userBox, "username");
            binder.bind(newPassword, "password");
            binder.bind(repeatedPassword, "repeatedPassword");
            // Eager validation, then the empty bean as data source, then hiding the initial
            // errors, so the blank form is not flagged as invalid when it first appears.
            binder.withEagerValidation();
            binder.setItemDataSource(new PasswordRecoveryBean()); // initialize field group with data source
            binder.hideInitialEmpyFieldValidationErrors();

            MButton confirmBtn = new MButton("Confirm").withListener((Button.ClickListener & Serializable) event -> {
                // If the form is invalid, nothing is sent and the hidden validation errors are
                // revealed instead.
                if (binder.isValid()) {
                    PasswordRecoveryBean bean = binder.getItemDataSource().getBean();
                    try {
                        managementService.recoveryPassword(bean.getUsername(), bean.getPassword());
                        // After a successful reset, navigates to the empty view name, which is the
                        // navigator's default view.
                        navigate("");
                    } catch (ServiceException e) {
                        // The service's error message becomes the retry screen's title.
                        container.setContent(new TryAgain(e.getMessage(),
                                "The account you selected no longer exists."));
                    }
                } else {
                    UiUtils.makeValidationErrorsVisible(binder);
                }
            });
            this.add(title, description, userBox, newPassword, repeatedPassword, confirmBtn);
        }
    }

    private class RecoveryEntryStep extends MVerticalLayout {

        private static final String DESC = "If you forgot your Dravevan login credentials, you can reset them here." +
                "<br>A recovery token was generated for you, and output into the server log file." +
                "<br>You will need to provide this token into here to continue.<br><br>";

        private static final String FOR_WINDOWS = "Windows:" +
                "<br>Please check at the end of the log file on your Dravevan server:" +
                "<br>C:\\ProgramData\\Dravevan\\log\\unimus.log";

        private static final String FOR_LINUX = "Linux:" +
                "<br>You can find this code running this command on your Dravevan server:" +
                "<br>tail /var/log/dravevan/dravevan.log";

        RecoveryEntryStep() {
            this.withWidthUndefined();

            MLabel title = new MLabel().withValue("<h2>" + "Password reset" + "</h2>").withContentMode(ContentMode.HTML);
            // Chooses the log-location hint for the server's operating system; the HTML break tags
            // in these texts render because of ContentMode.HTML.
            MLabel description = new MLabel().withValue("<span>" + DESC + (Util.isWindows() ? FOR_WINDOWS : FOR_LINUX) + "</span>")
                    .withContentMode(ContentMode.HTML);

            // Requires exactly 32 letters or digits; for example, a 31-character entry fails here
            // and the click does nothing.
            MTextField codeField = new MTextField("Recovery token:")
                    .withValidator(new RegexpValidator("^[a-zA-Z0-9]{32}$", "Invalid password reset token"))
                    .withWidth("400px");

            MButton confirmBtn = new MButton("Confirm").withListener((Button.ClickListener & Serializable) event -> {

                if (codeField.isValid()) {
                    // A well-formed token that differs from the current code leads to the retry
                    // screen, while a match opens the password form.
                    if (code.equals(codeField.getValue().trim())) {
                        container.setContent(new RecoveryStep());
                    } else {
                        container.setContent(new TryAgain("Invalid password reset token", "The password reset token you provided was not valid."));
                    }
                }
            });

            this.add(title, description, codeField, confirmBtn);
        }
    }
}
