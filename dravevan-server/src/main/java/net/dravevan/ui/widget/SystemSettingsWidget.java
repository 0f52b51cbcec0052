/*
 * Builds a form for editing system-wide settings by binding checkboxes and one policy combo box to
 * properties of a SystemSettings bean through a field group. build() must run before setConfig(),
 * because setConfig uses the binder and fields that build creates. setConfig keeps the given
 * settings as a baseline and binds a copy, then applies role rules: it makes every field read-only
 * and disables saving, or it adds listeners that tie backup-on-add to discover-on-add. Save passes
 * the edited copy to the callback in OpsDeclaration only if field validation, the bean's own
 * validation and a change from the baseline all hold.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.ImportedDeviceDescriptionUpdatePolicy;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

public class SystemSettingsWidget extends AbstractWidget {

    private static final Logger log = LoggerFactory.getLogger(SystemSettingsWidget.class);

    /**
     * Settings passed to setConfig, left unedited so Save can compare the bound copy against them.
     */
    private SystemSettings origin;

    /**
     * Supplies the save callback; it must be set before Save is clicked, since the click handler
     * reads its saveOp directly.
     */
    private OpsDeclaration opsDeclaration;
    /**
     * Recreated by each build(); after setConfig its item data source is the copy being edited.
     */
    private MBeanFieldGroup<SystemSettings> binder;

    // discovery settings
    private MCheckBox discoverWhenAdded;
    private MCheckBox backupWhenAdded;
    private MCheckBox discoverUnDiscoveredOnPortChange;
    private MCheckBox reDiscoverAffectedOnPortChange;
    private MCheckBox reDiscoverAffectedOnDeviceCredentialsRemoved;
    private MCheckBox discoverUnDiscoveredDevicesOnNewCredentials;
    private MCheckBox discoverUnDiscoveredDevicesOnStarts;
    private MCheckBox reDiscoverDeviceOnAddressChange;

    // backup settings
    private MCheckBox backupDiscoveredOnStart;

    // device connection settings
    private MCheckBox preferIpv6;

    // import sync settings
    private ComboBox importedDeviceDescUpdatePolicy;

    // device credentials settings
    private MCheckBox deviceCredentialsSecuredCheckBox;

    // save button
    private MButton saveBtn;

    /**
     * Only stores the reference; the click handler reads it when Save is pressed, so it may be set
     * before or after build().
     */
    public void setOpsDeclaration(OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    /**
     * The role is kept by the base class and read through getRole() in setConfig to choose
     * read-only or editable behaviour.
     */
    public SystemSettingsWidget(final Role role) {
        super(role);
    }

    /**
     * Lays out every section and binds each field to its property, in display order. The settings
     * bean is not loaded here; setConfig must follow, or the fields and Save stay without a data
     * source.
     */
    @Override
    public void build() {
        // Clears earlier content so a repeated build does not stack a second copy of the form
        // under the first.
        this.removeAllComponents();

        // A fresh binder drops bindings from any earlier build, so setConfig has to be called
        // again after rebuilding.
        this.binder = new MBeanFieldGroup<>(SystemSettings.class);

        this.add(new MLabel()
                .withContent("<span>These settings are meant for fine-tuning various behaviors of Dravevan.<br>"
                        + "The default values will simply work for the vast majority of users.</span><br>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        this.add(new MLabel()
                .withContent("<h2 class=\"margin-bottom margin-top\">Discovery settings</h2>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        // discoverWhenAdded
        discoverWhenAdded = new MCheckBox()
                .withCaption("Discover devices when they are added to Dravevan");

        // The string must match a SystemSettings property name, not the field name; the later
        // bindings show the two often differ.
        binder.bind(discoverWhenAdded, "discoverWhenAdded");
        this.add(discoverWhenAdded);

        // discoverUnDiscoveredOnPortChange
        discoverUnDiscoveredOnPortChange = new MCheckBox()
                .withCaption("Discover un-discovered devices when Ports or Connectors change");

        // Bound to the connector-change property even though the field name speaks of ports.
        binder.bind(discoverUnDiscoveredOnPortChange, "discoverUnDiscoveredWhenConnectorChange");
        this.add(discoverUnDiscoveredOnPortChange);

        // reDiscoverAffectedOnPortChange
        reDiscoverAffectedOnPortChange = new MCheckBox()
                .withCaption("Re-discover affected devices when Ports or Connectors change");

        binder.bind(reDiscoverAffectedOnPortChange, "reDiscoverAffectedWhenConnectorChange");
        this.add(reDiscoverAffectedOnPortChange);

        // reDiscoverAffectedOnDeviceCredentialsRemoved
        reDiscoverAffectedOnDeviceCredentialsRemoved = new MCheckBox()
                .withCaption("Re-discover affected devices when Credentials removed or unbound");

        binder.bind(reDiscoverAffectedOnDeviceCredentialsRemoved, "reDiscoverAffectedWhenCredentialsRemoved");
        this.add(reDiscoverAffectedOnDeviceCredentialsRemoved);

        // discoverUnDiscoveredDevicesOnNewCredentials
        discoverUnDiscoveredDevicesOnNewCredentials = new MCheckBox()
                .withCaption("Discover un-discovered devices when new Credentials are added");

        binder.bind(discoverUnDiscoveredDevicesOnNewCredentials, "discoverUnDiscoveredWhenCredentialsAdded");
        this.add(discoverUnDiscoveredDevicesOnNewCredentials);

        // discoverUnDiscoveredDevicesOnStarts
        discoverUnDiscoveredDevicesOnStarts = new MCheckBox()
                .withCaption("Discover un-discovered devices when Dravevan starts");

        binder.bind(discoverUnDiscoveredDevicesOnStarts, "discoverUnDiscoveredOnStart");
        this.add(discoverUnDiscoveredDevicesOnStarts);

        // reDiscoverDeviceOnAddressChange
        reDiscoverDeviceOnAddressChange = new MCheckBox()
                .withCaption("Re-discover device when its address changes");

        binder.bind(reDiscoverDeviceOnAddressChange, "discoverOnAddressChange");
        this.add(reDiscoverDeviceOnAddressChange);

        // HTML content mode is needed so the span and br tags render instead of showing as text.
        this.add(new MLabel()
                .withContent("<span>Discovery will always run on all non-discovered devices according to " +
                        "the schedule of each device.<br>If the scheduled discovery is successful, a backup will also be performed.</span><br>")
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined()
                .withStyleName("white-space-break"));

        /*
         * Backup settings
         */

        this.add(new MLabel()
                .withContent("<h2 class=\"margin-bottom margin-top\">Backup settings</h2>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        // backupWhenAdded
        backupWhenAdded = new MCheckBox()
                .withCaption("Backup devices immediately when they are added to Dravevan");

        binder.bind(backupWhenAdded, "backupWhenAdded");
        this.add(backupWhenAdded);

        // backupDiscoveredOnStart
        backupDiscoveredOnStart = new MCheckBox()
                .withCaption("Backup all discovered devices when Dravevan starts");

        binder.bind(backupDiscoveredOnStart, "backupAllOnStart");
        this.add(backupDiscoveredOnStart);

        this.add(new MLabel()
                .withValue("<span>A backup will always be ran on all discovered devices according to the schedule of each device.</span><br>")
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined()
                .withStyleName("white-space-break"));

        /*
         * Device connection settings
         */
        this.add(new MLabel().withContent("<h2 class=\"margin-bottom margin-top\">Device communication settings</h2>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        // preferIpv6
        preferIpv6 = new MCheckBox()
                .withCaption("Prefer IPv6 for devices reachable over IPv4 and IPv6");

        // Binding and adding are separate steps; bind only links the value, and add places the
        // field on the page.
        binder.bind(preferIpv6, "preferIpv6");

        this.add(preferIpv6);
        this.add(new MLabel()
                .withContent("<span>This setting controls behaviour in dual-stacked networks, where DNS responds with " +
                        "both an IPv4 and an IPv6 address for devices.</span>")
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined()
                .withStyleName("white-space-break"));

        /*
         * import sync settings
         */
        this.add(new MLabel()
                .withContent("<h2 class=\"margin-bottom margin-top\">Import and sync settings</h2>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        // Unlike the checkboxes this is a plain ComboBox, styled and configured by hand below.
        importedDeviceDescUpdatePolicy = new ComboBox();
        importedDeviceDescUpdatePolicy.addStyleName("margin-right");
        // With null selection and typing both off, the user can only pick one of the enum items
        // added below.
        importedDeviceDescUpdatePolicy.setNullSelectionAllowed(false);
        importedDeviceDescUpdatePolicy.setTextInputAllowed(false);

        // Each enum constant is its own item id, so the bound property receives the constant
        // itself while the caption shows its humanized text.
        for (ImportedDeviceDescriptionUpdatePolicy it : ImportedDeviceDescriptionUpdatePolicy.values()) {
            importedDeviceDescUpdatePolicy.addItem(it);
            importedDeviceDescUpdatePolicy.setItemCaption(it, it.getHumanizedValue());
        }

        binder.bind(importedDeviceDescUpdatePolicy, "importedDeviceDescriptionUpdatePolicy");

        // Starts empty; its text is set only by the value change listener registered below.
        MLabel importedDeviceDescUpdatePolicyDescription = new MLabel()
                .withWidthUndefined()
                .withStyleName("white-space-break")
                .withContentMode(ContentMode.HTML);

        this.add(new MLabel()
                .withContent("Imported and synchronized devices description update policy")
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined()
                .withStyleName("white-space-break"));

        // Combo box and description share one CSS layout so the text appears next to the selector.
        this.add(new MCssLayout()
                .add(importedDeviceDescUpdatePolicy, importedDeviceDescUpdatePolicyDescription));

        // Casts the new value to the policy enum and shows the matching HTML text; for example
        // picking IF_EMPTY displays the "only if local device has no description" sentence.
        importedDeviceDescUpdatePolicy.addValueChangeListener((Property.ValueChangeListener) event -> importedDeviceDescUpdatePolicyDescription
                .setValue(getDeviceUpdatePolicyDescription((ImportedDeviceDescriptionUpdatePolicy) event.getProperty().getValue())));

        this.add(new MLabel()
                .withContent("<h2 class=\"margin-bottom margin-top\">Device credentials</h2>")
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break"));

        deviceCredentialsSecuredCheckBox = new MCheckBox()
                .withCaption("Use \"High security mode\" for new credentials by default");

        binder.bind(deviceCredentialsSecuredCheckBox, "deviceCredentialsSecured");
        this.add(deviceCredentialsSecuredCheckBox);

        // Registers a click handler that runs all checks before calling the save callback.
        saveBtn = new FButton("Save")
                .withListener((Button.ClickListener) event -> {
                    // Reads the bean now bound to the form, which after setConfig is the copy, not
                    // origin.
                    SystemSettings systemSettings = binder.getItemDataSource().getBean();

                    // The checks short-circuit left to right. If nothing was edited, equalsTo
                    // returns true, so the negation is false and no save happens. Any failure also
                    // ends the click silently, apart from the log line written by validate.
                    if (binder.isValid() && validate(systemSettings) && !systemSettings.equalsTo(this.origin)) {
                        opsDeclaration.saveOp.save(systemSettings);
                    }
                });

        this.add(saveBtn);
    }

    /**
     * Loads settings into an already built form and applies role-specific behaviour. The method
     * depends on build() having created the binder and every field it touches.
     */
    public void setConfig(SystemSettings settings) {
        this.origin = settings;
        // Binding a copy means edits change only the copy, which keeps origin usable as the
        // baseline in the Save comparison.
        this.binder.setItemDataSource(settings.copy());
        // Turns on validation as values change instead of only when values are committed.
        this.binder.withEagerValidation();
        // The role comes from the constructor; the two viewing roles and the two editing roles
        // share their branches through fall-through.
        switch (this.getRole()) {
            case NONE:
            case READ_ONLY:
                discoverWhenAdded.setReadOnly(true);
                discoverUnDiscoveredDevicesOnStarts.setReadOnly(true);
                discoverUnDiscoveredDevicesOnNewCredentials.setReadOnly(true);
                reDiscoverAffectedOnDeviceCredentialsRemoved.setReadOnly(true);
                discoverUnDiscoveredOnPortChange.setReadOnly(true);
                reDiscoverAffectedOnPortChange.setReadOnly(true);
                reDiscoverDeviceOnAddressChange.setReadOnly(true);
                backupWhenAdded.setReadOnly(true);
                backupDiscoveredOnStart.setReadOnly(true);
                preferIpv6.setReadOnly(true);
                importedDeviceDescUpdatePolicy.setReadOnly(true);
                deviceCredentialsSecuredCheckBox.setReadOnly(true);
                // Read-only fields alone would still let Save run, so the button is disabled as
                // well.
                saveBtn.setEnabled(false);
                break;
            case ADMINISTRATOR:
            case OPERATOR:
                // backup on add requires discovery on add
                discoverWhenAdded.withValueChangeListener((Property.ValueChangeListener) event -> {
                    if ((boolean) event.getProperty().getValue() == false && backupWhenAdded.isChecked()) {
                        backupWhenAdded.setValue(false);
                    }
                });

                backupWhenAdded.withValueChangeListener((Property.ValueChangeListener) event -> {
                    // The inverse rule: checking backup-on-add forces discover-on-add on. Together
                    // the two listeners never leave backup checked while discovery is unchecked.
                    if ((boolean) event.getProperty().getValue() == true && !discoverWhenAdded.isChecked()) {
                        discoverWhenAdded.setValue(true);
                    }
                });

                break;
            // Any other role keeps the fields editable but gets neither the read-only setup nor
            // the dependency listeners.
            default:
                break;
        }
    }

    /**
     * Turns the bean's own validate() into a boolean; any exception it throws is logged with its
     * message and yields false.
     */
    private boolean validate(SystemSettings systemSettings) {
        try {
            systemSettings.validate();
            return true;
        } catch (Exception ex) {
            log.error("Failed to validate 'System settings'. Reason = {}", ex.getMessage());
            return false;
        }
    }

    /**
     * Maps each policy to an HTML span shown beside the combo box. A constant with no case here
     * throws IllegalStateException, so a new enum value needs a matching case.
     */
    private String getDeviceUpdatePolicyDescription(ImportedDeviceDescriptionUpdatePolicy policy) {
        switch (policy) {
            case ALWAYS:
                return "<span>Local device description will always be updated from import and sync sources.</span>";
            case IF_EMPTY:
                return "<span>Local device description will be updated from import and sync sources only if local device has no description at all.</span>";
            case NEVER:
                return "<span>Local device description will never be updated from import and sync sources.</span>";
            default:
                throw new IllegalStateException("Unsupported imported device description update policy");
        }
    }

    /**
     * Holds the save callback; the outer widget can read the private saveOp because this class is
     * nested inside it.
     */
    public static class OpsDeclaration {
        private final SaveOp saveOp;

        public OpsDeclaration(SaveOp saveOp) {
            this.saveOp = saveOp;
        }
    }

    /**
     * Has a single method, so a caller can pass the save action as a lambda; it receives the
     * edited copy only after every check has passed.
     */
    @FunctionalInterface
    public interface SaveOp {

        void save(SystemSettings settings);
    }

}
