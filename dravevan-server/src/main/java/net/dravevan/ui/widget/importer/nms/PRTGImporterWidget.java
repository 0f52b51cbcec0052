/*
 * Builds the PRTG part of an importer form on top of the shared importer widget. It binds a server
 * URL field and a text area of tags or node IDs to a PRTGConfig, and adds an unbound HTTPS
 * certificate-skip checkbox. A text-change listener keeps that checkbox usable only for https
 * addresses, and finalizeConfig applies the same rule when it writes the flag. The show and hide
 * hooks add this widget's required-field messages to those of the base class.
 */
package net.dravevan.ui.widget.importer.nms;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.util.Optional;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.UrlValidator;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.Role;
import net.dravevan.ui.converter.NmsGroupsToSetConverter;
import net.dravevan.ui.validator.PRTGContainerValidator;

import org.vaadin.viritin.MBeanFieldGroup;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

public class PRTGImporterWidget extends AbstractNmsImporterWidget<PRTGConfig> {

    private static final long serialVersionUID = -1774996209300032668L;
    
    /**
     * Not bound through the binder, so its value reaches the config only in finalizeConfig and
     * comes back only in afterConfigSet.
     */
    private MCheckBox skipCertCheckBox;
    private MTextField serverUrlField;
    private TextArea prtgContainersArea;

    public PRTGImporterWidget(Role writeRole) {
        super(writeRole, PRTGConfig.class);
    }

    @Override
    protected void buildNmsAddressLayout(MBeanFieldGroup<PRTGConfig> binder, MFormLayout formLayout) {
        serverUrlField = binder.buildAndBind( "PRTG server URL", "serverUrl", MTextField.class );
        serverUrlField.withRequired( true );
        serverUrlField.withNullRepresentation("");
        serverUrlField.setMaxLength(255);
        serverUrlField.withValidator(new UrlValidator("A valid URL is required"));

        skipCertCheckBox = new MCheckBox("Do not check HTTPS certificate");
        
        formLayout.with(serverUrlField, skipCertCheckBox);

        // Runs on each keystroke, before the field value is committed, so the checkbox follows the
        // typed text. The intersection cast makes the lambda serializable together with the
        // component.
        serverUrlField.withTextChangeListener(
                (FieldEvents.TextChangeListener & Serializable) textChangeEvent -> updateSkipCertBox(textChangeEvent.getText()));
    }

    @Override
    protected String getPasswordFieldCaption() {
        // Only the caption changes; the value is still read and written through the config's
        // password property.
        return "Passhash";
    }

    @Override
    protected Optional<Component> buildNmsContainersLayout(MBeanFieldGroup<PRTGConfig> binder) {
        prtgContainersArea = binder.buildAndBind(
                "Provide tags, or import node IDs, one per line " +
                        "(<a href=\"https://wiki.example/display/UNPUB/PRTG+importer\" target=\"_blank\">" +
                        "documentation</a>)<br>\n(provide tags in \"@TagName\" format, or import node IDs in \"#1324\" format)",
                "containers", TextArea.class );
        // The caption holds an anchor and a line break, which render only when it is treated as
        // HTML.
        prtgContainersArea.setCaptionAsHtml(true);
        // Turns the typed lines into the value of the containers property; if conversion fails,
        // the message below is shown.
        prtgContainersArea.setConverter(new NmsGroupsToSetConverter());
        prtgContainersArea.setConversionError("PRTG container IDs or tags invalid format");
        prtgContainersArea.setRequired(true);
        prtgContainersArea.setNullRepresentation("");
        prtgContainersArea.addValidator(new PRTGContainerValidator("PRTG container IDs or tags invalid format"));

        return Optional.of(prtgContainersArea);
    }

    @Override
    protected void finalizeConfig(PRTGConfig nmsConfig) {
        super.finalizeConfig(nmsConfig);

        // An unset password is stored as an empty string rather than null.
        if (nmsConfig.getPassword() == null) {
            nmsConfig.setPassword("");
        }
        nmsConfig.setSkipCertificateCheck(canIgnoreCert(nmsConfig.getServerUrl()) && skipCertCheckBox.getValue());
    }

    @Override
    protected void afterConfigSet(PRTGConfig config) {
        skipCertCheckBox.setValue(config.isSkipCertificateCheck());
    }

    private void updateSkipCertBox(String serverUrl) {
        if (canIgnoreCert(serverUrl)) {
            skipCertCheckBox.setEnabled(true);
        } else {
            skipCertCheckBox.setEnabled(false);
            skipCertCheckBox.setValue(false);
        }
    }

    /**
     * Null counts as not https; surrounding spaces and letter case are ignored.
     */
    private boolean canIgnoreCert(String serverUrl) {
        return serverUrl != null && serverUrl.trim().toLowerCase().startsWith("https");
    }

    @Override
    protected void showRequiredErrors() {
        super.showRequiredErrors();

        UiUtils.showRequiredIfFieldEmpty(prtgContainersArea, "PRTG container cannot be empty");
        UiUtils.showRequiredIfFieldEmpty(serverUrlField, "Server address cannot be empty");
    }

    @Override
    protected void hideRequiredErrors() {
        super.hideRequiredErrors();

        UiUtils.hideRequiredIfNeeded(prtgContainersArea);
        UiUtils.hideRequiredIfNeeded(serverUrlField);
    }
}
