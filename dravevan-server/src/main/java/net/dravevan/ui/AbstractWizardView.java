/*
 * Base for the steps of the setup wizard. On each enter it clears and rebuilds its components,
 * fills them from the WizardDataStorage shared across steps, runs the inherited enter, and then
 * hides the view-settings container. The page is a responsive CSS layout: a header holding the
 * subclass's HTML description, and a body the subclass builds. navigateNext moves through a fixed
 * order of navigator states, eula, account, database, network_credentials, backup_connector,
 * backup_schedule, license_key, finalizing, and throws for a state outside that list.
 */
package net.dravevan.ui;

import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractWizardView extends AbstractView {

	private static final long serialVersionUID = -7053443230892477115L;
	/**
	 * Supplied by the constructor; each step reads its earlier answers from it in
	 * displayDataFromStorage.
	 */
	protected final WizardDataStorage dataStorage;

	protected AbstractWizardView(WizardDataStorage dataStorage) {
		this.dataStorage = dataStorage;
	}

	protected void navigateNext() {
		Navigator navigator = getUI().getNavigator();
		// Example: from "wizard/database" the navigator goes to "wizard/network_credentials".
		// "wizard/finalizing" has no case, so calling this on the last step throws
		// IllegalStateException.
		switch (navigator.getState()) {
			case "wizard/eula":
				navigator.navigateTo("wizard/account");
				break;

			case "wizard/account":
				navigator.navigateTo("wizard/database");
				break;

			case "wizard/database":
				navigator.navigateTo("wizard/network_credentials");
				break;

			case "wizard/network_credentials":
				navigator.navigateTo("wizard/backup_connector");
				break;

			case "wizard/backup_connector":
				navigator.navigateTo("wizard/backup_schedule");
				break;

			case "wizard/backup_schedule":
				navigator.navigateTo("wizard/license_key");
				break;

			case "wizard/license_key":
				navigator.navigateTo("wizard/finalizing");
				break;

			default:
				throw new IllegalStateException(navigator.getState() + " state is not supported.");
		}
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// Clearing first stops a re-entered step from stacking a second copy of its layout. Data
		// is shown only after buildUi, so the components it fills already exist.
		removeAllComponents();
		buildUi();
		displayDataFromStorage();
		super.enter(event);
		// Runs after super.enter, so the settings container is hidden on every entry.
		getViewSettingsContainer().setVisible(false);
	}

	protected abstract void onUserConfirmation();

	protected abstract void displayDataFromStorage();

	protected void buildUi() {
		withStyleName("wizard");

		MCssLayout responsiveLayout = new MCssLayout()
				.withFullWidth()
				.withFullHeight()
				.withResponsive(true)
				.withStyleName("custom-layout")
				.add(
						buildHeader(),
						buildBody()
				);

		add(responsiveLayout);
	}

	private Component buildHeader() {
		MLabel descriptionLabel = new MLabel(getHeaderDescription())
				.withContentMode(ContentMode.HTML)
				.withStyleName("wizard-header-content")
				.withWidthUndefined();

		// The description label is centred. An empty CSS layout styled "wizard-header-bg" follows
		// it inside the header.
		return new MVerticalLayout()
				.withMargin(false)
				.withSizeUndefined()
				.withStyleName("wizard-header")
				.add(descriptionLabel, Alignment.MIDDLE_CENTER)
				.add(new MCssLayout().withStyleName("wizard-header-bg"));
	}

	protected abstract String getHeaderDescription();

	protected abstract Component buildBody();
}
