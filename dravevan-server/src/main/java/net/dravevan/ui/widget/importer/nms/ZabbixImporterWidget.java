/*
 * Builds the Zabbix part of an importer form: a server URL and a list of group names are bound to
 * a ZabbixConfig, plus an unbound HTTPS certificate-skip checkbox. The checkbox is enabled only
 * while the URL starts with https. This is kept up to date from typed text, from a newly set
 * config, and again when finalizeConfig writes the flag. Required-field messages for the URL and
 * groups are added to those of the base class.
 */
package net.dravevan.ui.widget.importer.nms;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Optional;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.UrlValidator;
import net.dravevan.schema.Role;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.ui.converter.NmsGroupsToSetConverter;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

public class ZabbixImporterWidget extends AbstractNmsImporterWidget<ZabbixConfig> {

    private MTextField serverAddressField;
    private MCheckBox skipCertCheckBox;
    private TextArea groupsArea;

    public ZabbixImporterWidget(Role role) {
        super(role, ZabbixConfig.class);
    }

    @Override
    protected void buildNmsAddressLayout(MBeanFieldGroup<ZabbixConfig> binder, MFormLayout formLayout) {
        serverAddressField = binder.buildAndBind("Zabbix server URL", "serverUrl", MTextField.class)
                .withRequired(true)
                .withNullRepresentation("")
                .withValidator(new UrlValidator("A valid URL is required"));
        serverAddressField.setMaxLength(255);

        skipCertCheckBox = new MCheckBox("Do not check HTTPS certificate");

        formLayout.with(serverAddressField, skipCertCheckBox);

        // Follows the uncommitted text on each keystroke; the cast makes the lambda serializable
        // with the component.
        serverAddressField.withTextChangeListener(
                (FieldEvents.TextChangeListener & Serializable) textChangeEvent -> updateSkipCertBox(textChangeEvent.getText()));
    }

    @Override
    protected Optional<Component> buildNmsContainersLayout(MBeanFieldGroup<ZabbixConfig> binder) {
        groupsArea = binder.buildAndBind(
                "Provide Zabbix group names, one per line " +
                        "(<a href=\"https://wiki.example/display/UNPUB/Zabbix+importer\" target=\"_blank\">" +
                        "documentation</a>)",
                "groups", TextArea.class);
        groupsArea.setCaptionAsHtml(true);
        groupsArea.setRequired(true);
        // Turns the one-per-line text into the value of the groups property; a failed conversion
        // shows the message set below.
        groupsArea.setConverter(new NmsGroupsToSetConverter());
        groupsArea.setConversionError("Zabbix group names invalid format");
        groupsArea.setNullRepresentation("");

        return Optional.of(groupsArea);
    }

    @Override
    protected void finalizeConfig(ZabbixConfig nmsConfig) {
        super.finalizeConfig(nmsConfig);

        // A missing password is stored as an empty string instead of null.
        if (nmsConfig.getPassword() == null) {
            nmsConfig.setPassword("");
        }
        nmsConfig.setSkipCertificateCheck(canIgnoreCert(nmsConfig.getServerUrl()) && skipCertCheckBox.getValue());
    }

    @Override
    protected void afterConfigSet(ZabbixConfig config) {
        skipCertCheckBox.setValue(config.isSkipCertificateCheck());
        // Runs after the stored flag is applied, so a non-https URL disables the box and clears
        // it. In the reverse order, the stored true would tick a box that is already disabled.
        updateSkipCertBox(config.getServerUrl());
    }

    private void updateSkipCertBox(String serverUrl) {
        if (canIgnoreCert(serverUrl)) {
            skipCertCheckBox.setEnabled(true);
        } else {
            skipCertCheckBox.setEnabled(false);
            skipCertCheckBox.setValue(false);
        }
    }

    private boolean canIgnoreCert(String serverUrl) {
        // Null is treated as not https; leading spaces and letter case do not matter.
        return serverUrl != null && serverUrl.trim().toLowerCase().startsWith("https");
    }

    @Override
    protected void showRequiredErrors() {
        super.showRequiredErrors();

        UiUtils.showRequiredIfFieldEmpty(serverAddressField, "Server address cannot be empty");
        UiUtils.showRequiredIfFieldEmpty(groupsArea, "Zabbix groups cannot be empty");
    }

    @Override
    protected void hideRequiredErrors() {
        super.hideRequiredErrors();

        UiUtils.hideRequiredIfNeeded(serverAddressField);
        UiUtils.hideRequiredIfNeeded(groupsArea);
    }
}
