/*
 * Lets a user edit the schedule, device credential, enable password and managed flag of several
 * devices at once, plus the owner when the role is ADMINISTRATOR. Each call to init rebuilds the
 * layout, which locks every field. It then groups the devices with sort and uses each SortResult
 * mismatch flag either to preset the shared value or to show a warning label. Lock buttons toggle
 * whether a field is enabled, and enabled means "apply on save". onConfirmation writes only the
 * enabled fields onto the same Device objects and reports them to the single confirm listener, so
 * addConfirmListener and init must both run before Save is used.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.widget.DeviceCredentialComboBox;
import net.dravevan.ui.widget.EnablePasswordComboBox;
import net.dravevan.ui.widget.ScheduleComboBox;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.util.Assert;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Also acts as an EventListener, but onEvent forwards incoming events only to the credential combo
 * box.
 */
public class EditMultipleDevicesPopupWidget extends PopupView implements HasConfirmListener<EventObject>, EventListener<DravevanEvent> {

    /**
     * Rendered as HTML; init fills it with a heading that carries the device count.
     */
    private final MLabel titleLabel = new MLabel().withContentMode(ContentMode.HTML).withWidthUndefined();
    /**
     * Items are filled only by configureOwner, which runs for administrators only; every value
     * change is copied into selectedOwnerName.
     */
    private final ComboBox ownerComboBox = new ComboBox("Owner");
    /**
     * Each warning label here and below is shown exactly when the matching SortResult mismatch
     * flag is true. The owner label is also hidden for non-administrators by build.
     */
    private final MLabel ownerWarningLabel = new MLabel().withContentMode(ContentMode.HTML)
            .withContent("<div>Owner differs<div></div>across selected devices</div>")
            .withWidthUndefined()
            .withStyleName("bold", "font-small", "text-center");
    private final ScheduleComboBox schedulesComboBox = new ScheduleComboBox("Schedule");
    private final MLabel scheduleWarningLabel = new MLabel().withContentMode(ContentMode.HTML)
            .withContent("<div>Schedule configuration differs<div></div>across selected devices</div>")
            .withWidthUndefined()
            .withStyleName("bold", "font-small", "text-center");
    /**
     * Built in the constructor rather than inline because it needs the role, account and services
     * passed to the constructor.
     */
    private final DeviceCredentialComboBox deviceCredentialComboBox;
    private final MLabel deviceCredentialWarningLabel = new MLabel().withContentMode(ContentMode.HTML)
            .withContent("<div>Credentials configuration differs<div></div>across selected devices<div>")
            .withWidthUndefined()
            .withStyleName("bold", "font-small", "text-center");
    private final EnablePasswordComboBox enablePasswordComboBox;
    private final MLabel enablePasswordWarningLabel = new MLabel().withContentMode(ContentMode.HTML)
            .withContent("<div>Enable password configuration differs<div></div>across selected devices<div>")
            .withWidthUndefined()
            .withStyleName("bold", "font-small", "text-center");
    /**
     * Checked means "not managed", so onConfirmation stores the inverse of this value as the
     * device's managed flag.
     */
    private final MCheckBox manageCheckBox = new MCheckBox("Do not manage these devices");
    private final MLabel manageWarningLabel = new MLabel().withContentMode(ContentMode.HTML)
            .withContent("<div>Managed devices differs<div></div>across selected devices<div>")
            .withWidthUndefined()
            .withStyleName("bold", "font-small", "text-center");

    /**
     * Set by init and read by onConfirmation, which changes these same Device instances in place
     * before handing the collection to the listener.
     */
    private Collection<Device> devices;

    /**
     * Holds only one listener; a later addConfirmListener call replaces the earlier one.
     * onConfirmation calls it without a null check once any field is unlocked.
     */
    private ConfirmListener<EventObject> confirmListener;

    private QuestionMarkButton hintButton;

    private VaadinUserManagementService vaadinUserManagementService;

    /**
     * Cleared by init, preset by configureOwner and then kept in step with the owner combo box;
     * onConfirmation reads it only when the role is ADMINISTRATOR and the owner field is unlocked.
     */
    private String selectedOwnerName;

    /**
     * Assigned by the public constructor only after the private one has already called build. That
     * first build therefore sees a null role and hides the owner row, and the row follows the real
     * role from the first init onward.
     */
    private Role role;


    /**
     * Delegates to the private constructor with a fresh layout, then stores the values that the
     * private constructor does not take.
     */
    public EditMultipleDevicesPopupWidget(Role role,
                                          SystemAccount account,
                                          VaadinCredentialService publicVaadinDeviceCredentialService,
                                          VaadinCommentService vaadinCommentService,
                                          VaadinUserManagementService vaadinUserManagementService) {

        this(role, account, publicVaadinDeviceCredentialService, vaadinCommentService, new MVerticalLayout());

        this.vaadinUserManagementService = vaadinUserManagementService;
        this.role = role;
    }

    /**
     * Takes the layout as a parameter so the same instance can serve as the popup content and be
     * handed to build.
     */
    private EditMultipleDevicesPopupWidget(Role role,
                                           SystemAccount account,
                                           VaadinCredentialService publicVaadinDeviceCredentialService,
                                           VaadinCommentService vaadinCommentService,
                                           MVerticalLayout content) {
        // The layout becomes the popup's large component, which is how init later finds it again
        // through getContent().getPopupComponent().
        super(null, content);

        this.ownerComboBox.setWidth(17, Unit.EM);
        this.ownerComboBox.setNullSelectionAllowed(false);
        this.ownerComboBox.setTextInputAllowed(false);
        // The intersection cast makes the lambda Serializable, as Vaadin session state may be
        // serialized; the other listeners in this class use the same pattern.
        this.ownerComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            selectedOwnerName = (String) event.getProperty().getValue();
        });

        this.schedulesComboBox.setNullSelectionAllowed(false);
        this.schedulesComboBox.setWidth(17, Unit.EM);

        // Both password-style combo boxes get the same role, account and services. Their enabled
        // state is later driven by the lock buttons.
        this.deviceCredentialComboBox = new DeviceCredentialComboBox(role,
                account,
                publicVaadinDeviceCredentialService,
                vaadinCommentService);

        this.deviceCredentialComboBox.setWidth(17, Unit.EM);

        this.enablePasswordComboBox = new EnablePasswordComboBox(role,
                account,
                publicVaadinDeviceCredentialService,
                vaadinCommentService);
        this.enablePasswordComboBox.setWidth(17, Unit.EM);

        // The hint explains the checkbox in the "manage" row; it opens its own window, which the
        // visibility listener below closes.
        this.hintButton = new QuestionMarkButton()
                .withHintWindow("Do not manage this device",
                        "Devices in Dravevan can have two states - \"Managed\" and \"Un-managed\"" +
                                "<p>" +
                                "When you un-manage a device, Dravevan will not run any jobs on this device." +
                                "<br>" +
                                "(discovery and backup will not run, and you can't do a Mass Config Push on this device)" +
                                "<p>" +
                                "This allows you to disconnect / remove devices from your network, but keep them in Dravevan.");

        // Keeps the popup open when the pointer leaves, since the user has to interact with
        // fields, lock buttons and side windows inside it.
        this.setHideOnMouseOut(false);

        build(content);

        // When the popup hides, any side windows opened by the two combo boxes or the hint button
        // are closed so they do not outlive the popup.
        this.addPopupVisibilityListener((PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                deviceCredentialComboBox.closeWindow();
                enablePasswordComboBox.closeWindow();
                hintButton.closeWindow();
            }
        });

    }

    /**
     * Clears and refills the layout, so every call creates new lock buttons showing the LOCK icon
     * while reusing the same field components. It runs once at construction and again on every
     * init, which resets the lock state of every field.
     */
    private void build(MVerticalLayout content) {
        content.removeAllComponents();

        // Each field sits in a row with an icon-only lock button whose EnableDisableClickListener
        // targets that field. The owner row and its warning are shown only to administrators. The
        // manage row nests the checkbox and hint in a 17em box to line up with the 17em combo
        // boxes. Escape triggers Cancel, which only hides the popup; Enter triggers Save.
        content
                .withWidth("24em")
                .withSpacing(true)
                .withMargin(new MarginInfo(false, true, true, true))
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .add(
                        new MVerticalLayout()
                                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                                .withSizeUndefined()
                                .withMargin(false)
                                .add(titleLabel)
                                .add(new MLabel().withWidth("80%")
                                        .withContentMode(ContentMode.HTML)
                                        .withContent("<div>Only unlocked properties will be updated on selected devices.</div>"))
                                .add(new MHorizontalLayout()
                                        .withWidthUndefined()
                                        .add(ownerComboBox)
                                        .add(new MButton()
                                                        .withIcon(FontAwesome.LOCK)
                                                        .withStyleName(ValoTheme.BUTTON_ICON_ONLY)
                                                        .withListener(new EnableDisableClickListener(ownerComboBox)),
                                                Alignment.BOTTOM_CENTER
                                        )
                                        .withVisible(Role.ADMINISTRATOR.equals(role)))
                                .add(ownerWarningLabel.withVisible(Role.ADMINISTRATOR.equals(role)))
                                .add(new MHorizontalLayout()
                                        .withWidthUndefined()
                                        .add(schedulesComboBox)
                                        .add(new MButton()
                                                        .withIcon(FontAwesome.LOCK)
                                                        .withStyleName(ValoTheme.BUTTON_ICON_ONLY)
                                                        .withListener(new EnableDisableClickListener(schedulesComboBox)),
                                                Alignment.BOTTOM_CENTER
                                        ))
                                .add(scheduleWarningLabel)
                                .add(new MHorizontalLayout()
                                        .withWidthUndefined()
                                        .add(deviceCredentialComboBox)
                                        .add(new MButton()
                                                        .withIcon(FontAwesome.LOCK)
                                                        .withStyleName(ValoTheme.BUTTON_ICON_ONLY)
                                                        .withListener(new EnableDisableClickListener(deviceCredentialComboBox)),
                                                Alignment.BOTTOM_CENTER
                                        ))
                                .add(deviceCredentialWarningLabel)
                                .add(new MHorizontalLayout()
                                        .withWidthUndefined()
                                        .add(enablePasswordComboBox)
                                        .add(new MButton()
                                                        .withIcon(FontAwesome.LOCK)
                                                        .withStyleName(ValoTheme.BUTTON_ICON_ONLY)
                                                        .withListener(new EnableDisableClickListener(enablePasswordComboBox)),
                                                Alignment.BOTTOM_CENTER
                                        ))
                                .add(enablePasswordWarningLabel)
                                .add(new MHorizontalLayout()
                                        .withWidthUndefined()
                                        .add(
                                                new MHorizontalLayout()
                                                        .withWidth(17, Sizeable.Unit.EM)
                                                        .withMargin(false)
                                                        .withSpacing(false)
                                                        .add(manageCheckBox)
                                                        .add(hintButton, Alignment.TOP_RIGHT)
                                        )
                                        .add(new MButton()
                                                        .withIcon(FontAwesome.LOCK)
                                                        .withStyleName(ValoTheme.BUTTON_ICON_ONLY)
                                                        .withListener(new EnableDisableClickListener(manageCheckBox)),
                                                Alignment.BOTTOM_CENTER
                                        ))
                                .add(manageWarningLabel)
                                .add(new MHorizontalLayout()
                                        .withSpacing(true)
                                        .withWidthUndefined()
                                        .add(
                                                new MButton()
                                                        .withCaption("Cancel")
                                                        .withListener((Button.ClickListener & Serializable) event -> setPopupVisible(false))
                                                        .withClickShortcut(KeyCode.ESCAPE)
                                        )
                                        .add(
                                                new MButton()
                                                        .withCaption("Save")
                                                        .withListener((Button.ClickListener & Serializable) event -> onConfirmation())
                                                        .withClickShortcut(KeyCode.ENTER)
                                        ))
                );

        // every property starts locked, only unlocked ones are applied on save
        ownerComboBox.setEnabled(false);
        schedulesComboBox.setEnabled(false);
        deviceCredentialComboBox.setEnabled(false);
        enablePasswordComboBox.setEnabled(false);
        manageCheckBox.setEnabled(false);
    }


    /**
     * Toggles the enabled state of the given component and swaps the lock icon of the clicked button.
     */
    private class EnableDisableClickListener implements Button.ClickListener {

        /**
         * The field whose enabled state doubles as its "update on save" flag read by
         * onConfirmation.
         */
        private final Component component;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Flips the current state. For example, a locked (disabled) field becomes enabled and
            // its button shows UNLOCK, and a second click disables it again and restores LOCK.
            boolean enableReversed = !component.isEnabled();

            component.setEnabled(enableReversed);

            if (enableReversed) {
                event.getButton().setIcon(FontAwesome.UNLOCK);
            } else {
                event.getButton().setIcon(FontAwesome.LOCK);
            }
        }

        public EnableDisableClickListener(Component component) {
            this.component = component;
        }
    }

    /**
     * Only the credential combo box receives these events; the enable password combo box does not.
     */
    @Override
    public void onEvent(DravevanEvent event) {
        this.deviceCredentialComboBox.onEvent(event);
    }

    public void addConfirmListener(ConfirmListener<EventObject> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Both collections must be non-empty, and Spring's Assert throws IllegalArgumentException
     * otherwise. The order matters: the owner selection is reset and the layout rebuilt, which
     * relocks every field, before devices are stored, grouped and used to preset each field.
     */
    public void init(Collection<Device> devices, Set<Schedule> availableSchedules) {
        Assert.notEmpty(devices, "Devices must be non-empty!");
        Assert.notEmpty(availableSchedules, "Schedules must be non-empty!");

        selectedOwnerName = null;

        // The cast relies on the popup component being the MVerticalLayout supplied in the
        // constructor.
        build((MVerticalLayout) this.getContent().getPopupComponent());

        this.devices = devices;

        SortResult sort = sort(devices);

        // For example, three devices produce the heading "Edit 3 devices".
        this.titleLabel.setValue("<h2>Edit " + devices.size() + " devices</h2>");

        configureSchedule(availableSchedules, sort);

        configureCredentials(sort);

        configureEnablePassword(sort);

        configureManaged(sort);

        // The user list is fetched only for administrators, matching sort, which collects owner
        // names only for that role.
        if (Role.ADMINISTRATOR.equals(role)) {
            Collection<String> usernames = this.vaadinUserManagementService.getUsernames(true);

            configureOwner(sort, usernames);
        }
    }

    /**
     * Replaces the items with the given usernames, then picks the preselected owner. When owners
     * differ it selects "None"; for example, owners {"admin", "ops"} form a set of two, so the
     * result is a mismatch. Otherwise the set holds exactly one name, because devices is non-empty
     * and sort added a name for every device, so iterator().next() always finds a value.
     */
    private void configureOwner(SortResult sort, Collection<String> usernames) {
        this.ownerComboBox.clear();
        this.ownerComboBox.removeAllItems();
        this.ownerComboBox.addItems(usernames);

        this.ownerWarningLabel.setVisible(sort.getOwnerMismatch());

        if (sort.getOwnerMismatch()) {
            this.selectedOwnerName = "None";
        } else {
            this.selectedOwnerName = sort.getUsernameCrossDevices()
                    .iterator()
                    .next();
        }

        this.ownerComboBox.select(this.selectedOwnerName);
    }

    /**
     * Because the checkbox means "do not manage", mixed devices leave it unchecked with a warning.
     * Otherwise it is unchecked when all devices are managed and checked when none are. For
     * example, four unmanaged devices give managedDevices a size of 0, so the box is checked.
     */
    private void configureManaged(SortResult sort) {
        if (sort.getManagedMismatch()) {
            this.manageWarningLabel.setVisible(true);
            this.manageCheckBox.setValue(false);
        } else {
            this.manageWarningLabel.setVisible(false);
            this.manageCheckBox.setValue(sort.getManagedDevices().size() > 0 ? false : true);
        }
    }

    /**
     * Resets first so no value from an earlier init remains. Without a mismatch the map has either
     * no keys, when every device discovers its enable password and the box stays reset, or one key
     * shared by every device, which is then bound.
     */
    private void configureEnablePassword(SortResult sort) {
        this.enablePasswordComboBox.reset();

        if (sort.getEnablePasswordMismatch()) {
            this.enablePasswordWarningLabel.setVisible(true);
        } else {
            this.enablePasswordWarningLabel.setVisible(false);

            Map<EnablePassword, Collection<Device>> enablePasswordMap = sort.getEnablePasswordMap();
            if (enablePasswordMap.size() == 1) {
                Iterator<EnablePassword> iterator = enablePasswordMap.keySet().iterator();

                if (iterator.hasNext()) {
                    EnablePassword enablePassword = iterator.next();

                    this.enablePasswordComboBox.bindEnablePassword(enablePassword);
                }
            }
        }
    }

    /**
     * Same rule as configureEnablePassword: without a mismatch the map has zero keys, when all
     * devices discover credentials and nothing is bound, or exactly one credential shared by every
     * device.
     */
    private void configureCredentials(SortResult sort) {
        this.deviceCredentialComboBox.reset();

        if (sort.getCredentialsMismatch()) {
            this.deviceCredentialWarningLabel.setVisible(true);
        } else {
            this.deviceCredentialWarningLabel.setVisible(false);

            Map<DeviceCredential, Collection<Device>> credentialsMap = sort.getCredentialsMap();
            if (credentialsMap.size() == 1) {
                Iterator<DeviceCredential> iterator = credentialsMap.keySet().iterator();

                if (iterator.hasNext()) {
                    DeviceCredential credential = iterator.next();

                    this.deviceCredentialComboBox.bindDeviceCredential(credential);
                }
            }
        }
    }

    /**
     * Fills the box with the available schedules and no selection, then re-fills it with the
     * shared schedule when the devices agree.
     */
    private void configureSchedule(Set<Schedule> schedules, SortResult sort) {
        this.schedulesComboBox.setSchedules(schedules, null, true);

        if (sort.getScheduleMismatch()) {
            this.scheduleWarningLabel.setVisible(true);
        } else {
            this.scheduleWarningLabel.setVisible(false);

            // Because devices is non-empty, every device adds a key here, so without a mismatch
            // the map has exactly one entry.
            Map<Schedule, Collection<Device>> scheduleMap = sort.getScheduleMap();
            if (scheduleMap.size() == 1) {
                Iterator<Map.Entry<Schedule, Collection<Device>>> iterator = scheduleMap.entrySet().iterator();

                if (iterator.hasNext()) {
                    Map.Entry<Schedule, Collection<Device>> entry = iterator.next();

                    // The first device's tracking flag stands for all of them, because a mismatch
                    // would have been reported if the flags differed.
                    this.schedulesComboBox.setSchedules(schedules,
                            entry.getKey(),
                            entry.getValue()
                                    .iterator()
                                    .next()
                                    .getTrackDefaultSchedule());
                }
            }
        }
    }


    @Getter
    private static class SortResult {
        private Map<Schedule, Collection<Device>> scheduleMap;

        /**
         * These two collections split the devices by getTrackDefaultSchedule, so each device is in
         * exactly one of them.
         */
        private Collection<Device> tracingDefault;
        private Collection<Device> notTracingDefault;

        private Map<DeviceCredential, Collection<Device>> credentialsMap;
        /**
         * Devices with no bound credential. It is paired with credentialsMap in the same way that
         * discoverEnablePassword is paired with enablePasswordMap.
         */
        private Collection<Device> discoverCredentials;

        private Map<EnablePassword, Collection<Device>> enablePasswordMap;
        private Collection<Device> discoverEnablePassword;

        /**
         * The devices split by isManaged, each device in exactly one of the two collections.
         */
        private Collection<Device> managedDevices;
        private Collection<Device> notManagedDevices;

        /**
         * Distinct owner usernames, with "None" for devices without an owner. It stays empty for
         * non-administrators.
         */
        private Set<String> usernameCrossDevices;


        /**
         * A mismatch is reported for more than one schedule, or for mixed tracking. For example,
         * three devices on the same schedule where one tracks the default give a mismatch.
         */
        boolean getScheduleMismatch() {
            return this.scheduleMap.size() > 1 ||
                    (this.tracingDefault.size() != 0 && this.notTracingDefault.size() != 0);
        }

        /**
         * Mixing bound and unbound devices, or using two different credentials, is a mismatch. For
         * example, two devices bound to one credential and one unbound give counts 1 and 1, which
         * is true. All devices unbound give 0 and n, which is false.
         */
        boolean getCredentialsMismatch() {
            int differentCredentialsCount = this.credentialsMap.size();
            int discoverCredentialsCount = this.discoverCredentials.size();

            return (differentCredentialsCount > 0 && discoverCredentialsCount > 0)
                    || (differentCredentialsCount > 1);
        }

        /**
         * Same rule as getCredentialsMismatch, applied to enable passwords.
         */
        boolean getEnablePasswordMismatch() {
            int differentEnablePasswordCount = this.enablePasswordMap.size();
            int discoverEnablePasswordCount = this.discoverEnablePassword.size();

            return (differentEnablePasswordCount > 0 && discoverEnablePasswordCount > 0)
                    || (differentEnablePasswordCount > 1);
        }

        /**
         * True only when both the managed and the unmanaged groups are non-empty.
         */
        boolean getManagedMismatch() {
            return this.managedDevices.size() > 0 && this.notManagedDevices.size() > 0;
        }

        /**
         * "None" counts as a name, so owned and unowned devices mixed together give a mismatch.
         * The empty set used for non-administrators always yields false.
         */
        boolean getOwnerMismatch() {
            return this.usernameCrossDevices.size() > 1;
        }

        @Builder
        SortResult(Map<Schedule, Collection<Device>> scheduleMap,
                   Collection<Device> tracingDefault,
                   Collection<Device> notTracingDefault,
                   Map<DeviceCredential, Collection<Device>> credentialsMap,
                   Collection<Device> discoverCredentials,
                   Map<EnablePassword, Collection<Device>> enablePasswordMap,
                   Collection<Device> discoverEnablePassword,
                   Collection<Device> managedDevices,
                   Collection<Device> notManagedDevices,
                   Set<String> usernameCrossDevices) {

            this.scheduleMap = scheduleMap;

            this.tracingDefault = tracingDefault;
            this.notTracingDefault = notTracingDefault;

            this.credentialsMap = credentialsMap;
            this.discoverCredentials = discoverCredentials;

            this.enablePasswordMap = enablePasswordMap;
            this.discoverEnablePassword = discoverEnablePassword;

            this.managedDevices = managedDevices;
            this.notManagedDevices = notManagedDevices;

            this.usernameCrossDevices = usernameCrossDevices;
        }
    }

    /**
     * Groups all devices in one pass: by schedule, by bound credential or discovery, by bound
     * enable password or discovery, by default tracking, by managed state and, for administrators,
     * by owner name.
     */
    private SortResult sort(Collection<Device> devices) {
        Map<Schedule, Collection<Device>> scheduleMap = new HashMap<>();
        Map<DeviceCredential, Collection<Device>> credentialsMap = new HashMap<>();
        Map<EnablePassword, Collection<Device>> enablePasswordMap = new HashMap<>();
        Collection<Device> discoverCredentialsDevices = new ArrayList<>();
        Collection<Device> discoverEnablePasswordDevices = new ArrayList<>();
        Collection<Device> tracingDefault = new ArrayList<>();
        Collection<Device> notTracingDefault = new ArrayList<>();
        Collection<Device> managedDevices = new ArrayList<>();
        Collection<Device> notManagedDevices = new ArrayList<>();
        Set<String> usernameCrossDevices = new HashSet<>();

        devices.forEach(device -> {
            // compute creates the list on a key's first device and appends afterwards. HashMap
            // accepts a null key, so devices with a null schedule would share one group.
            scheduleMap.compute(device.getSchedule(), (k, v) -> {
                if (Objects.isNull(v)) {
                    // Wraps the immutable singleton list in an ArrayList because later devices
                    // with the same key are added to it.
                    return new ArrayList<>(Collections.singletonList(device));
                } else {
                    v.add(device);
                    return v;
                }
            });

            // A device without a bound credential goes to the discovery list instead of the map,
            // which is the split that getCredentialsMismatch compares.
            if (Objects.nonNull(device.getBoundDeviceCredential())) {
                credentialsMap.compute(device.getBoundDeviceCredential(), (k, v) -> {
                    if (Objects.isNull(v)) {
                        return new ArrayList<>(Collections.singletonList(device));
                    } else {
                        v.add(device);
                        return v;
                    }
                });
            } else {
                discoverCredentialsDevices.add(device);
            }

            if (Objects.nonNull(device.getBoundEnablePassword())) {
                enablePasswordMap.compute(device.getBoundEnablePassword(), (k, v) -> {
                    if (Objects.isNull(v)) {
                        return new ArrayList<>(Collections.singletonList(device));
                    } else {
                        v.add(device);
                        return v;
                    }
                });
            } else {
                discoverEnablePasswordDevices.add(device);
            }

            if (device.getTrackDefaultSchedule()) {
                tracingDefault.add(device);
            } else {
                notTracingDefault.add(device);
            }

            if (device.isManaged()) {
                managedDevices.add(device);
            } else {
                notManagedDevices.add(device);
            }

            // "None" stands for an unowned device, matching the placeholder that configureOwner
            // selects on a mismatch.
            if (Role.ADMINISTRATOR.equals(this.role)) {
                if (Objects.isNull(device.getOwner())) {
                    usernameCrossDevices.add("None");
                } else {
                    usernameCrossDevices.add(device.getOwner().getUsername());
                }
            }
        });

        return SortResult.builder()
                .scheduleMap(scheduleMap)
                .credentialsMap(credentialsMap)
                .discoverCredentials(discoverCredentialsDevices)
                .enablePasswordMap(enablePasswordMap)
                .discoverEnablePassword(discoverEnablePasswordDevices)
                .tracingDefault(tracingDefault)
                .notTracingDefault(notTracingDefault)
                .managedDevices(managedDevices)
                .notManagedDevices(notManagedDevices)
                .usernameCrossDevices(usernameCrossDevices)
                .build();
    }

    /**
     * Enabled fields are the unlocked ones and are the only ones applied. If none are unlocked, it
     * returns without touching devices, notifying the listener or hiding the popup.
     */
    private void onConfirmation() {
        boolean updateSchedule = this.schedulesComboBox.isEnabled();
        boolean updateDeviceCredentials = this.deviceCredentialComboBox.isEnabled();
        boolean updateEnablePassword = this.enablePasswordComboBox.isEnabled();
        boolean updateManage = this.manageCheckBox.isEnabled();
        boolean updateOwner = this.ownerComboBox.isEnabled();

        if (!updateSchedule && !updateDeviceCredentials && !updateEnablePassword && !updateManage && !updateOwner) {
            return;
        } else {
            Tuple<Schedule, Boolean> selectedSchedule = this.schedulesComboBox.getSelected();
            DeviceCredential selectedDeviceCredentials = this.deviceCredentialComboBox.getSelectedDeviceCredential();
            EnablePassword selectedEnablePassword = this.enablePasswordComboBox.getSelectedEnablePassword();
            // Inverts the "do not manage" checkbox to get the managed flag.
            boolean manage = !this.manageCheckBox.isChecked();

            for (Device device : this.devices) {
                if (updateSchedule) {
                    // The tuple's X is the schedule and Y is the track-default flag, so both are
                    // written together.
                    device.setSchedule(selectedSchedule.getX());
                    device.setTrackDefaultSchedule(selectedSchedule.getY());
                }
                if (updateDeviceCredentials) {
                    device.setBoundDeviceCredential(selectedDeviceCredentials);
                }
                if (updateEnablePassword) {
                    device.setBoundEnablePassword(selectedEnablePassword);
                }
                if (updateManage) {
                    device.setManaged(manage);
                }
            }

            // The owner is never set on the devices here. It is passed in the event only when the
            // role is ADMINISTRATOR and the owner field is unlocked, and is null otherwise.
            String ownerName = null;

            if (Role.ADMINISTRATOR.equals(role) && updateOwner) {
                ownerName = this.selectedOwnerName;
            }

            // The event carries the changed devices plus one flag for each field, so the listener
            // can tell which properties were meant to change.
            this.confirmListener.onConfirm(new EditMultipleDevicesConfirmEvent(
                    this,
                    this.devices,
                    updateSchedule,
                    updateDeviceCredentials,
                    updateEnablePassword,
                    updateManage,
                    ownerName,
                    updateOwner
            ));
        }
    }
}
