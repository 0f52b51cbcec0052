/*
 * Builds a settings screen of five collapsible panels: notification rules, global notification
 * options, and email, Pushover and Slack delivery. Each panel gets its form from a callback that
 * the panel factory hands the panel to. Every form keeps a baseline config and binds a copy of it
 * to its fields, and a ComponentStateProcessor recomputes which buttons are enabled from the
 * difference between the two after each edit. Confirm events go from a form to the view, which
 * saves through VaadinNotificationsService for the account's group and reloads the saved value so
 * it becomes the new baseline. The two forms that share NotificationConfig are also kept in a set,
 * so a save in one refreshes the other. Delivery forms can request a test whose result comes back
 * through a callback and is shown inside UI.access.
 */
package net.dravevan.ui.view;

import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.event.FieldEvents.TextChangeListener;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.common.ui.validator.PortConverter;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.AbstractNotificationConfig;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.AbstractApplicationView;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.teemu.switchui.Switch;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MPasswordField;
import org.vaadin.viritin.fields.MTextArea;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@Slf4j
@Getter(AccessLevel.NONE)
@RequiredArgsConstructor
@SpringView(name = NotificationsView.VIEW)
public class NotificationsView extends AbstractApplicationView {

    private static final long serialVersionUID = 6709765749744823438L;

    public static final String VIEW = "menu/settings/notifications";

    /**
     * Loads and saves every config for a group and runs the delivery tests, which report their
     * outcome through a callback instead of a return value.
     */
    private final VaadinNotificationsService vaadinNotificationsService;

    /**
     * Holds the forms that edit the shared NotificationConfig, the rules form and the advanced
     * form, so a save in one can be pushed into the other. The email, Pushover and Slack forms are
     * never added. The set is cleared on each rebuild so that forms from an earlier build receive
     * no updates.
     */
    private final Set<HasConfig<NotificationConfig>> notificationsConfigWidgets = new HashSet<>();

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi(getRole());
    }

    @Override
    protected void buildUi(Role role) {
        // Both the components and the widget set are reset. Without this, a repeated entry would
        // add a second copy of every panel, and the set would keep detached forms that still get
        // updates.
        removeAllComponents();
        notificationsConfigWidgets.clear();

        // The UI is fetched once and passed to every panel factory call below.
        UI ui = getUI();

        // Each panel gets a title, a flag and a callback that receives the panel and fills its
        // content. Only this first panel is created with the flag set to true. A form exists only
        // after its panel's callback has run, so nothing here loads a config directly.
        final MPanel notificationSettingsStack = UiUtils.createStackPanel(ui, "Notification settings", true, this::onNotificationsSettingsStackOpened);
        final MPanel advancedNotificationSettings = UiUtils.createStackPanel(ui, "Advanced notification settings", false, this::onAdvancedNotificationSettingsStackOpened);
        final MPanel emailSettingsStack = UiUtils.createStackPanel(ui, "Email settings", false, this::onEmailSettingsStackOpened);
        final MPanel pushoverSettingsStack = UiUtils.createStackPanel(ui, "Pushover settings", false, this::onPushoverSettingsStackOpened);
        final MPanel slackSettingsStack = UiUtils.createStackPanel(ui, "Slack settings", false, this::onSlackSettingsStackOpened);

        add(notificationSettingsStack);
        add(advancedNotificationSettings);
        add(emailSettingsStack);
        add(pushoverSettingsStack);
        add(slackSettingsStack);

        // Only the top margin is set; the other sides stay flush with the surrounding layout.
        setMargin(new MarginInfo(true, false, false, false));
    }

    /**
     * Pushes a config that was just saved into every registered form except the one that produced
     * it, because the caller reloads that form itself. Each form binds the whole
     * NotificationConfig, including properties it does not display. Without this push, the other
     * form would keep the old values of those properties, and its next save would send them back
     * and overwrite this save.
     */
    private void updateWidgetsWithNotificationConfig(HasConfig<NotificationConfig> source, NotificationConfig config) {
        notificationsConfigWidgets.stream()
                .filter(notificationConfigWidget -> !Objects.equals(notificationConfigWidget, source))
                .forEach(notificationConfigWidget -> notificationConfigWidget.setConfig(config));
    }

    /**
     * Build, load, then wire the listener. Build must come first because setConfig writes into the
     * binder that build creates. The listener saves the edited config for the account's group and
     * reloads it as the new baseline, which turns Save and Discard off. It then shares the config
     * with the advanced form.
     */
    private void onNotificationsSettingsStackOpened(MPanel stack) {
        final NotificationSettingsWidget widget = new NotificationSettingsWidget(getRole());

        widget.build();
        // The loaded config becomes the baseline that isNotificationSettingsChanged compares the
        // bound copy against.
        widget.setConfig(vaadinNotificationsService.getNotificationConfig(getAccount().getGroup()));

        widget.addConfirmListener(event -> {
            vaadinNotificationsService.saveNotificationConfig(event.getNotificationConfig(), getAccount().getGroup());

            // Reloading makes the saved config the baseline. setConfig binds a fresh copy, so
            // later edits do not touch the object that was just saved.
            widget.setConfig(event.getNotificationConfig());

            UiUtils.showNotification("Notification settings", "Settings have been saved.", Notification.Type.HUMANIZED_MESSAGE);

            updateWidgetsWithNotificationConfig(widget, event.getNotificationConfig());
        });

        // Registered so that saves made in the advanced form reach this form through
        // updateWidgetsWithNotificationConfig.
        notificationsConfigWidgets.add(widget);

        stack.setContent(new MPanel(widget)
                .withStyleName("stackpanel-content"));
    }

    /**
     * Same sequence as the rules form, applied to the global options. Both forms bind
     * NotificationConfig and save through the same service call, so a save in either one is pushed
     * into the other.
     */
    private void onAdvancedNotificationSettingsStackOpened(MPanel stack) {
        final AdvancedNotificationSettings widget = new AdvancedNotificationSettings(getRole());

        widget.build();
        widget.setConfig(vaadinNotificationsService.getNotificationConfig(getAccount().getGroup()));

        widget.addConfirmListener(event -> {
            vaadinNotificationsService.saveNotificationConfig(event.getNotificationConfig(), getAccount().getGroup());

            widget.setConfig(event.getNotificationConfig());

            UiUtils.showNotification("Advanced notification settings", "Settings have been saved.", Notification.Type.HUMANIZED_MESSAGE);

            updateWidgetsWithNotificationConfig(widget, event.getNotificationConfig());
        });

        notificationsConfigWidgets.add(widget);

        stack.setContent(new MPanel(widget)
                .withStyleName("stackpanel-content"));
    }

    /**
     * The email form's confirm listener handles two kinds of event. A save event persists the
     * config and reloads it. A test event shows a running state and starts a test with the
     * submitted config, and the outcome is shown when the service calls back. The form is not
     * added to the shared set because it edits a different config type.
     */
    private void onEmailSettingsStackOpened(MPanel stack) {
        final EmailConfigWidget widget = new EmailConfigWidget(getRole(), EmailConfig.class);

        widget.build();
        widget.setConfig(vaadinNotificationsService.getEmailConfig(getAccount().getGroup()));

        widget.addConfirmListener(event -> {
            // Events built by AbstractNotificationConfigWidget set exactly one of the two flags.
            // Here both flags are checked in turn with no return after the save, yet at most one
            // branch does work for a given event.
            if (event.isSave()) {
                vaadinNotificationsService.saveEmailConfig(event.getConfig(), getGroup());

                widget.setConfig(event.getConfig());
                UiUtils.showNotification("Email settings", "Settings have been saved.", Notification.Type.HUMANIZED_MESSAGE);
            }

            if (event.isRunTest()) {
                // Fires the test panel's started listener, which disables every button and the
                // binder until a result is shown.
                widget.showTestRunning("Email test", "Test email...");

                vaadinNotificationsService.runEmailConfigTest(event.getConfig(), testResult -> {
                    // When isUiAttached reports false the result is dropped, because getUI() is
                    // needed to reach the session that owns the widget.
                    if (isUiAttached()) {
                        // UI.access runs the update while it holds the session lock, which Vaadin
                        // requires for component changes made outside a request. Showing either
                        // result also fires the finished listener, which unlocks the form again.
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed("Email test", "Email test succeed.");
                            } else {
                                // The service's error text is passed through to a read-only text
                                // area beneath the description.
                                widget.showTestFailed("Email test", "Email test failed.", testResult.getErrorMessage());
                            }
                        });
                    }
                });
            }
        });

        stack.setContent(new MPanel()
                .withContent(widget)
                .withStyleName("stackpanel-content"));
    }

    /**
     * Same flow as the email form, except that a save returns at once. The test branch is
     * therefore reached only by events whose save flag is false.
     */
    private void onPushoverSettingsStackOpened(MPanel stack) {
        final PushoverSettingsWidget widget = new PushoverSettingsWidget(getRole(), PushoverConfig.class);

        widget.build();
        widget.setConfig(vaadinNotificationsService.getPushoverConfig(getAccount().getGroup()));

        widget.addConfirmListener(event -> {
            if (event.isSave()) {
                vaadinNotificationsService.savePushoverConfig(event.getConfig(), getGroup());

                widget.setConfig(event.getConfig());

                UiUtils.showNotification("Pushover settings", "Settings have been saved.", Notification.Type.HUMANIZED_MESSAGE);
                // Ends the handler after the save; the reload above has already reset the buttons
                // through setConfig.
                return;
            }

            if (event.isRunTest()) {
                widget.showTestRunning("Pushover test", "Testing Pushover...");

                vaadinNotificationsService.runPushoverConfigTest(event.getConfig(), (NotificationTestResult testResult) -> {
                    if (isUiAttached()) {
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed("Pushover test", "Pushover test notification sent.");
                            } else {
                                widget.showTestFailed("Pushover test", "Pushover test failed to send notification.", testResult.getErrorMessage());
                            }
                        });
                    }
                });
            }
        });

        stack.setContent(new MPanel()
                .withContent(widget)
                .withStyleName("stackpanel-content"));
    }

    /**
     * The Slack form follows the Pushover flow. It loads the group's config, wires save and test,
     * and shows the test outcome through UI.access after checking that the view is still attached.
     */
    private void onSlackSettingsStackOpened(MPanel stack) {

        SlackSettingsWidget widget = new SlackSettingsWidget(getRole(), SlackConfig.class);

        widget.build();

        widget.setConfig(vaadinNotificationsService.getSlackConfig(getAccount().getGroup()));

        widget.addConfirmListener(event -> {
            if (event.isSave()) {
                vaadinNotificationsService.saveSlackConfig(event.getConfig(), getGroup());

                widget.setConfig(event.getConfig());

                UiUtils.showNotification("Slack settings", "Settings have been saved.", Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            if (event.isRunTest()) {
                widget.showTestRunning("Slack test", "Testing Slack...");

                vaadinNotificationsService.runSlackConfigTest(event.getConfig(), testResult -> {
                    if (isUiAttached()) {
                        getUI().access(() -> {
                            if (testResult.isSuccess()) {
                                widget.showTestSucceed("Slack test", "Slack test succeed.");
                            } else {
                                widget.showTestFailed("Slack test", "Slack test failed.", testResult.getErrorMessage());
                            }
                        });
                    }
                });
            }
        });

        stack.setContent(new MPanel()
                .withContent(widget)
                .withStyleName("stackpanel-content"));
    }

    /**
     * Side panel that shows one of three states, running, succeeded or failed, replacing its
     * content each time. The started and finished callbacks let the owning form lock itself while
     * a test runs and unlock when a result appears. An OK button on either result state empties
     * the panel. A listener that was never set is skipped.
     */
    private static class NotificationsTestWidget extends MVerticalLayout {

        private static final long serialVersionUID = -8805686613266141190L;

        private TestStartedListener testStartedListener;
        private TestFinishedListener testFinishedListener;

        NotificationsTestWidget() {
            withFullWidth()
                    .withMargin(false);
        }

        void showTestRunning(String title, String description) {
            // Clearing first means a new test replaces any earlier result still on screen.
            removeAllComponents();

            final ProgressBar bar = new ProgressBar();
            // The bar is indeterminate because the service callback delivers only a final result
            // and no progress.
            bar.setIndeterminate(true);
            bar.addStyleName("margin-right");

            // The title is rendered as an h2 heading through HTML content mode. The description
            // sits as plain text in a CSS layout next to the bar.
            this.add(new MLabel(String.format("<h2>%s</h2>", title))
                    .withContentMode(ContentMode.HTML))
                    .add(new MCssLayout(
                            bar,
                            new MLabel(description)
                                    .withWidthUndefined()
                                    .withStyleName("white-space-break")
                    ));

            // Lets the owning form lock its buttons and fields for the length of the test. The
            // call is skipped when no listener has been set.
            if (Objects.nonNull(testStartedListener)) {
                testStartedListener.onTestStarted();
            }
        }

        void showTestSucceed(String title, String description) {
            removeAllComponents();

            // The intersection cast makes the click lambda Serializable, because Vaadin serializes
            // components along with the session. The OK button only clears the panel; the form was
            // already unlocked by the finished listener.
            this.add(new MLabel(String.format("<h2>%s</h2>", title))
                            .withContentMode(ContentMode.HTML),
                    new MLabel(description).withStyleName("white-space-break"),
                    new FButton("OK").withListener((ClickListener & Serializable) event -> this.removeAllComponents())
            );

            // Unlocks the owning form once the success message is on screen.
            if (Objects.nonNull(testFinishedListener)) {
                testFinishedListener.onTestFinished();
            }
        }

        /**
         * Same layout as the success state, with the error text added in a text area. The
         * description is wrapped in a span and rendered through HTML content mode.
         */
        void showTestFailed(String title, String description, String errorMessage) {
            removeAllComponents();

            final TextArea textArea = new MTextArea()
                    .withValue(errorMessage)
                    .withFullWidth();
            // Read-only so the error text is shown in a field without becoming editable input.
            textArea.setReadOnly(true);

            this.add(new MLabel(String.format("<h2>%s</h2>", title))
                            .withContentMode(ContentMode.HTML),
                    new MLabel(String.format("<span>%s</span>", description))
                            .withWidthUndefined()
                            .withStyleName("white-space-break")
                            .withContentMode(ContentMode.HTML),
                    textArea,
                    new FButton("OK").withListener((ClickListener & Serializable) event -> removeAllComponents()));

            // Unlocks the owning form after a failure as well, so a failed test never leaves the
            // form disabled.
            if (Objects.nonNull(testFinishedListener)) {
                testFinishedListener.onTestFinished();
            }
        }

        /**
         * Only one listener of each kind is kept, and a later call replaces the earlier one. The
         * owning form sets both in bindListeners.
         */
        public void setTestStartedListener(TestStartedListener testStartedListener) {
            this.testStartedListener = testStartedListener;
        }

        public void setTestFinishedListener(TestFinishedListener testFinishedListener) {
            this.testFinishedListener = testFinishedListener;
        }

        /**
         * Marked functional so the owning form can pass lambdas for both callbacks.
         */
        @FunctionalInterface
        interface TestStartedListener {
            void onTestStarted();
        }

        @FunctionalInterface
        interface TestFinishedListener {
            void onTestFinished();
        }
    }

    /**
     * Slack form with an enable box, a token field and a channel field. Both text fields are
     * required, and for editable roles they are enabled only while the box is ticked.
     */
    private static class SlackSettingsWidget extends AbstractNotificationConfigWidget<SlackConfig> {

        private static final long serialVersionUID = 6650550863073391165L;

        private MTextField appToken;
        private MTextField channelID;
        private MCheckBox enableSlack;

        SlackSettingsWidget(Role role, Class<SlackConfig> clazz) {
            super(role, clazz);
        }

        @Override
        boolean isNotificationChanged(SlackConfig originConfig, SlackConfig workingConfig) {
            return !Objects.equals(originConfig.getAppToken(), workingConfig.getAppToken())
                    || !Objects.equals(originConfig.getChannelID(), workingConfig.getChannelID())
                    || originConfig.getEnabled() != workingConfig.getEnabled();
        }

        @Override
        boolean isConfigurationEnabled() {
            return enableSlack.getValue();
        }

        @Override
        public void setConfig(SlackConfig config) {
            appToken.setReadOnly(false);
            channelID.setReadOnly(false);

            super.setConfig(config);

            if (getRole() != Role.READ_ONLY) {
                appToken.setEnabled(config.getEnabled());
                channelID.setEnabled(config.getEnabled());
            }
        }

        @Override
        Component getConfigForm(MBeanFieldGroup<SlackConfig> binder) {
            appToken = new MTextField("Bot User OAuth Access Token")
                    .withTextChangeListener(UiUtils.getClearRequiredListener())
                    .withNullRepresentation("")
                    .withRequired(true)
                    .withFullWidth();
            // Input is capped at 255 characters for the token and 64 for the channel.
            appToken.setMaxLength(255);

            channelID = new MTextField("Channel")
                    .withTextChangeListener(UiUtils.getClearRequiredListener())
                    .withNullRepresentation("")
                    .withRequired(true)
                    .withFullWidth();
            channelID.setMaxLength(64);

            enableSlack = new MCheckBox("Enable Slack");

            // The property names must match the bean properties of SlackConfig.
            binder.bind(enableSlack, "enabled");
            binder.bind(appToken, "appToken");
            binder.bind(channelID, "channelID");
            // Eager validation runs the field validators as values change instead of waiting for a
            // commit.
            binder.withEagerValidation();
            // Every edit reruns the button rules. The text fields use text-change events, so Save
            // and Discard react while the user types rather than only when a field loses focus.
            enableSlack.addValueChangeListener((ValueChangeListener & Serializable) event -> onConfigurationChange());

            appToken.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            channelID.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());

            // The map decides which fields showRequired checks and which message each one gets; a
            // required field left out of it gets no message.
            getRequiredErrorsMapping().put(appToken, "Application token is required");
            getRequiredErrorsMapping().put(channelID, "Channel ID is required");

            // The same message strings are looked up from the map after it has been filled, so the
            // two stay in step.
            appToken.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(appToken)));
            channelID.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(channelID)));

            return new MVerticalLayout()
                    .add(enableSlack, appToken, channelID)
                    .add(new MLabel()
                            .withValue("<span>You need to configure a Bot for Dravevan in your Slack workspace:<br>"
                                    + "<a target=\"_blank\" href=\"https://docs.example/blog/slack-bot-configuration.html\">"
                                    + "https://docs.example/blog/slack-bot-configuration</a></span>")
                            .withContentMode(ContentMode.HTML))
                    .withMargin(false)
                    .withFullWidth();
        }

        @Override
        void bindConfigFormListeners() {
            // withValueChangeListener adds this listener next to the one registered in
            // getConfigForm, and both run on each toggle.
            enableSlack.withValueChangeListener((ValueChangeListener & Serializable) event -> {
                boolean enable = (boolean) event.getProperty().getValue();

                appToken.setEnabled(enable);
                channelID.setEnabled(enable);

                if (!enable) {
                    hideRequired();
                }
            });
        }
    }

    /**
     * Pushover form with one required delivery-key field, gated by an enable box in the same way
     * as the Slack fields.
     */
    private static class PushoverSettingsWidget extends AbstractNotificationConfigWidget<PushoverConfig> {

        private static final long serialVersionUID = -6466492621063541783L;

        private MTextField pushoverDeliveryKey;
        private MCheckBox enablePushover;

        PushoverSettingsWidget(Role role, Class<PushoverConfig> clazz) {
            super(role, clazz);
        }

        @Override
        boolean isNotificationChanged(PushoverConfig originConfig, PushoverConfig workingConfig) {
            return !Objects.equals(originConfig.getPushoverDeliveryKey(), workingConfig.getPushoverDeliveryKey())
                    || originConfig.getEnabled() != workingConfig.getEnabled();
        }

        @Override
        boolean isConfigurationEnabled() {
            return enablePushover.getValue();
        }

        @Override
        public void setConfig(PushoverConfig config) {
            super.setConfig(config);

            if (getRole() != Role.READ_ONLY) {
                pushoverDeliveryKey.setEnabled(config.getEnabled());
            }
        }

        @Override
        Component getConfigForm(MBeanFieldGroup<PushoverConfig> binder) {
            pushoverDeliveryKey = new MTextField("Pushover user/group delivery key")
                    .withNullRepresentation("")
                    .withRequired(true)
                    .withFullWidth();
            // The key is capped at 255 characters.
            pushoverDeliveryKey.setMaxLength(255);

            enablePushover = new MCheckBox("Enable Pushover");

            binder.bind(enablePushover, "enabled");
            binder.bind(pushoverDeliveryKey, "pushoverDeliveryKey");
            binder.withEagerValidation();
            enablePushover.addValueChangeListener((ValueChangeListener & Serializable) event -> onConfigurationChange());
            pushoverDeliveryKey.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());

            // Registers the key's required message so that Save and Run test on an invalid form
            // can flag it.
            getRequiredErrorsMapping().put(pushoverDeliveryKey, "Pushover delivery key is required");

            pushoverDeliveryKey.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(pushoverDeliveryKey)));

            return new MVerticalLayout()
                    .add(enablePushover, pushoverDeliveryKey)
                    .withMargin(false);
        }

        @Override
        void bindConfigFormListeners() {
            // Clearing the box disables the key field and hides its required marker, so an empty
            // disabled key shows no error.
            enablePushover.addValueChangeListener((ValueChangeListener & Serializable) event -> {
                boolean enable = (boolean) event.getProperty().getValue();

                pushoverDeliveryKey.setEnabled(enable);

                if (!enable) {
                    hideRequired();
                }
            });
        }
    }

    /**
     * SMTP form. The enable box switches the whole server form on and off, and the authentication
     * box switches the username and password on and off and makes them required or optional.
     */
    private static class EmailConfigWidget extends AbstractNotificationConfigWidget<EmailConfig> {

        private static final long serialVersionUID = -2648503477347818362L;

        private MTextField username;
        private MPasswordField password;
        private MCheckBox enableEmail;
        private MCheckBox authEnabled;
        private MFormLayout formLayout;

        EmailConfigWidget(Role role, Class<EmailConfig> clazz) {
            super(role, clazz);
        }

        @Override
        boolean isNotificationChanged(EmailConfig originConfig, EmailConfig workingConfig) {
            return originConfig.getEnabled() != workingConfig.getEnabled()
                    || !Objects.equals(originConfig.getMailFrom(), workingConfig.getMailFrom())
                    || !Objects.equals(originConfig.getMailTo(), workingConfig.getMailTo())
                    || !Objects.equals(originConfig.getSmtpPassword(), workingConfig.getSmtpPassword())
                    || !Objects.equals(originConfig.getSmtpPort(), workingConfig.getSmtpPort())
                    || !Objects.equals(originConfig.getSmtpServer(), workingConfig.getSmtpServer())
                    || !Objects.equals(originConfig.getSmtpUsername(), workingConfig.getSmtpUsername())
                    || originConfig.isAuthEnabled() != workingConfig.isAuthEnabled()
                    || originConfig.isUseTls() != workingConfig.isUseTls();
        }

        @Override
        boolean isConfigurationEnabled() {
            return enableEmail.getValue();
        }

        @Override
        public void setConfig(EmailConfig config) {
            super.setConfig(config);

            switch (getRole()) {
                case READ_ONLY:
                    break;
                case ADMINISTRATOR:
                case OPERATOR:
                    // Runs after super.setConfig so the required flags on username and password
                    // follow the loaded authEnabled value, not one left from a previous config.
                    enableAuthentication(config.isAuthEnabled());

                    // Disables the whole server form, including the authentication box, when email
                    // is off.
                    formLayout.setEnabled(config.getEnabled());
                    break;
                default:
                    throw new IllegalStateException("Unsupported role = " + getRole());
            }
        }

        @Override
        Component getConfigForm(MBeanFieldGroup<EmailConfig> binder) {
            enableEmail = new MCheckBox("Enable email");
            final MCheckBox useTls = new MCheckBox("Use TLS");

            // AddressValidator checks the server address as it is typed, because of eager
            // validation.
            final MTextField emailServerAddress = new MTextField("Email server address")
                    .withValidator(new AddressValidator("Mail server address must be a valid hostname, IPv4 or IPv6 address"))
                    .withNullRepresentation("")
                    .withRequired(true);
            emailServerAddress.setMaxLength(255);

            // PortConverter turns the text into the bound port, and a failed conversion shows the
            // message given to withConversionError. The input prompt only displays 25; when the
            // bound port is null, finalizeConfig writes 25.
            final MTextField emailServerPort = new MTextField("Email server port")
                    .withConversionError("Only number 1~65535 are allowed.")
                    .withInputPrompt("25")
                    .withConverter(new PortConverter());
            // Five characters are enough for the largest port, 65535.
            emailServerPort.setMaxLength(5);

            authEnabled = new MCheckBox("SMTP authentication");
            // Username and password start out required. enableAuthentication later sets required
            // to match the authentication box.
            username = new MTextField("Username")
                    .withRequired(true)
                    .withNullRepresentation("");
            username.setMaxLength(255);
            password = new MPasswordField("Password")
                    .withNullRepresentation("")
                    .withRequired(true);
            password.setMaxLength(255);

            final MTextField fromAddress = new MTextField("From address")
                    .withNullRepresentation("")
                    .withRequired(true);
            fromAddress.setMaxLength(255);

            final MTextField toAddress = new MTextField("To address")
                    .withNullRepresentation("")
                    .withRequired(true);
            toAddress.setMaxLength(255);

            // Each field is bound to an EmailConfig property by name, and every name must match a
            // bean property.
            binder.bind(enableEmail, "enabled");
            binder.bind(useTls, "useTls");
            binder.bind(emailServerAddress, "smtpServer");
            binder.bind(emailServerPort, "smtpPort");
            binder.bind(authEnabled, "authEnabled");
            binder.bind(username, "smtpUsername");
            binder.bind(password, "smtpPassword");
            binder.bind(fromAddress, "mailFrom");
            binder.bind(toAddress, "mailTo");
            binder.withEagerValidation();
            enableEmail.addValueChangeListener((ValueChangeListener & Serializable) event -> onConfigurationChange());
            useTls.addValueChangeListener((ValueChangeListener & Serializable) event -> onConfigurationChange());
            emailServerAddress.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            emailServerPort.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            authEnabled.addValueChangeListener((ValueChangeListener & Serializable) event -> onConfigurationChange());
            username.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            password.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            fromAddress.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());
            toAddress.addTextChangeListener((TextChangeListener & Serializable) event -> onConfigurationChange());

            // The port is left out of the map, so showRequired never flags it; a missing port is
            // filled in by finalizeConfig.
            getRequiredErrorsMapping().put(emailServerAddress, "Email server address is required");
            getRequiredErrorsMapping().put(username, "Username is required");
            getRequiredErrorsMapping().put(password, "Password is required");
            getRequiredErrorsMapping().put(fromAddress, "From address is required");
            getRequiredErrorsMapping().put(toAddress, "To address is required");

            emailServerAddress.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(emailServerAddress)));
            username.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(username)));
            password.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(password)));
            fromAddress.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(fromAddress)));
            toAddress.addTextChangeListener(UiUtils.getRequiredUpdateListener(getRequiredErrorsMapping().get(toAddress)));

            // formLayout is kept in a member because setConfig and the enable listener switch it
            // on and off as one unit.
            formLayout = new MFormLayout()
                    .withMargin(false)
                    .withWidthUndefined()
                    .with(emailServerAddress, emailServerPort, useTls)
                    .with(authEnabled, username, password)
                    .with(new MLabel("<br>")
                            .withContentMode(ContentMode.HTML))
                    .with(fromAddress, toAddress);

            return new MVerticalLayout()
                    .withMargin(false)
                    .with(enableEmail, formLayout);
        }

        @Override
        void bindConfigFormListeners() {
            enableEmail.withValueChangeListener((ValueChangeListener & Serializable) event -> {
                boolean enable = (boolean) event.getProperty().getValue();
                formLayout.setEnabled(enable);

                if (!enable) {
                    hideRequired();
                }
            });

            // Toggling authentication enables the credentials and also sets them required, so
            // binder.isValid does not demand them while authentication is off.
            authEnabled.withValueChangeListener((ValueChangeListener & Serializable) event -> {
                boolean enable = (boolean) event.getProperty().getValue();
                enableAuthentication(enable);
            });
        }

        /**
         * Example: with authentication off, empty username and password fields are neither enabled
         * nor required, so Save passes validation and finalizeConfig then nulls both values.
         */
        private void enableAuthentication(boolean enable) {
            username.setEnabled(enable);
            password.setEnabled(enable);

            username.setRequired(enable);
            password.setRequired(enable);
        }

        @Override
        public void finalizeConfig(EmailConfig config) {
            if (config.getSmtpPort() == null) {
                config.setSmtpPort(25);
            }

            if (!config.isAuthEnabled()) {
                config.setSmtpPassword(null);
                config.setSmtpUsername(null);
            }
        }
    }

    /**
     * Base for the delivery forms. It owns the binder, the baseline config, four buttons and the
     * test panel. Subclasses supply the form, the change test, the enabled test and extra
     * listeners, and the base computes button states and emits ConfigConfirmEvents. The call order
     * is build, then setConfig, then addConfirmListener before any click.
     */
    public static abstract class AbstractNotificationConfigWidget<T extends AbstractNotificationConfig> extends AbstractWidget implements HasConfirmListener<ConfigConfirmEvent<T>> {

        private static final long serialVersionUID = -7930074964501850626L;

        /**
         * Maps each required field to its message. Subclasses fill it in getConfigForm through
         * getRequiredErrorsMapping.
         */
        private final Map<AbstractField<?>, String> requiredErrorsMapping = new HashMap<>();
        /**
         * Holds one condition per button; each apply call re-evaluates every condition and sets
         * the matching button's enabled state.
         */
        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private ConfirmListener<ConfigConfirmEvent<T>> confirmListener;
        private MBeanFieldGroup<T> binder;
        /**
         * The baseline as last loaded. It is never bound directly, because the binder holds a
         * copy, so edits leave it unchanged and Discard can restore it.
         */
        private T originConfig;
        /**
         * Bean class passed to the MBeanFieldGroup that buildForm creates.
         */
        private Class<T> clazz;
        private NotificationsTestWidget testWidget;
        private MButton testBtn;
        private MButton clearBtn;
        private MButton saveBtn;
        private MButton discardBtn;

        AbstractNotificationConfigWidget(Role role, Class<T> clazz) {
            super(role);
            this.clazz = clazz;
        }

        /**
         * Replaces the content and builds it for the role. READ_ONLY gets the fields and buttons
         * but no listeners and a read-only binder. Administrators and operators get listeners. Any
         * other role throws.
         */
        public void build() {
            removeAllComponents();

            switch (getRole()) {
                case READ_ONLY:
                    buildForm();

                    disableForm();
                    break;
                case ADMINISTRATOR:
                case OPERATOR:
                    buildForm();

                    bindListeners();

                    break;
                default:
                    throw new IllegalStateException("Unsupported role = " + getRole());
            }
        }

        /**
         * Returns true when a persisted property differs between the baseline and the bound bean.
         * All four button conditions use it.
         */
        abstract boolean isNotificationChanged(T originConfig, T workingConfig);

        abstract boolean isConfigurationEnabled();

        /**
         * Reads the bound bean; a null bean counts as not configured, which keeps Run test off.
         */
        boolean isConfigured() {
            AbstractNotificationConfig config = (AbstractNotificationConfig) binder.getItemDataSource().getBean();
            return Objects.nonNull(config) && config.isConfigured();
        }

        /**
         * Hook for the subclass field listeners; it re-evaluates every button condition.
         */
        void onConfigurationChange() {
            stateProcessor.apply();
        }

        private void buildForm() {
            // The binder is created first because getConfigForm binds its fields to it.
            binder = new MBeanFieldGroup<>(clazz);

            saveBtn = new FButton("Save");
            clearBtn = new FButton("Clear");
            testBtn = new FButton("Run test");
            discardBtn = new FButton("Discard");

            final MVerticalLayout settingsForm = new MVerticalLayout()
                    .withSizeUndefined()
                    .withMargin(false)
                    .add(getConfigForm(binder))
                    .add(new MCssLayout()
                            .add(saveBtn.withStyleName("margin-right"))
                            .add(discardBtn.withStyleName("margin-right", "l"))
                            .add(clearBtn.withStyleName("margin-right", "l"))
                            .add(testBtn)
                    );

            // Button rules, comparing the bound bean with the baseline. Save and Discard are on
            // only while the two differ. Clear is on only while they match and the service is
            // enabled. Run test also needs isConfigured. Example: after a user edits a field of an
            // enabled, saved config, Save and Discard are on and Clear and Run test are off. A
            // test therefore runs only on settings that match the baseline.
            stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> isNotificationChanged(originConfig, binder.getItemDataSource().getBean()),
                    saveBtn::setEnabled
            ));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> isNotificationChanged(originConfig, binder.getItemDataSource().getBean()),
                    discardBtn::setEnabled
            ));
            stateProcessor.add(clearBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> !isNotificationChanged(originConfig, binder.getItemDataSource().getBean()) && isConfigurationEnabled(),
                    clearBtn::setEnabled
            ));
            stateProcessor.add(testBtn, new ComponentStateProcessor.ConditionExecutor(
                    () -> !isNotificationChanged(originConfig, binder.getItemDataSource().getBean()) && isConfigurationEnabled() && isConfigured(),
                    testBtn::setEnabled
            ));

            // The test panel gets a fixed width of 400 pixels beside the form.
            testWidget = new NotificationsTestWidget();
            testWidget.setWidth(400F, Unit.PIXELS);

            add(new MCssLayout()
                    .add(settingsForm.withStyleName("left"))
                    .add(testWidget.withStyleName("right"))
                    .withStyleName("notification-settings-container")
            );
        }

        /**
         * Called only for editable roles. It wires the four buttons, then the test panel
         * callbacks, and adds the subclass listeners last.
         */
        private void bindListeners() {
            // The copy is taken before validation, so finalizeConfig never changes the bound bean.
            // A valid form sends a save-only event; an invalid one marks the empty required
            // fields.
            saveBtn.withListener((ClickListener & Serializable) event -> {
                T config = getConfig();

                if (isValid()) {
                    finalizeConfig(config);

                    confirmListener.onConfirm(new ConfigConfirmEvent<>(
                            this,
                            config,
                            false,
                            true)
                    );
                } else {
                    showRequired();
                }
            });

            // Rebinding the baseline through setConfig resets the fields, the button states and
            // the required markers in one step.
            discardBtn.withListener((ClickListener & Serializable) event -> {
                this.setConfig(originConfig);
            });

            // If the baseline is not the default config, a copy on which discard was called is
            // sent as a save, so the cleared settings are stored. Otherwise that copy is only
            // bound locally through setConfig and becomes the new baseline, and nothing is saved.
            // No validation or finalizeConfig runs on this path.
            clearBtn.withListener((ClickListener & Serializable) event -> {
                T config = getConfig();

                if (!originConfig.isDefault()) {
                    config.discard();

                    confirmListener.onConfirm(new ConfigConfirmEvent<>(
                            this,
                            config,
                            false,
                            true)
                    );
                } else {
                    config.discard();

                    this.setConfig(config);
                }
            });

            // Only a valid form is tested. A finalized copy goes out with runTest true and save
            // false, the view starts the test, and nothing is persisted.
            testBtn.withListener((ClickListener & Serializable) event -> {
                if (isValid()) {
                    T config = getConfig();

                    finalizeConfig(config);

                    confirmListener.onConfirm(new ConfigConfirmEvent<>(
                            this, config, true, false)
                    );
                } else {
                    showRequired();
                }
            });

            // While a test runs, every button and the binder are disabled, so the config under
            // test cannot be edited, saved or cleared.
            testWidget.setTestStartedListener(() -> {
                saveBtn.setEnabled(false);
                discardBtn.setEnabled(false);
                clearBtn.setEnabled(false);
                testBtn.setEnabled(false);
                binder.setEnabled(false);
            });

            // Recomputes the button rules before the fields are enabled again.
            testWidget.setTestFinishedListener(() -> {
                stateProcessor.apply();
                binder.setEnabled(true);
                // The form equals the baseline while a test runs. Reloading it reapplies the
                // subclass enablement, such as credentials with authentication off.
                this.setConfig(originConfig);
            });

            // Subclass listeners are added after the base has wired its buttons, so they run
            // alongside the base handlers.
            bindConfigFormListeners();
        }

        /**
         * Used only for READ_ONLY: all four buttons are switched off and the binder becomes
         * read-only.
         */
        private void disableForm() {
            saveBtn.setEnabled(false);
            discardBtn.setEnabled(false);
            clearBtn.setEnabled(false);
            testBtn.setEnabled(false);
            binder.setReadOnly(true);
        }

        @SuppressWarnings("unchecked")
        public void setConfig(T config) {
            originConfig = config;
            binder.setReadOnly(false);
            binder.clear();
            binder.setItemDataSource((T) config.copy());

            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
            }

            onConfigurationChange();

            hideRequired();
        }

        /**
         * Only one listener is kept. The button handlers call it with no null check, so it must be
         * set before any Save, Clear or Run test click.
         */
        public void addConfirmListener(ConfirmListener<ConfigConfirmEvent<T>> confirmListener) {
            this.confirmListener = confirmListener;
        }

        /**
         * Called once during buildForm with the fresh binder. It must bind its fields and return
         * the component placed above the buttons.
         */
        abstract Component getConfigForm(MBeanFieldGroup<T> binder);

        abstract void bindConfigFormListeners();

        /**
         * Delegates to the binder, whose validity covers the field validators, the required flags
         * and the converters.
         */
        private boolean isValid() {
            return binder.isValid();
        }

        /**
         * Walks only the fields listed in the map; UiUtils decides from each field's content
         * whether to show the message.
         */
        void showRequired() {
            for (Map.Entry<AbstractField<?>, String> entry : requiredErrorsMapping.entrySet()) {
                UiUtils.showRequiredIfFieldEmpty(entry.getKey(), entry.getValue());
            }
        }

        void hideRequired() {
            for (Map.Entry<AbstractField<?>, String> entry : requiredErrorsMapping.entrySet()) {
                UiUtils.hideRequiredIfNeeded(entry.getKey());
            }
        }

        @SuppressWarnings("unchecked")
        private T getConfig() {
            return (T) ((AbstractNotificationConfig) binder.getItemDataSource().getBean()).copy();
        }

        /**
         * Hook run on the outgoing copy before a save or test. It does nothing by default, and
         * EmailConfigWidget is the only subclass here that overrides it.
         */
        void finalizeConfig(T config) {

        }

        /**
         * The three display methods delegate to the test panel, so the view can show test progress
         * without reaching into the form's layout.
         */
        void showTestRunning(String title, String description) {
            testWidget.showTestRunning(title, description);
        }

        void showTestSucceed(String title, String description) {
            testWidget.showTestSucceed(title, description);
        }

        void showTestFailed(String title, String description, String errorMessage) {
            testWidget.showTestFailed(title, description, errorMessage);
        }

        /**
         * Subclasses fill this map during getConfigForm, and the base reads it in showRequired and
         * hideRequired.
         */
        protected Map<AbstractField<?>, String> getRequiredErrorsMapping() {
            return requiredErrorsMapping;
        }
    }

    /**
     * Event sent by the delivery forms. The source is the form. The config is a finalized copy for
     * Save and Run test, or a copy on which discard was called for Clear. bindListeners builds
     * each event as save-only or test-only, and the view reads the flags to choose between
     * persisting and testing.
     */
    static class ConfigConfirmEvent<U> extends EventObject {

        private static final long serialVersionUID = -5956524728316594942L;

        private final U config;
        private final boolean runTest;
        private final boolean save;

        ConfigConfirmEvent(Object source, U config, boolean runTest, boolean save) {
            super(source);
            this.config = config;
            this.runTest = runTest;
            this.save = save;
        }

        public U getConfig() {
            return config;
        }

        public boolean isRunTest() {
            return runTest;
        }

        public boolean isSave() {
            return save;
        }
    }

    /**
     * Form for the two fully qualified domain name options of NotificationConfig. It is its own
     * click listener for Save, and a baseline with a bound copy drives Save and Discard through
     * the state processor.
     */
    private static class AdvancedNotificationSettings extends AbstractWidget implements HasConfig<NotificationConfig>,
            Button.ClickListener, HasConfirmListener<AdvancedNotificationSettings.ConfirmEvent> {

        private static final long serialVersionUID = 6857258569648154144L;

        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private ConfirmListener<AdvancedNotificationSettings.ConfirmEvent> confirmListener;
        private MBeanFieldGroup<NotificationConfig> binder;
        private NotificationConfig currentConfig;

        AdvancedNotificationSettings(Role role) {
            super(role);
        }

        @Override
        public void build() {
            final MLabel globalOptions = new MLabel()
                    .withValue("<h3>Global options</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch fqdnInTitleSwitch = new Switch();
            MLabel fqdnInTitleSwitchCaption = new MLabel()
                    .withContent("Show system FQDN in notification title");
            fqdnInTitleSwitchCaption.setSizeUndefined();
            MCssLayout fqdnInTitleRow = new MCssLayout()
                    .add(fqdnInTitleSwitch)
                    .add(fqdnInTitleSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");


            Switch fqdnInTextSwitch = new Switch();
            MLabel fqdnInTextSwitchCaption = new MLabel()
                    .withContent("Show system FQDN in notification text");
            fqdnInTextSwitchCaption.setSizeUndefined();
            MCssLayout fqdnInTextRow = new MCssLayout()
                    .add(fqdnInTextSwitch)
                    .add(fqdnInTextSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout globalOptionContainer = new MCssLayout()
                    .add(globalOptions)
                    .add(fqdnInTitleRow)
                    .add(fqdnInTextRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            // The listeners are registered before the binder exists. configurationChanged reads
            // the binder only when a value changes, which happens after setConfig has bound a
            // bean.
            fqdnInTitleSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            fqdnInTextSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            binder = new MBeanFieldGroup<>(NotificationConfig.class);
            binder.bind(fqdnInTitleSwitch, "fqdnInNotificationTitle");
            binder.bind(fqdnInTextSwitch, "fqdnInNotificationText");

            binder.withEagerValidation();

            // withListener(this) routes Save clicks to buttonClick.
            MButton saveBtn = new FButton("Save")
                    .withListener(this)
                    .withStyleName("margin-right");

            // Discard rebinds the baseline, which also recomputes both buttons.
            MButton discardBtn = new FButton("Discard")
                    .withListener((ClickListener & Serializable) event -> setConfig(currentConfig));

            with(new MCssLayout()
                    .withFullWidth()
                    .add(new MCssLayout()
                            .withWidth("500px")
                            .add(globalOptionContainer)));

            with(new MCssLayout()
                    .withStyleName("margin-top")
                    .add(saveBtn)
                    .add(discardBtn));

            setMargin(new MarginInfo(false, false, true, false));

            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
                saveBtn.setEnabled(false);
            }

            // Both buttons are on only while a switch differs from the baseline.
            stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(
                    this::isAdvancedNotificationSettingsChanged,
                    saveBtn::setEnabled
            ));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(
                    this::isAdvancedNotificationSettingsChanged,
                    discardBtn::setEnabled
            ));
        }

        @Override
        public void buttonClick(ClickEvent event) {
            if (binder.isValid()) {
                final NotificationConfig editConfig = binder.getItemDataSource().getBean();

                if (Objects.equals(currentConfig, editConfig)) {
                    return;
                }

                confirmListener.onConfirm(new ConfirmEvent(this, editConfig));
            }
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void setConfig(NotificationConfig config) {
            currentConfig = config;
            binder.setReadOnly(false);
            binder.setItemDataSource(config.copy());

            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
            }

            stateProcessor.apply();
        }

        /**
         * Only the two displayed options count as a change.
         */
        private boolean isAdvancedNotificationSettingsChanged() {
            NotificationConfig configCopy = binder.getItemDataSource().getBean().copy();

            return currentConfig.getFqdnInNotificationText() != configCopy.getFqdnInNotificationText()
                    || currentConfig.getFqdnInNotificationTitle() != configCopy.getFqdnInNotificationTitle();
        }

        private void configurationChanged() {
            stateProcessor.apply();
        }

        /**
         * Carries the edited NotificationConfig from the form to the view's confirm listener.
         */
        static class ConfirmEvent extends EventObject {

            private static final long serialVersionUID = 4607052159276278763L;

            private final NotificationConfig notificationConfig;

            ConfirmEvent(Object source, NotificationConfig notificationConfig) {
                super(source);
                this.notificationConfig = notificationConfig;
            }

            public NotificationConfig getNotificationConfig() {
                return notificationConfig;
            }
        }
    }

    /**
     * Rules form with grouped switches for discoveries, backups, configuration changes, imports,
     * system access and job results, plus a diff context size limited to 1 to 20. It uses the same
     * baseline-and-copy pattern as the advanced form.
     */
    private static class NotificationSettingsWidget extends AbstractWidget implements HasConfig<NotificationConfig>,
            Button.ClickListener, HasConfirmListener<NotificationSettingsWidget.ConfirmEvent> {

        private static final long serialVersionUID = -8939687731583417163L;

        static class ConfirmEvent extends EventObject {

            private static final long serialVersionUID = -1501881690500827592L;

            private final NotificationConfig notificationConfig;

            ConfirmEvent(Object source, NotificationConfig notificationConfig) {
                super(source);
                this.notificationConfig = notificationConfig;
            }

            public NotificationConfig getNotificationConfig() {
                return notificationConfig;
            }
        }

        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        private ConfirmListener<ConfirmEvent> confirmListener;
        private MBeanFieldGroup<NotificationConfig> binder;
        /**
         * Kept in a member because buttonClick checks and focuses it when the form is invalid.
         */
        private IntegerField diffContextSizeNumberFiled;
        private NotificationConfig currentConfig;

        NotificationSettingsWidget(Role role) {
            super(role);
        }

        @Override
        public void build() {
            /********** DISCOVERIES **********/
            MLabel discoveryNotifications = new MLabel()
                    .withContent("<h3>Discovery notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch failedDiscoverySwitch = new Switch();
            MLabel failedDiscoverySwitchCaption = new MLabel()
                    .withContent("Failed discovery");
            failedDiscoverySwitchCaption.setSizeUndefined();
            MCssLayout failedDiscoveryRow = new MCssLayout()
                    .add(failedDiscoverySwitch, failedDiscoverySwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch successfulDiscoverySwitch = new Switch();
            MLabel successfulDiscoverySwitchCaption = new MLabel()
                    .withContent("Successful discovery");
            successfulDiscoverySwitchCaption.setSizeUndefined();
            MCssLayout successfulDiscoveryRow = new MCssLayout()
                    .add(successfulDiscoverySwitch, successfulDiscoverySwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout discoveryContainer = new MCssLayout()
                    .add(discoveryNotifications, failedDiscoveryRow, successfulDiscoveryRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            /********** BACKUPS **********/
            MLabel backupNotifications = new MLabel()
                    .withContent("<h3>Backup notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch failedBackupSwitch = new Switch();
            MLabel failedBackupSwitchCaption = new MLabel()
                    .withContent("Failed backup");
            failedBackupSwitchCaption.setSizeUndefined();
            MCssLayout failedBackupRow = new MCssLayout()
                    .add(failedBackupSwitch, failedBackupSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch successfulBackupSwitch = new Switch();
            MLabel successfulBackupSwitchCaption = new MLabel()
                    .withContent("Successful backup");
            successfulBackupSwitchCaption.setSizeUndefined();
            MCssLayout successBackupRow = new MCssLayout()
                    .add(successfulBackupSwitch, successfulBackupSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout backupContainer = new MCssLayout()
                    .add(backupNotifications, failedBackupRow, successBackupRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            /********** CONFIG CHANGE **********/
            MLabel configChangeNotifications = new MLabel()
                    .withContent("<h3>Configuration change notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch configurationChangedSwitch = new Switch();
            MLabel changedBackupsSwitchCaption = new MLabel()
                    .withContent("Configuration change summary");
            changedBackupsSwitchCaption.setSizeUndefined();
            MCssLayout changedBackupsRow = new MCssLayout()
                    .add(configurationChangedSwitch, changedBackupsSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch configurationDiffSwitch = new Switch();
            MLabel configurationDiffSwitchCaption = new MLabel()
                    .withContent("Configuration change diff");
            configurationDiffSwitchCaption.setSizeUndefined();
            MCssLayout configurationDiffRow = new MCssLayout()
                    .add(configurationDiffSwitch, configurationDiffSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            diffContextSizeNumberFiled = new FIntegerField();
            // Validation runs as the value changes but its indicator is hidden. The visible
            // feedback is Save staying off and the warning from buttonClick.
            diffContextSizeNumberFiled.setEagerValidation(true);
            diffContextSizeNumberFiled.setWidth(80.0f, Unit.PIXELS);
            diffContextSizeNumberFiled.setValidationVisible(false);
            // The range is inclusive: 1 and 20 pass, while 0 and 21 fail. The validator is given
            // an empty message.
            diffContextSizeNumberFiled.addValidator(new IntegerRangeValidator(
                    "", 1, 20));

            MLabel diffContextSizeCaption = new MLabel()
                    .withContent("Diff before and after lines");
            diffContextSizeCaption.setSizeUndefined();
            MCssLayout diffContextSizeRow = new MCssLayout()
                    .add(diffContextSizeNumberFiled, diffContextSizeCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout configChangeContainer = new MCssLayout()
                    .add(configChangeNotifications, changedBackupsRow, configurationDiffRow, diffContextSizeRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            /********** IMPORTS **********/
            MLabel importNotifications = new MLabel()
                    .withContent("<h3>Import notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch failedImportSwitch = new Switch();
            MLabel failedImportSwitchCaption = new MLabel()
                    .withContent("Failed import");
            failedImportSwitchCaption.setSizeUndefined();
            MCssLayout failedImportRow = new MCssLayout()
                    .add(failedImportSwitch, failedImportSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch successfulImportSwitch = new Switch();
            MLabel successfulImportSwitchCaption = new MLabel()
                    .withContent("Successful import");
            successfulImportSwitchCaption.setSizeUndefined();
            MCssLayout successfulImportRow = new MCssLayout()
                    .add(successfulImportSwitch, successfulImportSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout importContainer = new MCssLayout()
                    .add(importNotifications, failedImportRow, successfulImportRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            /********** SYSTEM ACCESS **********/
            MLabel systemAccessNotifications = new MLabel()
                    .withContent("<h3>System access notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch failedUserLoginSwitch = new Switch();
            MLabel failedUserLoginSwitchCaption = new MLabel()
                    .withContent("Failed user login");
            failedUserLoginSwitchCaption.setSizeUndefined();
            MCssLayout failedUserLoginRow = new MCssLayout()
                    .add(failedUserLoginSwitch, failedUserLoginSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch successfulUserLoginSwitch = new Switch();
            MLabel successfulUserLoginSwitchCaption = new MLabel()
                    .withContent("Successful user login");
            successfulUserLoginSwitchCaption.setSizeUndefined();
            MCssLayout successfulUserLoginRow = new MCssLayout()
                    .add(successfulUserLoginSwitch, successfulUserLoginSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch userLogoutSwitch = new Switch();
            MLabel userLogoutSwitchCaption = new MLabel()
                    .withContent("User logout");
            userLogoutSwitchCaption.setSizeUndefined();
            MCssLayout userLogoutRow = new MCssLayout()
                    .add(userLogoutSwitch, userLogoutSwitchCaption)
                    .withWidth(100.0f, Sizeable.Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout systemAccessContainer = new MCssLayout()
                    .add(systemAccessNotifications, failedUserLoginRow, successfulUserLoginRow, userLogoutRow)
                    .withStyleName("notifications-group")
                    .withWidth(100, Sizeable.Unit.PERCENTAGE);

            /********** JOB RESULTS **********/
            MLabel scanResultNotification = new MLabel()
                    .withContent("<h3>Job results notifications</h3>")
                    .withContentMode(ContentMode.HTML);

            Switch scanResultSwitch = new Switch();
            MLabel scanResultSwitchCaption = new MLabel()
                    .withContent("Network Scan results");
            scanResultSwitchCaption.setSizeUndefined();
            MCssLayout scanResultRow = new MCssLayout()
                    .add(scanResultSwitch, scanResultSwitchCaption)
                    .withWidth(100f, Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            Switch pushResultSwitch = new Switch();
            MLabel pushResultSwitchCaption = new MLabel()
                    .withContent("Mass Config Push results");
            pushResultSwitchCaption.setSizeUndefined();
            MCssLayout pushResultRow = new MCssLayout()
                    .add(pushResultSwitch, pushResultSwitchCaption)
                    .withWidth(100f, Unit.PERCENTAGE)
                    .withStyleName("switch-row");

            MCssLayout jobResultsContainer = new MCssLayout()
                    .add(scanResultNotification, scanResultRow, pushResultRow)
                    .withStyleName("notifications-group")
                    .withWidth(100f, Unit.PERCENTAGE);

            /********** NOTIFICATION SETTINGS SAVE BUTTON **********/
            MButton save = new MButton("Save")
                    .withListener(this)
                    .withStyleName("margin-right");

            MButton discardBtn = new FButton("Discard")
                    .withListener((ClickListener & Serializable) event -> setConfig(currentConfig));

            // Each of the fourteen bound fields reruns the button rules when its value changes.
            failedDiscoverySwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            successfulDiscoverySwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            failedBackupSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            successfulBackupSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            configurationChangedSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            configurationDiffSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            diffContextSizeNumberFiled.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            failedImportSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            successfulImportSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            failedUserLoginSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            successfulUserLoginSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            userLogoutSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            scanResultSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());
            pushResultSwitch.addValueChangeListener((ValueChangeListener & Serializable) event -> configurationChanged());

            // Save also requires a valid binder. Example: with a baseline size of 3, typing 25
            // makes the form changed but invalid, so Save is off and Discard stays on to revert
            // it.
            stateProcessor.add(save, new ComponentStateProcessor.ConditionExecutor(
                    () -> isNotificationSettingsChanged() && binder.isValid(),
                    save::setEnabled
            ));
            stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(
                    this::isNotificationSettingsChanged,
                    discardBtn::setEnabled
            ));

            // The binder is created after the rules are registered; their lambdas read it only
            // when they are evaluated.
            binder = new MBeanFieldGroup<>(NotificationConfig.class);
            binder.bind(failedDiscoverySwitch, "notifyOnFailedDiscoveries");
            binder.bind(successfulDiscoverySwitch, "notifyOnSuccessfulDiscoveries");
            binder.bind(failedBackupSwitch, "notifyOnFailedBackups");
            binder.bind(successfulBackupSwitch, "notifyOnSuccessfulBackups");
            binder.bind(configurationChangedSwitch, "notifyOnChangedBackups");
            binder.bind(configurationDiffSwitch, "notifyWithConfigurationDiff");
            binder.bind(diffContextSizeNumberFiled, "diffContextSize");
            binder.bind(failedImportSwitch, "notifyOnFailedImport");
            binder.bind(successfulImportSwitch, "notifyOnSuccessfulImport");
            binder.bind(failedUserLoginSwitch, "notifyOnFailedUserLogin");
            binder.bind(successfulUserLoginSwitch, "notifyOnSuccessfulUserLogin");
            binder.bind(userLogoutSwitch, "notifyOnUserLogout");
            binder.bind(scanResultSwitch, "notifyOnScanHistoryJobCreated");
            binder.bind(pushResultSwitch, "notifyOnPushHistoryJobCreated");
            binder.withEagerValidation();

            // The groups are arranged into three columns of 500 pixels each.
            with(new MCssLayout()
                    .withFullWidth()
                    .add(new MCssLayout().withWidth("500px")
                            .add(discoveryContainer, backupContainer, configChangeContainer))
                    .add(new MCssLayout().withWidth("500px")
                            .add(importContainer, systemAccessContainer))
                    .add(new MCssLayout().withWidth("500px")
                            .add(jobResultsContainer)));

            with(new MCssLayout()
                    .withStyleName("margin-top")
                    .add(save)
                    .add(discardBtn));

            setMargin(new MarginInfo(false, false, true, false));

            // READ_ONLY users get a read-only binder and a disabled Save.
            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
                save.setEnabled(false);
            }
        }

        @Override
        public void setConfig(NotificationConfig config) {
            currentConfig = config;
            binder.setReadOnly(false);
            binder.setItemDataSource(config.copy());

            if (getRole() == Role.READ_ONLY) {
                binder.setReadOnly(true);
            }

            stateProcessor.apply();
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        @Override
        public void buttonClick(ClickEvent event) {
            if (binder.isValid()) {
                final NotificationConfig editConfig = binder.getItemDataSource().getBean();

                if (Objects.equals(currentConfig, editConfig)) {
                    return;
                }

                confirmListener.onConfirm(new ConfirmEvent(this, editConfig));

            } else if (!diffContextSizeNumberFiled.isValid()) {
                diffContextSizeNumberFiled.focus();
                UiUtils.showNotification("Info",
                        "Diff before and after lines accept values between 1 and 20",
                        Notification.Type.WARNING_MESSAGE);
            }
        }

        private boolean isNotificationSettingsChanged() {
            // Compares all fourteen displayed properties. The diff size is compared with
            // Objects.equals, and the rest with !=.
            NotificationConfig configCopy = binder.getItemDataSource().getBean().copy();

            return currentConfig.getNotifyOnFailedDiscoveries() != configCopy.getNotifyOnFailedDiscoveries()
                    || currentConfig.getNotifyOnSuccessfulDiscoveries() != configCopy.getNotifyOnSuccessfulDiscoveries()
                    || currentConfig.getNotifyOnFailedBackups() != configCopy.getNotifyOnFailedBackups()
                    || currentConfig.getNotifyOnSuccessfulBackups() != configCopy.getNotifyOnSuccessfulBackups()
                    || currentConfig.getNotifyOnChangedBackups() != configCopy.getNotifyOnChangedBackups()
                    || currentConfig.getNotifyWithConfigurationDiff() != configCopy.getNotifyWithConfigurationDiff()
                    || !Objects.equals(currentConfig.getDiffContextSize(), configCopy.getDiffContextSize())
                    || currentConfig.getNotifyOnFailedImport() != configCopy.getNotifyOnFailedImport()
                    || currentConfig.getNotifyOnSuccessfulImport() != configCopy.getNotifyOnSuccessfulImport()
                    || currentConfig.getNotifyOnFailedUserLogin() != configCopy.getNotifyOnFailedUserLogin()
                    || currentConfig.getNotifyOnSuccessfulUserLogin() != configCopy.getNotifyOnSuccessfulUserLogin()
                    || currentConfig.getNotifyOnUserLogout() != configCopy.getNotifyOnUserLogout()
                    || currentConfig.isNotifyOnScanHistoryJobCreated() != configCopy.isNotifyOnScanHistoryJobCreated()
                    || currentConfig.isNotifyOnPushHistoryJobCreated() != configCopy.isNotifyOnPushHistoryJobCreated();
        }

        private void configurationChanged() {
            stateProcessor.apply();
        }
    }

    /**
     * Lets the view push a saved config into any registered form without knowing its type. Both
     * NotificationConfig forms implement it.
     */
    public interface HasConfig<T> {

        void setConfig(T config);
    }
}
