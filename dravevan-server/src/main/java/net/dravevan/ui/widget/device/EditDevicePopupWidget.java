/*
 * A popup form for editing one device's address, description, owner, schedule, credentials and
 * managed flag. init fills every field from a Device and must run before setSchedules or a save,
 * because both use the stored device. Save or Enter runs onConfirmation, which checks the address
 * and writes schedule, credentials and managed state straight onto the device. It then sends the
 * device, together with address, description and owner values, to the single confirm listener.
 * Cancel sends a decline event, while Esc only hides the popup. The Esc and Enter shortcuts are
 * registered only while the popup is visible.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.Collection;
import java.util.EventObject;
import java.util.Objects;
import java.util.Set;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.DeclineListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.HasDeclineListener;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FTextField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.widget.DeviceCredentialComboBox;
import net.dravevan.ui.widget.EnablePasswordComboBox;
import net.dravevan.ui.widget.ScheduleComboBox;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class EditDevicePopupWidget extends PopupView implements HasConfirmListener<EventObject>, HasDeclineListener<EventObject> {

    /**
     * Holds HTML that init builds around the escaped device address; undefined width lets the
     * MIDDLE_CENTER alignment center it.
     */
    private final MLabel titleLabel = new MLabel()
            .withStyleName(
                    "white-space-break",
                    "text-center"
            )
            .withContentMode(ContentMode.HTML)
            .withWidthUndefined();

    /**
     * The required flag is what makes isValid fail on an empty value in onConfirmation, which then
     * blocks the save and refocuses this field.
     */
    private final FTextField addressTextField = new FTextField("Address")
            .withRequiredError("Address must not be empty")
            .withNullSettingsAllowed(false)
            .withRequired(true)
            .withFullWidth();

    /**
     * The empty null representation shows a device with no description as a blank field rather
     * than a null marker.
     */
    private final FTextField descriptionTextField = new FTextField("Description")
            .withNullRepresentation("")
            .withMaxLength(255)
            .withFullWidth();

    private final ComboBox ownerComboBox = new ComboBox("Owner");

    private final ScheduleComboBox schedulesComboBox = new ScheduleComboBox("Schedule")
            .withNullSelectionAllowed(false)
            .withFullWidth();

    /**
     * The caption is inverted: checked means unmanaged, so init stores !isManaged and
     * onConfirmation writes back !getValue.
     */
    private final CheckBox manageCheckBox = new CheckBox("Do not manage this device");

    private final DeviceCredentialComboBox deviceCredentialComboBox;

    private final EnablePasswordComboBox enablePasswordComboBox;

    private final ShortcutListener escShortcutListener;

    private final ShortcutListener enterShortcutListener;

    /**
     * Holds one listener, replaced on each add call; onConfirmation calls it without a null check,
     * so it must be set before Save or Enter is used.
     */
    private ConfirmListener<EventObject> confirmListener;

    /**
     * Holds one listener, replaced on each add call; the Cancel button calls it without a null
     * check.
     */
    private DeclineListener<EventObject> declineListener;

    /**
     * Assigned only in the public constructor after the private one returns; init reads it to list
     * owner usernames.
     */
    private VaadinUserManagementService vaadinUserManagementService;

    /**
     * Set by init and changed in place by onConfirmation, so listeners receive the same object
     * with schedule, credentials and managed flag already updated.
     */
    private Device device;

    /**
     * Kept in step with the owner combo by its value listener and reset by init; onConfirmation
     * sends it unchanged in the confirm event.
     */
    private String selectedOwnerName;

    public EditDevicePopupWidget(Role role,
                                 SystemAccount account,
                                 VaadinCredentialService publicVaadinDeviceCredentialService,
                                 VaadinCommentService vaadinCommentService,
                                 VaadinUserManagementService vaadinUserManagementService) {
        // Creates the content layout here so the private constructor can pass the same instance to
        // PopupView and then fill it.
        this(role, account, publicVaadinDeviceCredentialService, vaadinCommentService, new MVerticalLayout());
        this.vaadinUserManagementService = vaadinUserManagementService;
    }

    private EditDevicePopupWidget(Role role,
                                  SystemAccount account,
                                  VaadinCredentialService deviceCredentialService,
                                  VaadinCommentService vaadinCommentService,
                                  MVerticalLayout content) {
        super(null, content);

        ownerComboBox.setWidth(100, Sizeable.Unit.PERCENTAGE);
        ownerComboBox.setNullSelectionAllowed(false);
        // With no null selection and no typing, a value can change only by picking an existing
        // entry, which the listener below then copies.
        ownerComboBox.setTextInputAllowed(false);
        ownerComboBox.addValueChangeListener(
                (Property.ValueChangeListener & Serializable) event -> selectedOwnerName = (String) event.getProperty().getValue());

        // only admins(top level) can see the OWNER settings
        ownerComboBox.setVisible(Role.ADMINISTRATOR.equals(role));


        this.deviceCredentialComboBox = new DeviceCredentialComboBox(role, account, deviceCredentialService, vaadinCommentService);
        this.deviceCredentialComboBox.setWidth("100%");

        this.enablePasswordComboBox = new EnablePasswordComboBox(role, account, deviceCredentialService, vaadinCommentService);
        this.enablePasswordComboBox.setWidth("100%");

        MButton cancelButton = new FButton("Cancel");
        // 27 = escape key
        this.escShortcutListener = new AbstractField.FocusShortcut(cancelButton, 27) {
            @Override
            public void handleAction(Object sender, Object target) {
                setPopupVisible(false);
            }
        };

        MButton confirmButton = new FButton("Save");
        // 13 = enter key
        this.enterShortcutListener = new AbstractField.FocusShortcut(confirmButton, 13) {
            @Override
            public void handleAction(Object sender, Object target) {
                // Enter takes the same path as the Save button, including the address check.
                onConfirmation();
            }
        };

        cancelButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Only notifies the listener; hiding the popup, if wanted, is left to the
                // listener.
                declineListener.onDecline(new EditDeviceDeclineEvent(EditDevicePopupWidget.this));
            }
        });

        confirmButton.addClickListener((Button.ClickListener & Serializable) event -> onConfirmation());

        QuestionMarkButton hintButton = new QuestionMarkButton().withHintWindow("Do not manage this device",
                        "Devices in Dravevan can have two states - \"Managed\" and \"Un-managed\"<p>" +
                                "When you un-manage a device, Dravevan will not run any jobs on this device.<br>" +
                                "(discovery and backup will not run, and you can't do a Mass Config Push on this device)<p>" +
                                "This allows you to disconnect / remove devices from your network, but keep them in Dravevan.");

        content.withWidth("500px")
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withMargin(true)
                .add(titleLabel)
                .add(addressTextField)
                .add(new MFormLayout()
                        .withFullWidth()
                        .withMargin(false)
                        .withStyleName("padding-top")
                        .with(descriptionTextField)
                        .with(ownerComboBox)
                        .with(schedulesComboBox)
                        .with(deviceCredentialComboBox)
                        .with(enablePasswordComboBox))
                .add(new MHorizontalLayout()
                        .withMargin(new MarginInfo(true, false, false, false))
                        .withWidthUndefined()
                        .withSpacing(false)
                        .add(manageCheckBox).add(hintButton))
                .add(new MHorizontalLayout().add(cancelButton).add(confirmButton).withSpacing(true));

        // Shortcuts are added on show and removed on hide so Esc and Enter do nothing while the
        // popup is closed; hiding also closes any windows the combo boxes or hint button opened.
        addPopupVisibilityListener((PopupVisibilityListener & Serializable) event -> {
            if (event.isPopupVisible()) {
                addShortcutListener(this.escShortcutListener);
                addShortcutListener(this.enterShortcutListener);

                addressTextField.focus();
            } else {
                removeShortcutListener(this.escShortcutListener);
                removeShortcutListener(this.enterShortcutListener);

                deviceCredentialComboBox.closeWindow();
                enablePasswordComboBox.closeWindow();
                hintButton.closeWindow();
            }
        });

        // Keeps the popup open when the pointer leaves it, so it closes only through the
        // shortcuts, buttons or code.
        this.setHideOnMouseOut(false);
    }

    @Override
    public void addConfirmListener(ConfirmListener<EventObject> confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void addDeclineListener(DeclineListener<EventObject> declineListener) {
        this.declineListener = declineListener;
    }

    /**
     * Reloads every field, so one popup can be reused for different devices; call it before each
     * display.
     */
    public void init(Device device, Set<Schedule> availableSchedules) {
        this.device = device;

        this.titleLabel.setValue("<h2 class=\"margin-bottom s\">Edit device</h2>" +
                "<h3 class=\"no-margin s\">" + escapeHtml(device.getAddress()) + "</h3>");

        addressTextField.setValue(device.getAddress());

        descriptionTextField.setValue(device.getDescription());

        Collection<String> userNames = vaadinUserManagementService.getUsernames(true);

        ownerComboBox.clear();
        ownerComboBox.addItems(userNames);

        if (Objects.isNull(device.getOwner())) {
            // A device with no owner is shown as "None"; otherwise the owner's username is
            // selected, e.g. owner "alice" selects "alice".
            selectedOwnerName = "None";
        } else {
            selectedOwnerName = device.getOwner().getUsername();
        }
        // selectedOwnerName is assigned after clear and addItems, so any listener updates those
        // calls trigger are overwritten before this select.
        ownerComboBox.select(selectedOwnerName);


        setSchedules(availableSchedules);

        // Resetting before the optional bind stops a credential from the previously edited device
        // from staying selected when this device has none.
        deviceCredentialComboBox.reset();
        if (Objects.nonNull(device.getBoundDeviceCredential())) {
            deviceCredentialComboBox.bindDeviceCredential(device.getBoundDeviceCredential());
        }

        enablePasswordComboBox.reset();
        if (Objects.nonNull(device.getBoundEnablePassword())) {
            enablePasswordComboBox.bindEnablePassword(device.getBoundEnablePassword());
        }

        manageCheckBox.setValue(!device.isManaged());
    }

    /**
     * Preselects using the device's current schedule and track-default flag, so init must have set
     * device first.
     */
    public void setSchedules(Set<Schedule> availableSchedules) {
        schedulesComboBox.setSchedules(
                availableSchedules,
                device.getSchedule(), device.getTrackDefaultSchedule());
    }

    private void onConfirmation() {
        // An empty address fails the required check; the save stops here and nothing on the device
        // is changed.
        if (!addressTextField.isValid()) {
            addressTextField.focus();
            return;
        }

        // Unchanged addresses become null, compared trimmed and ignoring case: stored "Router1"
        // with input " router1 " gives null, while "router2" gives "router2".
        String newAddress = device.getAddress().equalsIgnoreCase(addressTextField.getValue().trim()) ? null : addressTextField.getValue().trim();

        String newDescription = descriptionTextField.getValue();
        newDescription = newDescription == null ? null : newDescription.trim();
        // The description is also trimmed, and null means unchanged: stored "core" with input "
        // core " gives null.
        if (newDescription != null && newDescription.equals(device.getDescription())) {
            newDescription = null;
        }

        // X is the chosen schedule and Y the track-default flag, both copied onto the device.
        Tuple<Schedule, Boolean> selectedSchedule = schedulesComboBox.getSelected();
        device.setSchedule(selectedSchedule.getX());
        device.setTrackDefaultSchedule(selectedSchedule.getY());

        device.setBoundDeviceCredential(deviceCredentialComboBox.getSelectedDeviceCredential());
        device.setBoundEnablePassword(enablePasswordComboBox.getSelectedEnablePassword());

        device.setManaged(!manageCheckBox.getValue());

        // The event carries the updated device, plus the address and description, which are null
        // when unchanged, and the selected owner name.
        confirmListener.onConfirm(
                new EditDeviceConfirmEvent(
                        this,
                        device,
                        newAddress,
                        newDescription,
                        selectedOwnerName)
        );
    }

    // escapes text placed into the HTML title label
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first so the ampersands added by the later replacements are not escaped
        // again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
