/*
 * Popup form that collects an enable password and a high-security flag and passes them as an
 * EnablePassword to one registered confirm listener. getBody creates the fields that reset and
 * onSubmit rely on, so the body must be built before either runs, and the event class carries the
 * built object to the listener.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.EventObject;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.widget.CustomPopup;
import net.dravevan.common.ui.widget.EnablePasswordField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.schema.EnablePassword;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * CustomPopup for user input of {@link EnablePassword EnablePasswords}
 */
public class AddEnablePasswordPopup extends CustomPopup implements HasConfirmListener<AddEnablePasswordPopup.EnablePasswordAdditionEvent> {

    private static final String HEADER = "<h2>Create new enable password</h2>";

    private EnablePasswordField passwordTextField;
    private MCheckBox highSecurityMode;

    private ConfirmListener<EnablePasswordAdditionEvent> confirmListener;

    @Override
    protected void reset() {
        // Runs the superclass reset before clearing this popup's own fields; the checkbox always
        // returns to unchecked, with no configurable default.
        super.reset();
        passwordTextField.reset();
        passwordTextField.focus();
        highSecurityMode.setValue(false);
    }

    protected void onSubmit() {
        // An invalid password stops submission silently; feedback, if any, comes from the field
        // itself.
        if (!passwordTextField.isValid()) {
            return;
        }

        EnablePassword enablePassword = new EnablePassword();
        enablePassword.setPassword(passwordTextField.getValue());
        enablePassword.setSecured(highSecurityMode.getValue());
        // The listener is called without a null check, so addConfirmListener must run before the
        // user can submit.
        confirmListener.onConfirm(new EnablePasswordAdditionEvent(this, enablePassword)
        );
    }

    @Override
    protected Component getHeader() {
        return new MVerticalLayout(new MLabel(HEADER).withContentMode(ContentMode.HTML)).withSizeUndefined().withMargin(false);
    }

    @Override
    protected Component getBody() {
        passwordTextField = new EnablePasswordField();
        passwordTextField.setSizeUndefined();

        highSecurityMode = new MCheckBox("High security mode");
        QuestionMarkButton hintButton = new QuestionMarkButton().withHintWindow("High security mode",
                "" +
                        "Normally, you can see the passwords (or the SSH keys) of credentials<br>" +
                        "present in Dravevan (\"Show password\" or \"Show all passwords\")." +
                        "<p>" +
                        "When you enable high security mode for a credential, it's password (or the SSH key)<br>" +
                        "will never be shown in cleartext anywhere in Dravevan.<br>"
        );

        MHorizontalLayout hsmLayout = new MHorizontalLayout().withWidthUndefined().withMargin(false).withSpacing(false).add(highSecurityMode).add(hintButton);

        // Closes the hint window when the popup is hidden so it does not remain open on its own.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                hintButton.closeWindow();
            }
        });

        return new MVerticalLayout().withSizeUndefined()
                .withMargin(false)
                .add(passwordTextField)
                .add(hsmLayout);
    }

    /**
     * Keeps only the last listener given; an earlier one is replaced.
     */
    public void addConfirmListener(ConfirmListener<EnablePasswordAdditionEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    public class EnablePasswordAdditionEvent extends EventObject {

        private final EnablePassword enablePassword;

        public EnablePasswordAdditionEvent(Object source, EnablePassword enablePassword) {
            super(source);
            this.enablePassword = enablePassword;
        }

        public EnablePassword getEnablePassword() {
            return enablePassword;
        }
    }
}
