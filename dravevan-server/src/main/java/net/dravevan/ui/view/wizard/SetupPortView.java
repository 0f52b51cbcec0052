/*
 * Wizard step for editing the ports that each backup connector uses. enter seeds the wizard
 * storage with default SSH, Telnet, HTTP and HTTPS connector configurations when none are stored,
 * then hands over to the base class. buildBody sorts the stored configurations, builds one
 * connector widget per configuration and wraps them in a settings container. onUserConfirmation
 * validates the container and only then writes its configurations back to storage and moves on.
 */
package net.dravevan.ui.view.wizard;

import com.google.common.collect.Lists;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Role;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.connector.ConnectorWidget;
import net.dravevan.ui.widget.connector.ConnectorsSettingsContainerWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;

@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupPortView.VIEW)
public class SetupPortView extends AbstractWizardView {

	private static final Logger log = LoggerFactory.getLogger(SetupPortView.class);

	private static final long serialVersionUID = 7344527937765005031L;

	public final static String VIEW = "wizard/backup_connector";

	private ConnectorsSettingsContainerWidget settingsContainerWidget;

	@Autowired
	public SetupPortView(WizardDataStorage dataStorage) {
		super(dataStorage);
	}

	@Override
	public String getViewName() {
		return VIEW;
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// Seeding runs before super.enter so that storage already holds a list when the base class
		// takes over; buildBody iterates that list without a null check.
		putDefaultConnectorsToStorage();
		super.enter(event);
	}

	private void putDefaultConnectorsToStorage() {
		// Only a null list is replaced, so configurations edited earlier in the wizard survive a
		// return to this step.
		if (dataStorage.getConnectorConfigs() == null) {
			dataStorage.setConnectorConfigs(Lists.newArrayList(
					ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
					ConnectorUtils.getDefaultConfig(ConnectorType.TELNET),
					ConnectorUtils.getDefaultConfig(ConnectorType.HTTP),
					ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS)));
		}
	}

	@Override
	protected void displayDataFromStorage() {
		// No data to display
	}

	@Override
	protected String getHeaderDescription() {
		return "<h1>Backup connector configuration</h1>" +
					"<p>Here you can configure what ports each of the backup connectors use. You should change this " +
					"if the devices in your network use non-standard ports to expose the services listed on this " +
					"page.</p>" +
					"<p>If you don't understand what the things listed on this page are (or are not using " +
					"non-standard ports on your devices) you can just continue, we have already pre-set the usual " +
					"defaults for you!</p>" +
					"<p>This configuration can be access at any time from the 'Configuration > Connectors' menu after " +
					"completing this setup.<p>";
	}

	@Override
	protected Component buildBody() {
		MLabel configurationTitleLabel
				= new MLabel("<h1>Configure ports used in your network</h1>")
					.withContentMode(ContentMode.HTML)
					.withStyleName("text-center", "wizard-body-description")
					.withWidthUndefined();

		List<ConnectorConfig> connectorConfigs = dataStorage.getConnectorConfigs();
		// The stored list itself is passed to the sort, not a copy, and the widgets are then
		// created in the resulting order.
		ConnectorUtils.sort(connectorConfigs);
		List<ConnectorWidget> builtConnectorWidgets = new ArrayList<>();

		for (ConnectorConfig connectorConfig : connectorConfigs) {
			ConnectorWidget connectorWidget =
					new ConnectorWidget(Role.ADMINISTRATOR, ConnectorUtils.getConnectorName(connectorConfig.getType()));

			connectorWidget.build();
			connectorWidget.setConnectorConfig(connectorConfig);
			builtConnectorWidgets.add(connectorWidget);
		}

		// The container receives the widgets in the same order as the sorted configurations.
		settingsContainerWidget = new ConnectorsSettingsContainerWidget(builtConnectorWidgets);

		MButton continueButton = new FButton("Continue")
				.withClickShortcut(KeyCode.ENTER)
				.withListener((Button.ClickListener & Serializable) event -> onUserConfirmation());

		return new MVerticalLayout()
				.add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
				.add(settingsContainerWidget, Alignment.MIDDLE_CENTER)
				.add(continueButton, Alignment.MIDDLE_CENTER)
				.withStyleName("wizard-body")
				.withSizeUndefined();
	}

	@Override
	protected void onUserConfirmation() {
		// On failed validation the view stays and the stored list is left unchanged; on success
		// the container's configurations replace the stored list before navigating.
		if (settingsContainerWidget.validate()) {
			dataStorage.setConnectorConfigs(settingsContainerWidget.getConnectorConfigs());
			super.navigateNext();
		}
	}
}
