/*
 * Builds the login screen as a Spring-managed Vaadin view and signs users in through
 * AuthenticationSupport. Every call to enter clears the layout and calls buildUi, so the username,
 * password, resultDescription and loginBinder fields are replaced on each visit. The login button
 * or the Enter key runs login, which marks empty fields, checks the binder, and passes the bound
 * LoginDto's email and password to authenticationSupport. Success updates the theme and resolves
 * the next view; a false result or an AccountingException puts an error text into
 * resultDescription, which typing in either field hides again. onEvent shows a warning
 * notification when a RadiusUnreachableEvent arrives.
 */
package net.dravevan.ui.view;

import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Responsive;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Notification;

import java.io.Serializable;

import net.dravevan.business.aaa.AccountingException;
import net.dravevan.business.aaa.event.RadiusUnreachableEvent;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.dto.LoginDto;
import net.dravevan.ui.AbstractView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.support.AuthenticationSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = LoginView.VIEW)
public class LoginView extends AbstractView {

    /**
     * Used only by login, to record AccountingException failures.
     */
    private static final Logger log = LoggerFactory.getLogger(LoginView.class);
	
	private static final long serialVersionUID = -3010934704949530396L;

	/**
	 * An empty name makes this the view the navigator shows for an empty URI fragment.
	 */
	public static final String VIEW = "";

    private final AuthenticationSupport authenticationSupport;

    /**
     * Shared error label: login's two show methods make it visible with a message, and the
     * text-change listeners on both fields hide it.
     */
    private MLabel resultDescription;

    private MTextField username;

    private MPasswordField password;

    /**
     * Holds the LoginDto that login reads the entered credentials from.
     */
    private MBeanFieldGroup<LoginDto> loginBinder;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // a fresh interceptor is attached on every view entry
        addEventInterceptor(new AbstractView.UserAuthenticationInterceptor());

        // buildUi adds a new panel on each call, so without this clear a second entry would stack
        // a second login form on the first.
        removeAllComponents();
        buildUi();
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        // The base class handles the event first; only RadiusUnreachableEvent gets extra handling
        // here, and all other events are left to the base.
        super.onEvent(event);
        
        if (event instanceof RadiusUnreachableEvent) { 
            RadiusUnreachableEvent raidusUnreachableEvent = (RadiusUnreachableEvent) event;
            
            UiUtils.showNotification("Warning",
                                     "Unable to connect to radius: " + raidusUnreachableEvent.getCause(),
                                     Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * The text-change lambdas read resultDescription when they fire, not when they are created, so
     * it is fine that the label is assigned further down.
     */
    private void buildUi() {
        final MLabel titleLabel = new MLabel()
                .withValue(String.format("<h1>%s</h1>", "Dravevan"))
                .withContentMode(ContentMode.HTML);

        final MButton loginBtn = new FButton()
                .withCaption("Login")
                .withListener((Button.ClickListener & Serializable) event -> login())
                .withClickShortcut(KeyCode.ENTER);

        final MButton forgotPasswordBtn = new FButton()
                .withCaption("Forgot password?")
                .withStyleName("link")
                .withListener((Button.ClickListener & Serializable) event -> navigate("password_recovery"));

        username = new MTextField()
                .withCaption("Name")
                .withNullRepresentation("")
                .withRequired(true)
                .withValidator(new UsernameValidator("Username can consist of letters, numbers, any of the \"._-@\" "
                        + "characters, and has to have at least 2 characters"))
                .withTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
                    resultDescription.setVisible(false);
                    UiUtils.hideRequiredIfNeeded(username);
                });

        username.setMaxLength(255);

        password = new MPasswordField("Password")
                .withNullRepresentation("")
                .withRequired(true)
                .withTextChangeListener((FieldEvents.TextChangeListener & Serializable) event -> {
                    resultDescription.setVisible(false);
                    UiUtils.hideRequiredIfNeeded(password);
                });

        password.setMaxLength(255);

        // HTML content mode is needed because the error texts set later are wrapped in paragraph
        // tags.
        resultDescription = new MLabel()
                .withStyleName("message-error")
                .withContentMode(ContentMode.HTML)
                .withVisible(false);

        loginBinder = new MBeanFieldGroup<>(LoginDto.class);
        LoginDto loginDto = new LoginDto();
        loginBinder.setItemDataSource(loginDto);
        // The username field fills the DTO's "email" property, which login passes to
        // authenticationSupport as the first argument.
        loginBinder.bind(username, "email");
        loginBinder.bind(password, "password");
        // Eager validation makes the binder check the fields as their values change, so isValid in
        // login reflects what is currently typed.
        loginBinder.withEagerValidation();

        final MFormLayout formLayout = new MFormLayout();
        formLayout.addComponent(username);
        formLayout.addComponent(password);
        formLayout.addComponent(loginBtn);
        formLayout.addComponent(forgotPasswordBtn);

        // The path is resolved inside the active theme's folder.
        final ThemeResource themeResource = new ThemeResource("img/logo.png");

        final Image logo = new Image(null, themeResource);
        final CssLayout logoContainer = new CssLayout(logo);
        logoContainer.addStyleName("logo");

        final MVerticalLayout loginForm = new MVerticalLayout()
                .withMargin(new MarginInfo(false, true))
                .add(titleLabel, Alignment.MIDDLE_CENTER)
                .add(formLayout, Alignment.MIDDLE_CENTER)
                .add(resultDescription, Alignment.MIDDLE_CENTER)
                .add(formLayout, Alignment.MIDDLE_CENTER)
                .withSizeUndefined();

        final MCssLayout loginContent = new MCssLayout(logoContainer, loginForm)
                .withStyleName("align-me", "login-content");

        Responsive.makeResponsive(loginContent);

        final MPanel panel = new MPanel()
                .withContent(loginContent)
                .withStyleName("middle-center", "borderless")
                .withFullHeight()
                .withFullHeight();
        addComponent(panel);
        setSizeFull();
        // Puts the cursor in the name field as soon as the form is shown.
        username.focus();
    }

    private void login() {
        // Both checks run before the validity test, so when both fields are empty both required
        // messages appear at once.
        UiUtils.showRequiredIfFieldEmpty(username, "Username is required");
        UiUtils.showRequiredIfFieldEmpty(password, "Password is required");

        // An invalid binder ends the attempt without calling the authentication service; the field
        // indicators already show why.
        if (!loginBinder.isValid()) {
            return;
        }

        // Reads the bean that was bound in buildUi, which holds the values from the two fields.
        LoginDto loginDto = loginBinder.getItemDataSource().getBean();
        boolean success;
        try {
            success = authenticationSupport.login(loginDto.getEmail(), loginDto.getPassword());
        } catch (AccountingException ex) {
            // Falls back to the exception's class name when it has no message, so the log line
            // never reads "null".
            log.warn("Authentication failed. Reason = '{}'", ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
            showAccountingFailure();
            return;
        }

        if (success) {
            // On success the theme is updated first, then resolveView picks the view to show next.
            getThemeController().updateTheme();
            resolveView();
        } else {
            // A false result means the credentials were rejected, which is told apart from the
            // service error shown in the catch block.
            showWrongEmailOrPassword();
        }
    }

    private void showWrongEmailOrPassword() {
        resultDescription.setVisible(true);

        // The label is in HTML mode, so the paragraph tags are rendered rather than shown as text.
        resultDescription.setValue("<p>Wrong username or password</p>");
    }

    private void showAccountingFailure() {
        resultDescription.setVisible(true);

        resultDescription.setValue("<p>Login failed. Try again, please</p>");
    }

    /**
     * AuthenticationSupport is passed in through the constructor and kept in a final field.
     */
    public LoginView(AuthenticationSupport authenticationSupport) {
        this.authenticationSupport = authenticationSupport;
    }
}
