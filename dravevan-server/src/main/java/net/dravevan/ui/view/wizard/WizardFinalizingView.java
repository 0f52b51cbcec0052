/*
 * Shows the final wizard run as one status row per step, with a description area above for
 * progress, failure or completion. enter redirects to the first invalid step when the wizard data
 * is incomplete, goes straight to completion when the wizard has already finished, and otherwise
 * starts a run if none is active. onEvent reacts to step-started, step-finished and
 * wizard-finished events by adding rows, updating their icons, showing failure help or logging the
 * user in. rowsMapping ties each WizardStep to its row, and reset clears the rows, the mapping and
 * the wizard state before a retry or a return to configuration.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.aaa.AccountingException;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.common.ui.widget.FButton;
import net.dravevan.schema.SystemAccount;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepFinishedEvent;
import net.dravevan.system.bootstrap.wizard.event.WizardStepStartedEvent;
import net.dravevan.system.bootstrap.wizard.step.WizardStep;
import net.dravevan.ui.AbstractWizardView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.support.AuthenticationSupport;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Session scope keeps rows and mapping across navigation within the session, which is why reset
 * has to clear them explicitly.
 */
@VaadinSessionScope
@Profile("composite")
@SpringView(name = WizardFinalizingView.VIEW)
public class WizardFinalizingView extends AbstractWizardView {

    private static final Logger log = LoggerFactory.getLogger(WizardFinalizingView.class);

    private static final long serialVersionUID = 8450707077046501243L;

    public static final String VIEW = "wizard/finalizing";

    /**
     * Step-finished events look up their row here, so a row must already exist for that step,
     * either from a step-started event or from buildBody.
     */
    private final Map<WizardStep, WizardStepRow> rowsMapping = new HashMap<>();
    private final MVerticalLayout rowsLayout = new MVerticalLayout().withWidthUndefined();
    /**
     * Holds exactly one of the init, error or finished descriptions; each show method clears it
     * before adding its own.
     */
    private final MVerticalLayout descriptionLayout = new MVerticalLayout().withWidthUndefined();
    private final AuthenticationSupport authenticationSupport;
    private final Wizard wizard;

    protected WizardFinalizingView(AuthenticationSupport authenticationSupport, WizardDataStorage dataStorage, Wizard wizard) {
        super(dataStorage);

        this.authenticationSupport = authenticationSupport;
        this.wizard = wizard;
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        // Incomplete storage sends the user back to the first step whose data is invalid instead
        // of running the wizard.
        if (!this.dataStorage.isFullFilled()) {
            //wizard was not properly completed, or user reloaded the page after successful wizard completion
            navigate(this.dataStorage.getFirstInvalidViewName());
            return;
        }

        //special handling when reload has happened after successful wizard completion.
        if (this.wizard.isFinished()) {
            // An already finished wizard is not rerun; only the completion message and login are
            // applied.
            onWizardFinished();
            return;
        }

        // Reaching here means the wizard has not finished; a new run starts only when none is
        // running and the last one did not fail, so a failed state stays visible until the user
        // picks Retry.
        if (!this.wizard.isRunning() && !this.wizard.isFailed() && !this.wizard.isFinished()) {
            this.wizard.reset();
            // reset runs before completeWizard so that state left from an earlier run is cleared.
            this.wizard.completeWizard();
        }
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Every started step gets its row as it begins, which is what the finished-event lookup
        // below depends on.
        if (event instanceof WizardStepStartedEvent) {
            WizardStep step = ((WizardStepStartedEvent) event).getStep();
            createRow(step);
        } else if (event instanceof WizardStepFinishedEvent) {
            WizardStep step = ((WizardStepFinishedEvent) event).getStep();

            // The row swaps its progress bar for a check or close icon; a failure also replaces
            // the description with error help.
            this.rowsMapping.get(step).update(step);
            if (step.isFailed()) {
                showErrorDescription(step);
            }
        } else if (event instanceof WizardFinishedEvent) {
            onWizardFinished();
        }
    }

    private void onWizardFinished() {
        showWizardFinishedDescription();
        // Logs in with the system account credentials from storage; an AccountingException is
        // swallowed, so the user then stays on this view.
        if (!isLoggedIn()) {
            SystemAccount systemAccount = this.dataStorage.getSystemAccount();
            String originalPassword = systemAccount.getPassword();

            try {
                this.authenticationSupport.login(systemAccount.getUsername(), originalPassword);
            } catch (AccountingException e) {
                // this should not happen at this point
            }
        }
    }

    @Override
    protected void displayDataFromStorage() {
        // nothing to do here
    }

    @Override
    protected String getHeaderDescription() {
        return "<h1>Finalizing wizard</h1>" +
                "<span>Dravevan will now be deployed with the settings you provided in the previous Wizard steps.</span>";
    }

    @Override
    protected Component buildBody() {
        showInitDescription();
        // Steps the wizard already processed get rows immediately, so a view built during or after
        // a run shows earlier progress.
        this.wizard.getProcessedSteps().forEach(this::createRow);

        return new MVerticalLayout()
                .add(descriptionLayout, Alignment.MIDDLE_CENTER)
                .add(rowsLayout, Alignment.MIDDLE_CENTER)
                .withStyleName("wizard-body")
                .withResponsive(true)
                .withSizeUndefined();
    }

    private void createRow(WizardStep step) {
        WizardStepRow row = new WizardStepRow(step);
        this.rowsMapping.put(step, row);
        this.rowsLayout.add(row);

        // A step that had already failed before the view was built shows its error help right
        // away.
        if (step.isFailed()) {
            showErrorDescription(step);
        }
    }

    @Override
    protected void onUserConfirmation() {
        // nothing to do here
    }

    /**
     * Picks an HTML message and an optional target view from the exception type and error code,
     * then shows a heading, the message, and buttons for going back and retrying.
     */
    private void showErrorDescription(WizardStep step) {
        descriptionLayout.removeAllComponents();

        String errorDescription = null;
        String toResolveViewName = null;
        String resolveBtnCaption = "Back to configuration";

        // Every database error code shares the same way back, the database step, and only the
        // message text varies.
        if (step.getException() instanceof DatabaseException) {
            switch (step.getErrorCode()) {
                case DB_ACCESS_DENIED:
                    errorDescription = "<span>The configured database user does have not access to the configured database.</span>" +
                            "<br><span>Please fix the issue and retry.</span>";
                    break;
                case DB_UNKNOWN_NAME:
                    errorDescription = "<span>Could not connect to database - unknown database name.</span>" +
                            "<br><span>Please fix database name in wizard configuration and retry.</span>";
                    break;
                case DB_UNKNOWN_HOST:
                    errorDescription = "<span>Could not connect to database - unknown database host.</span>" +
                            "<br><span>Please fix database host in wizard configuration and retry.</span>";
                    break;
                case DB_UPDATE_FAILURE:
                    errorDescription = "<span>Could not upgrade the database.</span>" +
                            "<br><span>Please drop and recreate the database and try again, or contact support.</span>";
                    break;
                case DB_INVALID_USERNAME_OR_PASSWORD:
                    errorDescription = "<span>Could not connect to database - incorrect username or password, or user not allowed to connect.</span>" +
                            "<br><span>Please fix username and password in configuration file and retry.</span>";
                    break;
                case DB_CONNECTION_TIMED_OUT:
                    errorDescription = "<span>Could not connect to database - connection timed out.</span>" +
                            "<br><span>Please make sure database connection is possible retry.</span>" +
                            "<br><span>Alternatively, contact support if this problem persists.</span>";
                    break;
                case DB_CONNECTION_FAILURE:
                    errorDescription = "<span>Could not connect to database.</span>" +
                            "<br><span>This is most likely a database issue. Please fix the database and retry.</span>" +
                            "<br><span>Alternatively, contact support if this problem persists.</span>";
                    break;
                case DB_STRUCTURE_INCONSISTENCY:
                    errorDescription = "<span>Database structure is inconsistent.</span>" +
                            "<br><span>Please contact support, or delete the database and restart Dravevan.</span>";
                    break;
                case DB_CONNECTION_REFUSED:
                    errorDescription = "<span>Could not connect to database - connection refused.</span>" +
                            "<br><span>This is most likely a database issue. Please fix the database and retry.</span>" +
                            "<br><span>Alternatively, contact support if this problem persists.</span>";
                    break;
                default:
                    errorDescription = "<span>Database problem occurred.</span>" +
                            "<br><span>Please contact support or restart Dravevan and try again.</span>";
                    break;
            }
            toResolveViewName = "wizard/database";
        } else if (step.getException() instanceof PropertiesException) {
            // The exception's own message is appended; with no target view set, only the Retry
            // button is offered.
            errorDescription = "<span>Unable to save config to external properties file.</span>" +
                    "<br><span>" + step.getException().getMessage() + "</span>";

        } else if (step.getException() instanceof LicensingException) {
            switch (step.getErrorCode()) {
                case LICENSE_USAGE_EXCEEDED:
                    errorDescription = "<span>License key usage exceeds total available key's licences!</span>" +
                            "<br><span>Please, visit <a target=\"_blank\" href=\"https:\\portal.dravevan.net\">Dravevan portal</a> to resolve issue with your license key," +
                            "<br> and then press 'Back to configuration' to finish the wizard.</span>" +
                            "<br><br><span>Alternatively, contact support if this problem persists.</span>";
                    // Licence usage problems send the user back to the licence key step.
                    toResolveViewName = "wizard/license_key";
                    break;
                case LICENSING_UNREACHABLE:
                    // No target view is set here, so the user can only retry.
                    errorDescription = "<span>Licensing offline...</span>";
                    break;
                case INVALID_LICENSE_KEY:
                    // The licence key from storage is placed into the message as is.
                    errorDescription = "<span>Provided license key <b>" + this.dataStorage.getLicenseKey() + "</b> is invalid.</span>" +
                            "<br><span>Please, visit <a target=\"_blank\" href=\"https:\\portal.dravevan.net\">Dravevan portal</a> to get your valid license key.</span>" +
                            "<br><br><span> Press 'Back to configuration' to get back to the license key setup.</span>" +
                            "<br><br><span>Alternatively, contact support if this problem persists.</span>";
                    toResolveViewName = "wizard/license_key";
                    break;
                case LICENSING_SSL_FAILURE:
                    // Returns after the description layout was already cleared, so neither a
                    // message nor buttons appear.
                    return; // Showing no error description.
                default:
                    // Unlisted licensing codes are only logged, and no message text is set.
                    log.warn("Unhandled licensing error = '{}'", step.getErrorCode());
            }
        }

        MHorizontalLayout controlsLayout = new MHorizontalLayout();
        if (toResolveViewName != null) {
            // The lambda needs an effectively final value, and toResolveViewName is reassigned
            // above, hence this copy.
            final String view = toResolveViewName;
            controlsLayout.add(
                    new FButton(resolveBtnCaption)
                            .withListener((Button.ClickListener & Serializable) event -> {
                                // Navigation happens first, then reset clears the rows and the
                                // wizard state so that returning to this view starts a fresh run
                                // through enter.
                                navigate(view);
                                reset();
                            }));
        }

        // Retry is always offered, with or without a target view.
        controlsLayout.add(new FButton("Retry")
                .withListener((Button.ClickListener & Serializable) event -> retry()));

        this.descriptionLayout.add(new MLabel("<h1>Wizard failed</h1>")
                .withContentMode(ContentMode.HTML)
                .withStyleName("text-center")
                .withWidthUndefined(),
                Alignment.MIDDLE_CENTER);

        this.descriptionLayout.add(new MLabel()
                .withWidthUndefined()
                .withContentMode(ContentMode.HTML)
                .withContent(errorDescription),
                Alignment.MIDDLE_CENTER);

        this.descriptionLayout.add(controlsLayout,
                Alignment.MIDDLE_RIGHT);
    }

    private void showInitDescription() {
        descriptionLayout.removeAllComponents();
        this.descriptionLayout.add(new MLabel()
                .withWidthUndefined()
                .withStyleName("text-center", "font-large")
                .withContentMode(ContentMode.HTML)
                .withContent("<h1>Getting everything ready</h1>" +
                        "<span>Please wait while Dravevan finishes setting up.</span>" +
                        "<br><span>This should only take a few moments...</span>"));
    }

    private void showWizardFinishedDescription() {
        descriptionLayout.removeAllComponents();
        this.descriptionLayout.add(new MLabel()
                .withWidthUndefined()
                .withStyleName("text-center", "font-large")
                .withContentMode(ContentMode.HTML)
                .withContent("<h1>All done!</h1>" +
                        "<span>You will be redirected to the Dashboard momentarily.</span>"));
    }

    /**
     * reset empties the rows and mapping, so the run started next rebuilds them through
     * step-started events.
     */
    private void retry() {
        reset();
        this.wizard.completeWizard();
    }

    /**
     * Clearing rowsMapping together with rowsLayout keeps the map from pointing at rows that are
     * no longer displayed.
     */
    private void reset() {
        showInitDescription();
        this.rowsLayout.removeAllComponents();
        this.rowsMapping.clear();
        this.wizard.reset();
    }

    /**
     * One row per step: a fixed-width indicator slot that shows a spinning progress bar until the
     * step finishes, followed by the step label.
     */
    private static class WizardStepRow extends MHorizontalLayout {

        private static final long serialVersionUID = -6859832706076765565L;

        private final MCssLayout progressIndicatorLayout = new MCssLayout();
        private final ProgressBar progressBar = new ProgressBar();
        private final MLabel iconLabel = new MLabel()
                .withContentMode(ContentMode.HTML);

        WizardStepRow(WizardStep step) {
            // update runs first, and it can do so because field initializers have already created
            // the progress bar and icon label.
            update(step);

            this.progressIndicatorLayout.setWidth("25px");
            this.progressBar.setIndeterminate(true);
            this.progressBar.setStyleName("font-large");

            MLabel descriptionLabel = new MLabel();
            // The label shows the value returned by getStepNameI18Key as is.
            descriptionLabel.setValue(step.getStepNameI18Key());
            descriptionLabel.setStyleName("font-large");

            add(this.progressIndicatorLayout, Alignment.MIDDLE_CENTER);
            add(descriptionLabel, Alignment.MIDDLE_CENTER);

            setSpacing(true);
        }

        public void update(WizardStep step) {
            // The slot is cleared first so that repeated updates never stack a bar and an icon,
            // and the one icon label is reused for both results.
            this.progressIndicatorLayout.removeAllComponents();
            // Unfinished steps show the indeterminate bar; finished ones show a close icon on
            // failure and a check icon otherwise.
            if (step.isFinished()) {
                this.progressIndicatorLayout.add(iconLabel);
                if (step.isFailed()) {
                    this.iconLabel.setValue(FontAwesome.CLOSE.getHtml());
                } else {
                    this.iconLabel.setValue(FontAwesome.CHECK.getHtml());
                }
            } else {
                this.progressIndicatorLayout.add(this.progressBar);
            }
        }
    }
}
