/*
 * Wizard step in which the user chooses one of three database kinds and fills in its connection
 * settings, then stores the resulting configuration. buildBody creates one configuration widget
 * per kind and a combo box; the combo's value-change listener puts the matching widget into a
 * panel and records it as the active one. onUserConfirmation reads only the active widget, so the
 * shown widget decides which configuration is saved. displayDataFromStorage selects the combo
 * entry that matches a stored configuration, or HSQL with a default path when nothing is stored; a
 * changed selection fires the listener, which shows the matching widget.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.database.HsqlConfig;
import net.dravevan.database.MysqlConfig;
import net.dravevan.database.PostgreSQLConfig;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.database.HasDatabaseConfiguration;
import net.dravevan.ui.widget.database.HsqlDatabaseConfigurationWidget;
import net.dravevan.ui.widget.database.MySQLConfigurationWidget;
import net.dravevan.ui.widget.database.PostgreSQLConfigurationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupDatabaseView.VIEW)
public class SetupDatabaseView extends AbstractWizardView {

	private static final Logger log = LoggerFactory.getLogger(SetupDatabaseView.class);

	private static final long serialVersionUID = -8998279435692977448L;

	public static final String VIEW = "wizard/database";

	private ComboBox databaseTypeComboBox;
	private HasDatabaseConfiguration<HsqlConfig> hsqlConfigurationWidget;
	private HasDatabaseConfiguration<MysqlConfig> mysqlConfigurationWidget;
	private HasDatabaseConfiguration<PostgreSQLConfig> postgreSqlConfigurationWidget;
	/**
	 * Set only by showConfigurationWidget, so it stays null until the combo box gets a value;
	 * onUserConfirmation depends on it having been set.
	 */
	private HasDatabaseConfiguration<? extends DatabaseConfig> activeConfigurationWidget;

	private MPanel databaseConfigurationContainer;

	/**
	 * These captions serve as both combo box items and switch labels, so both switches in this
	 * class must use the same constants.
	 */
	private static final String HSQL_NAME = "File (Hsql)";
	private static final String MYSQL_NAME = "Mysql";
	private static final String POSTGRESQL_NAME = "PostgreSQL";

	private Environment environment;

	@Autowired
	public SetupDatabaseView(Environment environment, WizardDataStorage dataStorage) {
		super(dataStorage);
		this.environment = environment;
	}

	@Override
	public String getViewName() {
		return VIEW;
	}

	@Override
	protected void displayDataFromStorage() {
		// Reads widgets and the combo box that buildBody creates, so this must run after
		// buildBody.
		DatabaseConfig config = dataStorage.getDatabaseConfig();

		if (config != null) {
			// Each case selects the combo entry first, which swaps in the widget, and then fills
			// that widget with the cast stored configuration; any other type throws instead of
			// showing an empty form.
			switch (config.getType()) {
				case HSQL:
					databaseTypeComboBox.select(HSQL_NAME);
					hsqlConfigurationWidget.setConfig((HsqlConfig)config);
					break;
				case MYSQL:
					databaseTypeComboBox.select(MYSQL_NAME);
					mysqlConfigurationWidget.setConfig((MysqlConfig)config);
					break;
				case POSTGRESQL:
					databaseTypeComboBox.select(POSTGRESQL_NAME);
					postgreSqlConfigurationWidget.setConfig((PostgreSQLConfig)config);
					break;
				default:
					throw new IllegalStateException("Unsupported database type '" + config.getType() + "'");
			}
		} else {
			databaseTypeComboBox.select(HSQL_NAME);
			// Environment.getProperty returns null when hsql.path.default is not defined, so the
			// default path then comes through as null.
			HsqlConfig hsqlConfig = new HsqlConfig(environment.getProperty("hsql.path.default"), "");
			hsqlConfigurationWidget.setConfig(hsqlConfig);
		}
	}

	@Override
	protected String getHeaderDescription() {
		return "<h1>Configure the database</h1>" +
				"<p>You can configure the database connection here.</p>" +
				"<p>If you don't want to deal with a database setup (or don't know how to setup a database), don't " +
					"worry. You can just fill in the encryption key and click 'Continue setup' and the default " +
					"settings will work just fine.<p/>" +
				"<p>The encryption key will be used to encrypt sensitive data in the database using AES128. Please " +
					"make sure to store it securely, as it will be required if you are migrating the database or " +
					"Dravevan server.</p>" +
				"<p>If you are adding more than 100 device into Dravevan, we do however recommend using an external " +
					"database.</p>";
	}

	@Override
	protected Component buildBody() {
		// HSQL config widget
		hsqlConfigurationWidget = new HsqlDatabaseConfigurationWidget();

		// Mysql config widget
		mysqlConfigurationWidget = new MySQLConfigurationWidget();

		// PostgreSQL config widget
		postgreSqlConfigurationWidget = new PostgreSQLConfigurationWidget();

		MLabel configurationTitleLabel = new MLabel("<h1>Database config</h1>")
				.withContentMode(ContentMode.HTML)
				.withStyleName("text-center", "wizard-body-description")
				.withWidthUndefined();

		databaseTypeComboBox = new ComboBox("Database type");
		databaseTypeComboBox.setSizeUndefined();
		databaseTypeComboBox.addItem(HSQL_NAME);
		databaseTypeComboBox.addItem(MYSQL_NAME);
		databaseTypeComboBox.addItem(POSTGRESQL_NAME);
		// Focus starts on the database type so the user can change the choice from the keyboard
		// right away.
		databaseTypeComboBox.focus();
		// With null selection off the user cannot clear the box, so a user choice always gives the
		// listener one of the three added names.
		databaseTypeComboBox.setNullSelectionAllowed(false);

		// A changed selection always replaces the panel content and the active widget together, so
		// what is shown is what gets saved.
		databaseTypeComboBox.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
			String selectedDatabaseName = (String)event.getProperty().getValue();

			switch(selectedDatabaseName) {
				case HSQL_NAME:
					showConfigurationWidget(hsqlConfigurationWidget);
					break;
				case MYSQL_NAME:
					showConfigurationWidget(mysqlConfigurationWidget);
					break;
				case POSTGRESQL_NAME:
					showConfigurationWidget(postgreSqlConfigurationWidget);
					break;
				default:
					throw new IllegalStateException("Unsupported database type '" + selectedDatabaseName + "'");
			}
		});

		databaseConfigurationContainer = new MPanel()
				.withStyleName("borderless")
				.withSizeUndefined();

		MButton continueButton = new FButton("Continue setup")
				.withListener((Button.ClickListener & Serializable)event -> onUserConfirmation())
				.withClickShortcut(KeyCode.ENTER);

		return new MVerticalLayout()
				.withStyleName("wizard-body")
				.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
				.add(configurationTitleLabel)
				.add(databaseTypeComboBox)
				.add(databaseConfigurationContainer)
				.add(continueButton)
				.withSizeUndefined()
				.withMargin(false);
	}

	private void showConfigurationWidget(HasDatabaseConfiguration<? extends DatabaseConfig> configurationWidget) {
		databaseConfigurationContainer.setContent(configurationWidget);
		activeConfigurationWidget = configurationWidget;
	}

	@Override
	protected void onUserConfirmation() {
		// When the active widget reports invalid input the view stays put and the storage keeps
		// its previous configuration.
		if (activeConfigurationWidget.isValid()) {
			dataStorage.setDatabaseConfig(activeConfigurationWidget.getConfig());
			super.navigateNext();
		}
	}
}
