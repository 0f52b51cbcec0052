/*
 * Builds an editable card for one connector: a title, a ports text field that PortsConverter
 * converts to a set of Port objects, and an enable checkbox, all bound to a ConnectorConfig
 * through an MBeanFieldGroup. build must run first, because it creates the binder and the fields.
 * setConnectorConfig then loads a connector and records a baseline copy. getConnector compares the
 * edited bean with that baseline and returns a copy only when something changed, while
 * getRawConnector returns the bound bean as it is. The widget listens to its own checkbox so the
 * ports field is enabled only while the connector is enabled.
 */
package net.dravevan.ui.widget.connector;

import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.shared.ui.label.ContentMode;

import java.io.Serializable;
import java.util.Set;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Port;
import net.dravevan.schema.Role;
import net.dravevan.ui.converter.PortsConverter;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;

public class ConnectorWidget extends AbstractWidget implements Property.ValueChangeListener {

    /**
     * The baseline for getConnector. It is set only by setConnectorConfig, so getType fails until
     * that call has run.
     */
    private ConnectorConfig originConnector;
    private MBeanFieldGroup<ConnectorConfig> binder;

    private MTextField portsField;
    private MVerticalLayout bodyLayout;

    private String title;

    public ConnectorWidget(Role role, String title) {
        super(role);
        withMargin(false);
        withWidthUndefined();
        this.title = title;
    }

    @Override
    public void build() {

        // The title is written into HTML unescaped, inside an h2 element.
        final MLabel titleLabel = new MLabel()
                .withValue(String.format("<h2>%s</h2>", title))
                .withContentMode(ContentMode.HTML)
                .withWidthUndefined();

        portsField = new MTextField()
                .withCaption("Ports")
                .withConverter(new PortsConverter())
                .withValidator((Validator & Serializable) value -> {
                    if (!(value instanceof Set)) {
                        throw new Validator.InvalidValueException(
                                "Can validate only Set<Port> but given value" +
                                        "to validate is not Set but it is"
                                        + value.getClass()
                                        .getName());
                    }

                    Set set = (Set) value;

                    for (Object obj : set) {
                        if (obj instanceof Port) {
                            Port port = (Port) obj;

                            if (port.getPort() < 0 || port.getPort() > 65535) {
                                throw new Validator.InvalidValueException("Port must be a positive number in 0 ~ 65 535 " +
                                        "range");
                            }
                        } else {
                            throw new Validator.InvalidValueException(
                                    "Can validate only Set<Port> but given value in Set" +
                                            "to validate is not Port but it is"
                                            + obj.getClass()
                                            .getName());
                        }
                    }

                }).withConversionError("Invalid ports format!");

        // The widget itself is the value-change listener, so toggling the checkbox enables or
        // disables the ports field through valueChange.
        final MCheckBox enableConnectorCheckBox = new MCheckBox()
                .withCaption("Enable")
                .withValueChangeListener(this);

        bodyLayout = new MVerticalLayout()
                .withMargin(false)
                .add(portsField)
                .add(enableConnectorCheckBox)
                .withStyleName("body");

        this.add(new MCssLayout()
                .add(titleLabel)
                .withStyleName("header"))
                .add(bodyLayout)
                .withStyleName("connector")
                .withResponsive(true);

        binder = new MBeanFieldGroup<>(ConnectorConfig.class);

        binder.bind(portsField, "ports");
        binder.bind(enableConnectorCheckBox, "enabled");
        // Eager validation makes the bound fields validate as values change.
        binder.withEagerValidation();

        // Read-only users get a binder that is set read-only. OPERATOR and ADMINISTRATOR leave it
        // editable, and any other role throws.
        switch (getRole()) {
            case OPERATOR:
            case ADMINISTRATOR:
                break;
            case READ_ONLY:
                binder.setReadOnly(true);
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    public ConnectorType getType() {
        return originConnector.getType();
    }

    private void disableConnector() {
        bodyLayout.setEnabled(false);
    }

    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        portsField.setEnabled((Boolean) event.getProperty().getValue());
    }

    /**
     * Two copies are taken: one becomes the baseline for change detection, and the other is bound
     * to the fields and receives the user's edits. The ports field's enabled state follows the
     * loaded enabled flag.
     */
    public void setConnectorConfig(ConnectorConfig connector) {

        this.originConnector = connector.copy();

        binder.clear();

        final ConnectorConfig copy = connector.copy();

        binder.setItemDataSource(copy);
        portsField.setEnabled(copy.getEnabled());

        // HTTP and HTTPS cards are shown with their whole body disabled, so neither the ports nor
        // the enable flag can be edited.
        if (connector.getType() == ConnectorType.HTTP || connector.getType() == ConnectorType.HTTPS) {
            disableConnector();
        }
    }

    public boolean isValid() {
        return binder.isValid();
    }


    /**
     * Returns the bound bean with any edits already in it, whether or not it differs from the
     * baseline.
     */
    public ConnectorConfig getRawConnector() {
        return binder.getItemDataSource().getBean();
    }

    /**
     * Compare the values with the first state this binder had once connector
     * were set
     *
     * @return the connector or null if no changes were made
     */
    public ConnectorConfig getConnector() {

        // A change is found when the enabled flag differs, the port counts differ, or any edited
        // port number is absent from the baseline. For example, a baseline of {22} and an edit of
        // {2222} have the same size, but 2222 is not found, so a change is reported.
        final ConnectorConfig modifiedConnector = binder.getItemDataSource().getBean();
        boolean difference = false;

        // compare the states of the origin and the modified connector

        //checks if enabled is changed
        if (modifiedConnector.getEnabled() != originConnector.getEnabled()) {
            difference = true;
        }

        //check if at least one port has changed

        if (originConnector.getPorts().size() != modifiedConnector.getPorts().size()) {
            difference = true;
        }

        for (Port port : modifiedConnector.getPorts()) {

            boolean found = false;

            for (Port originPort : originConnector.getPorts()) {
                if (port.getPort().equals(originPort.getPort())) {
                    // A port that already exists keeps the baseline's id and create time, so a
                    // kept port is not treated as a new one downstream.
                    port.setId(originPort.getId());
                    port.setCreateTime(originPort.getCreateTime());
                    found = true;
                }
            }

            if (!found) {
                difference = true;
            }
        }

        if (difference) {
            return modifiedConnector.copy();
        } else {
            return null;
        }
    }
}
