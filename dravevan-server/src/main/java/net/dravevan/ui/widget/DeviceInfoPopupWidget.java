/*
 * Builds and opens a popup that describes one device. show asks the device service for a
 * DeviceInfo, clears the shared vertical layout and fills it with a heading and label rows. The
 * credential and enable-password rows come from two helpers that each return a display text plus a
 * flag saying whether a Show button belongs on the row. The inner connector window is created once
 * and reused: every show call hands it the latest DeviceInfo, and its grid reads connectors from
 * that object only when the credentials button refreshes it.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.converter.SshKeyConverter;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.ConnectorInfo;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.schema.Device;
import net.dravevan.schema.Role;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.ui.converter.ConnectorTypeConverter;
import net.dravevan.ui.converter.IntToStringConverter;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.grid.TypedPropertyValueGenerator;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Class used for creating and displaying {@link PopupView} about device info.
 * 
 */
public class DeviceInfoPopupWidget extends PopupView {

    /**
     * A single instance is reused for every device. It is re-attached to the enable-password row
     * on each show, and it receives the cleartext password only when that row's button is clicked.
     */
    private final ShowEnablePasswordPopup showEnablePasswordPopup = new ShowEnablePasswordPopup();
    /**
     * Also reused across calls; it keeps whatever DeviceInfo the last show call passed, including
     * null.
     */
    private final ConnectorInfoWindow connectorInfoWindow = new ConnectorInfoWindow();
    /**
     * Users with Role.READ_ONLY get both Show buttons disabled, though the buttons are still
     * displayed.
     */
    private final Role role;
    private final int timezone;
    private final VaadinDeviceService deviceService;
    private final MVerticalLayout contentLayout;

    public DeviceInfoPopupWidget(Role role, int timezone, VaadinDeviceService deviceService) {
        super("", new MVerticalLayout());
        this.role = role;
        this.timezone = timezone;
        this.deviceService = deviceService;

        // Keeps the popup open when the pointer leaves it, so the Show buttons inside it can be
        // clicked.
        this.setHideOnMouseOut(false);

        // Gets back the layout handed to super and casts it; the cast holds because the
        // constructor passed an MVerticalLayout as the popup component.
        this.contentLayout = ((MVerticalLayout) this.getContent().getPopupComponent())
                .withStyleName("device-info-popup-widget")
                .withSpacing(false).withResponsive(true).withWidthUndefined();
    }

    public void show(final Device device, final int browserWindowWidth) {
        // Clearing first lets the same widget be reused for different devices without rows from
        // earlier calls piling up.
        this.contentLayout.removeAllComponents();
        this.contentLayout.add(new MLabel("<h2>Device info</h2>")
                .withWidthUndefined().withContentMode(ContentMode.HTML)
                .withStyleName("text-center", "white-space-break"), Alignment.MIDDLE_CENTER);

        DeviceInfo deviceInfo = this.deviceService.getDeviceInfo(device);
        // This is set before the null check, so the window may hold null; its grid is refreshed
        // only from the credentials button, which is built only for a non-null DeviceInfo.
        connectorInfoWindow.setDeviceInfo(deviceInfo);

        if (Objects.nonNull(deviceInfo)) {
            this.addStringLine("Address:", deviceInfo.getAddress(), browserWindowWidth);
            this.addStringLine("Description:", deviceInfo.getDescription(), browserWindowWidth);

            String createTime = TimeUtils.epochSecondsToDateString(deviceInfo.getCreateTime(), timezone);
            this.addStringLine("Added on:", createTime, browserWindowWidth);
            this.addStringLine("Owner:", deviceInfo.getOwner(), browserWindowWidth);
            this.addStringLine("Schedule:", deviceInfo.getSchedule().getName(), browserWindowWidth);

            Tuple<String, Boolean> determinedCredentialValues = determinateCredentialsPropertyValue(deviceInfo);
            // The flag decides whether a button is shown at all. Enabling it is separate and also
            // needs a role other than READ_ONLY and at least one connector.
            if (determinedCredentialValues.getY()) {
                FButton showCredentialsBtn = new FButton("Show").withListener(
                        event -> {
                            connectorInfoWindow.refreshGrid();
                            UiUtils.showWindow(connectorInfoWindow, this.getUI());
                        }).withEnabled(role != Role.READ_ONLY && !deviceInfo.getConnectorInfos().isEmpty());

                this.addButtonLine("Credentials:", determinedCredentialValues.getX(), browserWindowWidth, showCredentialsBtn, null);
            }
            else {
                this.addButtonLine("Credentials:", determinedCredentialValues.getX(), browserWindowWidth, null, null);
            }

            Tuple<String, Boolean> determinedEnablePasswordValues = determinateEnablePasswordPropertyValue(deviceInfo);
            if (determinedEnablePasswordValues.getY()) {
                FButton showEnablePasswordButton = new FButton("Show").withListener(
                        event -> {
                            // Secured passwords are never passed to the popup; the user gets an
                            // assistive notification instead.
                            if (deviceInfo.isSecuredEnablePassword()) {
                                UiUtils.showNotification("Info", "Can not show cleartext password for secured passwords",
                                        Notification.Type.ASSISTIVE_NOTIFICATION);
                            }
                            else {
                                this.showEnablePasswordPopup.showEnablePassword(deviceInfo.getEnablePassword());
                            }
                        }
                ).withEnabled(role != Role.READ_ONLY && Objects.nonNull(deviceInfo.getEnablePassword()));

                // The popup is added to the same row, so it opens next to its button.
                this.addButtonLine("Enable/Configure password:",
                        determinedEnablePasswordValues.getX(), browserWindowWidth, showEnablePasswordButton, this.showEnablePasswordPopup);
            }
            else {
                this.addButtonLine("Enable/Configure password:", determinedEnablePasswordValues.getX(), browserWindowWidth, null, null);
            }

            // The popup opens only after every row is in place. For a missing device it stays
            // hidden, and only the heading has been added.
            this.setPopupVisible(true);
        }
        else {
            UiUtils.showNotification("Info", "Device no longer exists.", Notification.Type.HUMANIZED_MESSAGE);
        }
    }

    /**
     * Adds one name/value row. At 500 px or less the name label also gets the break style, so a
     * width of 480 adds break, while 800 adds no extra style.
     */
    private void addStringLine(String propertyName, String propertyValue, int browserWindowWidth) {
        this.contentLayout.add(new MCssLayout().withStyleName("row")
                .add(
                        new MLabel(propertyName).withWidthUndefined()
                                .withStyleName("bold", "right", browserWindowWidth <= 500 ? "break" : "")
                ).add(
                        new MLabel(propertyValue).withStyleName("word-break-all", "left").withWidthUndefined()
                )
        );
    }

    /**
     * Works like addStringLine, but the value sits in its own CSS layout so that an optional
     * button and popup can follow it; either one may be null and is then skipped.
     */
    private void addButtonLine(String propertyName, String propertyValue,
            int browserWindowWidth, FButton button, PopupView popupView) {
        MCssLayout valueLayout = new MCssLayout().withStyleName("left");

        this.contentLayout.add(new MCssLayout().withStyleName("row")
                .add(
                        new MLabel(propertyName).withWidthUndefined()
                                .withStyleName("bold", "right", browserWindowWidth <= 500 ? "break" : "")
                ).add(
                        valueLayout
                )
        );

        valueLayout.add(new MLabel(propertyValue).withStyleName("word-break-all").withWidthUndefined());

        if (Objects.nonNull(button)) {
            button.withStyleName("margin-left", "m");
            valueLayout.add(button);
        }

        if (Objects.nonNull(popupView)) {
            valueLayout.add(popupView);
        }
    }

    /**
     * A device with no connectors has nothing to show, so it gets no button. Otherwise bound takes
     * precedence in the label, and both remaining cases get a button.
     */
    private Tuple<String, Boolean> determinateCredentialsPropertyValue(DeviceInfo deviceInfo) {
        if (deviceInfo.getConnectorInfos().isEmpty()) {
            return new Tuple<>("Not discovered", false);
        }

        if (deviceInfo.isBoundCredential()) {
            return new Tuple<>("Bound", true);
        }

        return new Tuple<>("Discovered", true);
    }

    /**
     * The checks run in order, so Bound wins over every other state. Example: with connectors
     * present, enable mode on and a null enable password, the result is Same as login password
     * with no button. Bound and Not discovered still add a button, but it stays disabled while the
     * enable password is null.
     */
    private Tuple<String, Boolean> determinateEnablePasswordPropertyValue(DeviceInfo deviceInfo) {
        if (deviceInfo.isBoundEnablePassword()) {
            return new Tuple<>("Bound", true);
        }

        if (deviceInfo.getConnectorInfos().isEmpty()) {
            return new Tuple<>("Not discovered", true);
        }

        if (!deviceInfo.isHasEnableMode()) {
            return new Tuple<>("Not needed", false);
        }

        // If enable password is empty then it is the same as login password.
        if (Objects.nonNull(deviceInfo.getEnablePassword())) {
            return new Tuple<>("Discovered", true);
        }

        return new Tuple<>("Same as login password", false);
    }

    /**
     * Window that lists the connectors of the most recently set DeviceInfo; the grid pulls its
     * rows from that field through the provider below.
     */
    private class ConnectorInfoWindow extends FWindow {

        private static final long serialVersionUID = -6475195372164435151L;

        private final GridWidget<ConnectorInfo> grid;
        private DeviceInfo deviceInfo;

        ConnectorInfoWindow() {
            center();
            setCaption("<span style=\"font-size:15pt; font-weight:bold;\">Connector details</span>");
            setCaptionAsHtml(true);
            withStyleName("scheduled-tasks-window", "z-index-20000");
            setResizable(false);

            this.grid = buildConnectionGrid();
            setContent(grid);
        }

        private GridWidget<ConnectorInfo> buildConnectionGrid() {
            GridWidget<ConnectorInfo> grid = new GridWidget<>(ConnectorInfo.class,
                    new EntityProvider<ConnectorInfo>() {
                @Override
                public List<ConnectorInfo> getEntities(String searchText, Pageable pageable) {
                    return new ArrayList<>(deviceInfo.getConnectorInfos());
                }

                @Override
                public int size(String searchText) {
                    return deviceInfo.getConnectorInfos().size();
                }
            });

            grid.addColumns(
                    new ColumnSpec("username", "name"),
                    new ColumnSpec("password", "Password", null, null,
                            new TypedPropertyValueGenerator<>(ConnectorInfo.class, String.class,
                                    item -> {
                                        ConnectorInfo ci = item;
                                        // A secured password is masked by replacing each character
                                        // matched by the regex dot with an asterisk, which keeps
                                        // its length. Unsecured and null passwords are returned as
                                        // they are.
                                        if (ci.isSecuredPassword() && Objects.nonNull(ci.getPassword())) {
                                            return ci.getPassword().replaceAll(".", "*");
                                        }

                                        return ci.getPassword();
                                    }
                            )
                    ),
                    new ColumnSpec("sshKey", "SSH key", new SshKeyConverter()),
                    new ColumnSpec("type", "type", new ConnectorTypeConverter()),
                    new ColumnSpec("port", "port", new IntToStringConverter())
            );

            return grid;
        }

        /**
         * Must run after setDeviceInfo so that the provider reads the current device's connectors.
         */
        void refreshGrid() {
            this.grid.refreshRows();
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }
}
