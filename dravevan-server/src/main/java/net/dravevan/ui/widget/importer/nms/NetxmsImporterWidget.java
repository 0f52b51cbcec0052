/*
 * NetXMS form built on the base importer form. It adds a required, validated server address, an
 * optional port, and a required list of container names or IDs that a converter turns into a set.
 * finalizeConfig fills in port 4701 when the port is blank and an empty password when none is set,
 * after the base class has written the schedule. The required-error helpers are extended so the
 * address and container fields are marked along with the credentials.
 */
package net.dravevan.ui.widget.importer.nms;

import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;

import java.util.Optional;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.Role;
import net.dravevan.ui.converter.NmsGroupsToSetConverter;
import net.dravevan.ui.converter.StringToIntegerConverter;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

public class NetxmsImporterWidget extends AbstractNmsImporterWidget<NetxmsConfig> {

    /**
     * Used both as the port field's placeholder and as the value saved when the port is left
     * blank.
     */
    private static int DEFAULT_PORT = 4701;

    private TextArea netxmsContainersArea;

    private MTextField serverAddressField;
    private TextField serverPortField;

    public NetxmsImporterWidget(Role role) {
        super(role, NetxmsConfig.class);
    }

    @Override
    protected void buildNmsAddressLayout(MBeanFieldGroup<NetxmsConfig> binder, MFormLayout formLayout) {
        // buildAndBind creates the field and binds it to "serverAddress" in one call. The port
        // field, by contrast, is built by hand and bound after it is configured.
        serverAddressField = binder.buildAndBind("NetXMS server address", "serverAddress", MTextField.class);
        serverAddressField.withRequired(true);
        serverAddressField.withNullRepresentation("");
        serverAddressField.withValidator(new AddressValidator("NetXMS server address must be a valid hostname, IPv4 or IPv6 address"));
        serverAddressField.setMaxLength(255);
        formLayout.with(serverAddressField);

        serverPortField = new MTextField("NetXMS server port");
        // Five characters fit every allowed port; the range validator, not the length limit,
        // rejects values such as 70000.
        serverPortField.setMaxLength(5);
        serverPortField.setInputPrompt(String.valueOf(DEFAULT_PORT));
        // Converts the typed text to an Integer for the bean's serverPort.
        serverPortField.setConverter(new StringToIntegerConverter());
        serverPortField.setConversionError("Only number 0~65535 are allowed");
        serverPortField.addValidator(new IntegerRangeValidator("Only number 0~65535 are allowed", 1, 65535));
        // With these two settings a blank field stores null, which finalizeConfig replaces with
        // 4701.
        serverPortField.setNullRepresentation("");
        serverPortField.setNullSettingAllowed(true);
        binder.bind(serverPortField, "serverPort");
        formLayout.with(serverPortField);
    }

    @Override
    protected Optional<Component> buildNmsContainersLayout(MBeanFieldGroup<NetxmsConfig> binder) {

        // Bound to the "containers" property. The caption contains a link, so it must be rendered
        // as HTML.
        netxmsContainersArea = binder.buildAndBind(
                "Provide NetXMS container names, one per line ("
                        + "<a href=\"https://docs.vendor.example/display/UNPUB/NetXMS+importer\" target=\"_blank\">documentation</a>)"
                        + "<br>(you can also provide container IDs in #1234 format)",
                "containers", TextArea.class);
        netxmsContainersArea.setCaptionAsHtml(true);

        // Turns the multi-line text into the set the bean holds; text it cannot convert shows the
        // conversion error.
        netxmsContainersArea.setConverter(new NmsGroupsToSetConverter());
        netxmsContainersArea.setConversionError("NetXMS container names invalid format");
        netxmsContainersArea.setRequired(true);
        netxmsContainersArea.setNullRepresentation("");

        return Optional.of(netxmsContainersArea);
    }

    @Override
    protected void finalizeConfig(NetxmsConfig nmsConfig) {
        // The schedule fields are written first, then the NetXMS defaults, so the bean is complete
        // before the save callback sees it.
        super.finalizeConfig(nmsConfig);

        if (nmsConfig.getServerPort() == null) {
            nmsConfig.setServerPort(DEFAULT_PORT);
        }

        if (nmsConfig.getPassword() == null) {
            nmsConfig.setPassword("");
        }
    }

    @Override
    protected void showRequiredErrors() {
        super.showRequiredErrors();
        UiUtils.showRequiredIfFieldEmpty(netxmsContainersArea, "NetXMS container cannot be empty");
        UiUtils.showRequiredIfFieldEmpty(serverAddressField, "Server address cannot be empty");
    }

    @Override
    protected void hideRequiredErrors() {
        super.hideRequiredErrors();
        UiUtils.hideRequiredIfNeeded(netxmsContainersArea);
        UiUtils.hideRequiredIfNeeded(serverAddressField);
    }
}
