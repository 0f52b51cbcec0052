/*
 * Builds the Powercode part of an importer form: a server address that must be a hostname or IP
 * address, an HTTPS certificate-skip checkbox and an API key field, with no container list. The
 * typed address never enables or disables the checkbox. Its value is copied into the config
 * unchanged, and it is read-only for a read-only role.
 */
package net.dravevan.ui.widget.importer.nms;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.util.Optional;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.AddressValidator;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.Role;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

public class PowercodeImporterWidget extends AbstractNmsImporterWidget<PowercodeConfig> {
    
    private MTextField serverUrlField;
    private MCheckBox skipCertCheckBox;
    private MTextField tokenField;

    public PowercodeImporterWidget(Role role) {
        super(role, PowercodeConfig.class);
    }

    @Override
    protected void buildNmsAddressLayout(MBeanFieldGroup<PowercodeConfig> binder, MFormLayout formLayout) {
        serverUrlField = binder.buildAndBind("Powercode server address", "serverUrl", MTextField.class)
                .withRequired(true)
                .withNullRepresentation("")
                .withValidator(new AddressValidator("Powercode server address must be a valid hostname, IPv4 or IPv6 address"));
        serverUrlField.setMaxLength(255);

        skipCertCheckBox = new MCheckBox("Do not check HTTPS certificate");
        // A read-only role sees the stored flag but cannot change it.
        skipCertCheckBox.setReadOnly(getRole() == Role.READ_ONLY);

        formLayout.with(serverUrlField, skipCertCheckBox);
    }
    
    @Override
    protected Optional<Component> buildNmsContainersLayout(MBeanFieldGroup<PowercodeConfig> binder) {
        // Empty means this importer shows no container section.
        return Optional.empty();
    }

    @Override
    protected void buildCredentialsLayout(MBeanFieldGroup<PowercodeConfig> binder, MFormLayout formLayout) {
        // Built by hand and bound afterwards with binder.bind. Its width and the listener that
        // clears the required marker while typing are set before binding.
        tokenField = new MTextField("API key")
                .withRequired(true)
                .withNullRepresentation("")
                .withWidth(300, Sizeable.Unit.PIXELS)
                .withTextChangeListener(UiUtils.getClearRequiredListener());
        tokenField.setMaxLength(255);

        formLayout.with(tokenField);

        binder.bind(tokenField, "token");
    }

    @Override
    protected void finalizeConfig(PowercodeConfig nmsConfig) {
        super.finalizeConfig(nmsConfig);

        // Copied with no scheme check, because the address field holds a host rather than a URL.
        nmsConfig.setSkipCertificateCheck(skipCertCheckBox.getValue());
    }

    @Override
    protected void afterConfigSet(PowercodeConfig config) {
        skipCertCheckBox.setValue(config.isSkipCertificateCheck());
    }

    @Override
    protected void showRequiredErrors() {
        // Checks only the address and API key fields.
        UiUtils.showRequiredIfFieldEmpty(serverUrlField, "Server address is required");
        UiUtils.showRequiredIfFieldEmpty(tokenField, "API key is required");
    }

    @Override
    protected void hideRequiredErrors() {
        UiUtils.hideRequiredIfNeeded(serverUrlField);
        UiUtils.hideRequiredIfNeeded(tokenField);
    }
}
