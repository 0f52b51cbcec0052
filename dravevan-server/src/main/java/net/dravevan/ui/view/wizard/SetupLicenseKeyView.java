/*
 * Final wizard step: collects a license key through a license settings widget, stores it and then
 * checks that the whole wizard is complete. The widget's confirm listener keeps its event in a
 * field and calls onUserConfirmation, which reads the key from that event. If the storage reports
 * an unfinished step, the user is warned and sent to that step; otherwise the wizard moves on.
 * displayDataFromStorage pre-fills a previously entered key.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.schema.Role;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.LicenseSettingsWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupLicenseKeyView.VIEW)
public class SetupLicenseKeyView extends AbstractWizardView {

	private static final Logger log = LoggerFactory.getLogger(SetupLicenseKeyView.class);

	private static final long serialVersionUID = 2558559185749826576L;

	public static final String VIEW = "wizard/license_key";

	private LicenseSettingsWidget licenseSettingsWidget;
	/**
	 * Holds the most recent confirm event from the widget; it is set only by the listener
	 * registered in buildBody.
	 */
	private LicenseSettingsWidget.ConfirmEvent licenseWidgetConfirmEvent;

	public SetupLicenseKeyView(WizardDataStorage dataStorage) {
		super(dataStorage);
	}

	@Override
	public String getViewName() {
		return VIEW;
	}

	@Override
	protected void displayDataFromStorage() {
		if (dataStorage.getLicenseKey() != null) {
			licenseSettingsWidget.setLicenseKey(dataStorage.getLicenseKey());
		}
	}

	@Override
	protected String getHeaderDescription() {
		return "<h1>Final step - provide your license key</h1>" +
					"<p>Dravevan requires a license key to run. Your license key will allow you to manage a certain " +
					"number of devices.</p>" +
					"<p>You can get a free license key from portal.vendor.example.</p>";
	}

	@Override
	protected Component buildBody() {
		MLabel configurationTitleLabel = new MLabel("<h1>Enter your license key</h1>")
				.withStyleName("text-center", "wizard-body-description")
				.withContentMode(ContentMode.HTML)
				.withWidthUndefined();

		licenseSettingsWidget = new LicenseSettingsWidget(Role.ADMINISTRATOR, "");
		licenseSettingsWidget.setConfirmButtonCaption("Finish setup");
		licenseSettingsWidget.setConfirmButtonAlignment(Alignment.MIDDLE_CENTER);
		licenseSettingsWidget.build();
		licenseSettingsWidget.focus();

		// The event is kept before calling onUserConfirmation because that method takes no
		// arguments and reads the key from this field.
		licenseSettingsWidget.addConfirmListener(event -> {
			licenseWidgetConfirmEvent = event;
			onUserConfirmation();
		});

		return new MVerticalLayout()
				.withSizeUndefined()
				.withResponsive(true)
				.withStyleName("wizard-body")
				.add(configurationTitleLabel, Alignment.MIDDLE_CENTER)
				.add(licenseSettingsWidget, Alignment.MIDDLE_CENTER)
				.withMargin(new MarginInfo(false, false, true, false));
	}

	@Override
	protected void onUserConfirmation() {
		// Trimming strips surrounding whitespace, so "  key  " is stored as "key"; the key is
		// saved before the completeness check, so it is kept even when the user is sent back.
		dataStorage.setLicenseKey(licenseWidgetConfirmEvent.getLicenseKey().trim());

		// A null result means every wizard step holds valid data.
		String invalidViewName = dataStorage.getFirstInvalidViewName();

		if (invalidViewName != null) {
			UiUtils.showNotification("Unfinished wizard", "Fill all required information to finish wizard, please.",
					Notification.Type.WARNING_MESSAGE);
			// Navigates straight to the first unfinished step rather than back one step.
			UI.getCurrent().getNavigator().navigateTo(invalidViewName);
			return;
		}

		navigateNext();
	}
}
