/*
 * Wizard step in which the user builds a list of device login credentials in an in-memory grid and
 * stores them in the shared wizard storage as a set before moving on. buildBody creates the
 * add-credential popup before the grid, because the grid's Add header button is wired to that
 * popup. Credentials confirmed in the popup reach onConfirm, which adds each one to the grid
 * unless an equal one is already there. An Enter shortcut on the view runs onUserConfirmation; it
 * is detached while the popup is visible and reattached when the popup hides. onUserConfirmation
 * refuses to continue with an empty grid.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.common.ui.widget.grid.ColumnSpec;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.common.ui.widget.grid.converter.PasswordConverter;
import net.dravevan.common.ui.widget.grid.converter.SshKeyConverter;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.AddDeviceCredentialPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupCredentialsView.VIEW)
public class SetupCredentialsView extends AbstractWizardView
        implements ConfirmListener<AddDeviceCredentialPopup.DeviceCredentialsAdditionEvent> {

    private static final Logger log = LoggerFactory.getLogger(SetupCredentialsView.class);

    private static final long serialVersionUID = -3496192092672029304L;

    public static final String VIEW = "wizard/network_credentials";

    private InMemoryGridWidget<DeviceCredential> gridWidget;
    private AddDeviceCredentialPopup addDeviceCredentialPopup;

    @Autowired
    public SetupCredentialsView(WizardDataStorage dataStorage) {
        super(dataStorage);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    protected void displayDataFromStorage() {
        if (dataStorage.getDeviceCredentials() != null) {
            gridWidget.addEntities(dataStorage.getDeviceCredentials());
        }
    }

    @Override
    protected String getHeaderDescription() {
        return "<h1>Network credentials configuration</h1>" +
                "<p>Please configure the network credentials used to access the devices in your network. Dravevan will " +
                "use these credentials to log in to your devices to backup their configuration.</p>" +
                "<p>During device discovery, Dravevan will try each of these credentials to log in to the device, to " +
                "find the valid credentials for that particular device.</p>" +
                "<p>This configuration can be access at any time from the 'Configuration > Network credentials' menu " +
                "after completing this setup.</p>";
    }

    @Override
    protected Component buildBody() {
        MLabel configurationTitleLabel
                = new MLabel("<h1>Add credentials used in your network</h1>")
                    .withContentMode(ContentMode.HTML)
                    .withStyleName("text-center", "wizard-body-description")
                    .withWidthUndefined();

        MButton continueButton = new FButton("Continue setup").withListener(
                (Button.ClickListener & Serializable) event -> onUserConfirmation());
        // handleAction is overridden, so pressing Enter runs the confirmation instead of only
        // moving focus to the Continue button.
        ShortcutListener enterShortcutListener = new AbstractField.FocusShortcut(continueButton, KeyCode.ENTER) {
            private static final long serialVersionUID = 5518442835883862841L;

            @Override
            public void handleAction(Object sender, Object target) {
                onUserConfirmation();
            }
        };
        // Registered on the whole view, so Enter confirms the step from any field, not just when
        // the button has focus.
        this.addShortcutListener(enterShortcutListener);

        // Must be assigned before buildDeviceCredentialGrid runs, because that method reads this
        // field for the Add button.
        addDeviceCredentialPopup = new AddDeviceCredentialPopup();
        addDeviceCredentialPopup.build();
        // This view is the popup's confirm listener, so each credential the user enters arrives in
        // onConfirm.
        addDeviceCredentialPopup.addConfirmListener(this);
        // Enter must not confirm the wizard step while the popup is open
        addDeviceCredentialPopup.addPopupVisibilityListener(
                (PopupView.PopupVisibilityListener & Serializable) event -> {
                    // Removing the shortcut while the popup shows lets Enter be used inside the
                    // popup; adding it back on hide restores Enter for the step.
                    if (event.isPopupVisible()) {
                        this.removeShortcutListener(enterShortcutListener);
                    } else {
                        this.addShortcutListener(enterShortcutListener);
                    }
                }
        );

        gridWidget = buildDeviceCredentialGrid();

        return new MVerticalLayout()
                .withStyleName("wizard-body")
                .add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
                .add(gridWidget, Alignment.MIDDLE_CENTER)
                .add(new MLabel("<br>").withContentMode(ContentMode.HTML))
                .add(continueButton, Alignment.MIDDLE_CENTER);
    }

    private InMemoryGridWidget<DeviceCredential> buildDeviceCredentialGrid() {
        InMemoryGridWidget<DeviceCredential> grid =
                new InMemoryGridWidget<>(DeviceCredential.class);

        grid.addColumns(
                new ColumnSpec("username", "Username"),
                new ColumnSpec("password", "Password", new PasswordConverter()),
                new ColumnSpec("sshKey", "SSH key", new SshKeyConverter()),
                new ColumnSpec("description", "Description"));

        grid.addHeaderComponent(new MButton("Add"), addDeviceCredentialPopup);
        // Removes every currently selected row; the multi-selection model set below allows several
        // rows to be removed at once.
        grid.addHeaderComponent(new MButton("Remove").withListener(
                (Button.ClickListener & Serializable) event ->
                        grid.removeEntities(grid.getSelectedEntities())), DefinedConditions.SELECTION_POSITIVE);
        grid.addSearchField("username", "password");

        grid.withMultiSelectionModel();

        // The two ranges, 0 to 1200 and 1201 to Integer.MAX_VALUE, meet without a gap, so any
        // non-negative value falls into exactly one of them: the first maps to 100 percent, the
        // second to 800 pixels.
        grid.withDimens(
                getUiEventBus(),
                new GridDimen(0, 1200, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1201, Integer.MAX_VALUE, 800, Sizeable.Unit.PIXELS));

        grid.setBodyHeight(300, Sizeable.Unit.PIXELS);

        return grid;
    }

    @Override
    protected void onUserConfirmation() {
        // The grid is the only source of truth here; the storage is written only after the
        // non-empty check passes.
        List<DeviceCredential> entities = gridWidget.getAllEntities();

        if (entities.isEmpty()) {
            UiUtils.showNotification(
                    "Warning",
                    "At least one network credential is required.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
            return;
        }

        // Copying into a HashSet merges rows that are equal by DeviceCredential.equals, so two
        // equal rows are stored as one credential.
        Set<DeviceCredential> credentials = new HashSet<>(entities);
        dataStorage.setDeviceCredentials(credentials);
        // Storage is updated before navigating, so the next step and a later return to this view
        // see the current list.
        super.navigateNext();
    }

    @Override
    public void onConfirm(AddDeviceCredentialPopup.DeviceCredentialsAdditionEvent event) {
        DeviceCredential deviceCredential = event.getDeviceCredential();
        // Equality is decided by DeviceCredential.equals; on a duplicate the popup stays open so
        // the user can change the entry.
        if (gridWidget.getAllEntities().contains(deviceCredential)) {
            UiUtils.showNotification(
                    "Info",
                    "Credentials already exists.",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        } else {
            gridWidget.addEntity(deviceCredential);
            // Rows are refreshed after the add so the new credential shows at once; the popup is
            // closed only after a successful add.
            gridWidget.refreshRows();
            addDeviceCredentialPopup.setPopupVisible(false);
        }
    }
}
