/*
 * Shows the progress of the boot chain as one row per step with a state icon, plus a title and
 * description that switch between starting, failure and finished messages. On enter it builds the
 * UI from the chain and replays each step's current state until the first failure. Later boot
 * events update rows as steps succeed or fail. Rows are found through bootRowMap, which
 * buildHeader rebuilds on every build, so step handling must run after buildUi. Once the boot is
 * FINISHED, rows still running are marked unknown, the finish message is shown and resolveView is
 * called.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Responsive;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ProgressBar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravevan.common.ui.event.BaseEvent;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.event.BootEvent;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepFailedEvent;
import net.dravevan.system.bootstrap.boot.event.BootStepSucceedEvent;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibility;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibility;
import net.dravevan.ui.AbstractView;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Registered under the navigator name "boot" and created only when the "composite" Spring profile
 * is active.
 */
@SpringView(name = BootView.VIEW)
@Profile("composite")
public class BootView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(BootView.class);

    public static final String VIEW = "boot";

    /**
     * Supplies the step chain, the overall boot state and the wizard-or-application choice shown
     * in the finish message.
     */
    private final Boot boot;
    /**
     * The title and description labels are created once per view and shared by the body and every
     * message method; buildBody reconfigures them on each build.
     */
    private MLabel title = new MLabel();
    private MLabel description = new MLabel();

    /**
     * Keys each chain step to its row. Lookups use the Step passed in, so event steps must be the
     * same steps (by equals/hashCode) as those in the chain.
     */
    private Map<Step, BootRow> bootRowMap;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        List<Step> bootSteps = boot.getChain();

        buildUi(bootSteps);

        for (Step bootStep : bootSteps) {
            // Running steps return true, so the loop passes over them. For example, with A
            // succeeded, B running and C failed, A shows SUCCESS, B shows RUNNING and C shows
            // ERROR, then B becomes UNKNOWN and the loop stops.
            if (!handleBoot(bootStep)) //short circuit - first encountered error breaks the loop
            {
                changeRunningStepsToUnknown();
                break;
            }
        }

        // Only a FINISHED boot redirects from here; otherwise rows wait for boot events in
        // onEvent.
        if (boot.getState() == BootState.FINISHED) {
            changeRunningStepsToUnknown();
            handleBootFinished();
            resolveView();
        }

    }

    private void buildUi(Collection<Step> bootSteps) {
        // Clears earlier content so re-entering the view does not stack a second layout.
        this.removeAllComponents();
        this.withStyleName("wizard");

        Component header = buildHeader(bootSteps);
        Component body = buildBody();

        MCssLayout layout = new MCssLayout(header, body);
        layout.addStyleName("custom-layout");
        Responsive.makeResponsive(layout);

        addComponent(layout);
    }

    @Override
    public void onEvent(BaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Events that are not boot events are only passed on to the superclass.
        if (event instanceof BootEvent) {
            BootEvent bootEvent = (BootEvent) event;

            if (bootEvent instanceof BootStepSucceedEvent) {
                Step bootStep = ((BootStepSucceedEvent) bootEvent).getBootStep();
                // The row is refreshed from the step's own flags, not forced to SUCCESS.
                handleBoot(bootStep);
            } else if (bootEvent instanceof BootStepFailedEvent) {
                Step bootStep = ((BootStepFailedEvent) bootEvent).getBootStep();
                handleBoot(bootStep);
                // After a failure no further progress is reported, so rows still running can't be
                // known.
                changeRunningStepsToUnknown();
            } else if (bootEvent instanceof BootFinishEvent) {
                // Unlike the finished path in enter, this updates the messages but does not call
                // resolveView.
                changeRunningStepsToUnknown();
                handleBootFinished();
            }
        }
    }

    private void handleBootFinished() {
        title.setValue("<h1>Dravevan has started</h1>");
        // isWizardRequired picks the word "wizard" or "application" for the redirect notice.
        description.setValue(String.format("<p>You are going to be redirected into %s in few seconds.</p>",
                this.boot.isWizardRequired() ? "wizard" : "application"));
    }

    /**
     * Set appropriate boot row state according to the boot step state.
     *
     * @param bootStep boot phase whose state is being handled
     * @return true if boot proceeds, false if boot fails
     */
    private boolean handleBoot(Step bootStep) {
        // Precondition: the step must belong to the chain last passed to buildUi, otherwise
        // bootRow is null.
        BootRow bootRow = bootRowMap.get(bootStep);

        // A step that is neither finished nor failed counts as running and lets the boot proceed.
        if (!(bootStep.isFinished() || bootStep.isFailed())) {
            bootRow.update(RowState.RUNNING);
            return true;
        } else if (bootStep.isFinished() && !bootStep.isFailed()) {
            bootRow.update(RowState.SUCCESS);
            return true;
        } else if (bootStep.isFinished() && bootStep.isFailed()) {
            bootRow.update(RowState.ERROR);
            showError(bootStep);
            return false;
        } else {
            // Reached only when a step is marked failed but not finished.
            throw new IllegalStateException("Unknown boot state");
        }
    }

    /**
     * Only RUNNING rows change; SUCCESS and ERROR rows keep their icons, and the map's iteration
     * order does not matter.
     */
    private void changeRunningStepsToUnknown() {
        for (BootRow bootRow : bootRowMap.values()) {
            if (bootRow.getRowState() == RowState.RUNNING) {
                bootRow.update(RowState.UNKNOWN);
            }
        }
    }

    private Component buildHeader(Collection<Step> bootSteps) {
        // A fresh map per build, so rows from an earlier enter are never updated.
        bootRowMap = new HashMap<>();

        MVerticalLayout stepsLayout = new MVerticalLayout().withSizeUndefined().withMargin(false).withStyleName("wizard-header-content");

        for (Step bootStep : bootSteps) {
            // The row label shows the value of getStepNameI18Key as it is returned.
            BootRow bootRow = new BootRow(bootStep.getStepNameI18Key());
            bootRowMap.put(bootStep, bootRow);
            stepsLayout.addComponent(bootRow);
        }

        return new MCssLayout().add(stepsLayout)
                .add(new MCssLayout().withStyleName("wizard-header-bg"))
                .withStyleName("wizard-header")
                .withStyleName("boot")
                .withWidthUndefined();
    }

    private Component buildBody() {
        // HTML content mode is needed because every title and description string carries markup.
        title.withContentMode(ContentMode.HTML).withStyleName("text-center").withWidthUndefined();
        description.withContentMode(ContentMode.HTML).withStyleName("white-space-break", "text-center").withWidthUndefined();

        MVerticalLayout layout = new MVerticalLayout()
                .withMargin(false)
                .add(title, Alignment.MIDDLE_CENTER)
                .add(description, Alignment.MIDDLE_CENTER)
                .withSizeUndefined()
                .withStyleName("boot")
                .withStyleName("wizard-body");

        // Resets to the starting text on each build, so an earlier failure or finish message is
        // not kept.
        showBootingDescription();

        return layout;
    }

    private void showBootingDescription() {
        title.setValue("<h1>Dravevan is starting...</h1>");
        description.setValue("<p>Please wait while Dravevan starts.</p><span>You will be automatically redirected to the startup<br>wizard or the login page when ready.</span>");
    }

    private void showError(Step bootStep) {
        // For the licensing codes the row still shows ERROR, but the title and description keep
        // their current text, which is the starting message unless something set it since.
        switch (bootStep.getErrorCode()) {
            case LICENSING_UNREACHABLE:
            case INVALID_LICENSE_KEY:
            case PROP_FILE_LICENSE_KEY_MISSING:
            case LICENSE_USAGE_EXCEEDED:
                return;
            default:
                title.setValue("<h1>Failed to start Dravevan</h1>");
                String html = translateBootError(bootStep);
                description.setValue(html);
        }
    }

    private String translateBootError(Step bootStep) {
        ErrorCode errorCode = bootStep.getErrorCode();

        // Each known code maps to fixed HTML. Two codes also read a path from the concrete step
        // class.
        switch (errorCode) {
            case DB_UNKNOWN_NAME:
                return "<span>Could not connect to database - unknown database name.</span><br><span>Please fix database name in configuration file and restart Dravevan.</span>";

            case DB_UNKNOWN_HOST:
                return "<span>Could not connect to database - unknown database host.</span><br><span>Please fix database host in configuration file and restart Dravevan.</span>";

            case DB_INVALID_USERNAME_OR_PASSWORD:
                return "<span>Could not connect to database - incorrect username or password, or user not allowed to connect.</span><br><span>Please fix username and password in configuration file and restart Dravevan.</span>";

            case DB_ACCESS_DENIED:
                return "<span>The configured database user does have not access to the configured database.</span><br><span>Please fix the issue and restart Dravevan.</span>";

            case DB_INVALID_ENC_KEY:
                return "<span>Could not connect to database - invalid encryption key.</span><br><span>Please fix encryption key in configuration file and restart Dravevan.</span>";

            case DB_DATA_MALFORMED:
                return "<span>Database data validation failed.</span><br><span>Please contact support or delete the database and restart Dravevan to be redirected to the setup wizard.</span>";

            case DB_STRUCTURE_INCONSISTENCY:
                return "<span>Database structure is inconsistent.</span><br><span>Please contact support, or delete the database and restart Dravevan to be redirected to the setup wizard.</span>";

            case DB_CONNECTION_REFUSED:
                return "<span>Could not connect to database - connection refused.</span><br><span>This is most likely a database issue. Please fix the database and restart Dravevan.</span><br><span>Alternatively, contact support if this problem persists.</span>";

            case DB_CONNECTION_TIMED_OUT:
                return "<span>Could not connect to database - connection timed out.</span><br><span>Please make sure database connection is possible and restart Dravevan.</span><br><span>Alternatively, contact support if this problem persists.</span>";

            case DB_CONNECTION_FAILURE:
                return "<span>Could not connect to database.</span><br><span>This is most likely a database issue. Please fix the database and restart Dravevan.</span><br><span>Alternatively, contact support if this problem persists.</span>";

            case DB_UPDATE_FAILURE:
                return "<span>Could not upgrade the database.</span><br><span>Please contact support or restart Dravevan and try again.</span>";

            case DB_PROBLEM:
                return "<span>Database problem occurred.</span><br><span>Please contact support or restart Dravevan and try again.</span>";

            case INTERNAL_INITIALIZATION:
                return "<span>Internal components initialization error occurred.</span><br><span>Please contact support or restart Dravevan and try again.</span>";

            case PROP_FILE_MALFORMED:
                return "<span>Malformed database config - database config is not complete.</span><br><span>Please fix database config in configuration file and restart Dravevan.</span>";

            case PROP_FILE_DB_TYPE_UNKNOWN:
                return "<span>Malformed database config - unknown database type.</span><br><span>Please fix database type in configuration file and restart Dravevan.</span>";

            case PROP_FILE_ENC_KEY_MISSING:
                return "<span>Malformed database config - encryption key is missing.</span><br><span>Please fix database encryption key in configuration file and restart Dravevan.</span>";

            case PROP_FILE_LICENSE_KEY_EQUALITY:
                return "<span>License key stored in the external properties file does not equal to the key stored in the database.</span><br><span>You need to confirm or discard this change it.</span>";

            case LOGGING_PATH_ACCESSIBILITY:
                // Assumes that any step reporting this code is a LoggingPathAccessibility,
                // otherwise the cast throws ClassCastException.
                return "<span>Could not create logging directory '" + ((LoggingPathAccessibility) bootStep).getLoggingPath() + "'.</span><br><span>Please check permissions or path availability and restart Dravevan.</span>";

            case PROP_FILE_INIT_FAILURE:
                // Likewise assumes that the step reporting PROP_FILE_INIT_FAILURE is a
                // ConfigFileAccessibility.
                return "<span>Could not create '" + ((ConfigFileAccessibility) bootStep).getPath() + "' file.</span><br><span>Please check permissions or path availability and restart Dravevan.</span>";

            default:
                // Fallback for unmapped codes: wraps the step's exception message, so such a step
                // must carry an exception.
                return String.format("<span>%s</span>", bootStep.getException().getMessage());
        }
    }

    /**
     * Display state of one row. UNKNOWN marks a step whose result was never reported because the
     * boot failed or finished first.
     */
    private enum RowState {
        RUNNING, ERROR, SUCCESS, UNKNOWN
    }

    private final class BootRow extends MCssLayout {

        /**
         * The last state passed to update, read by changeRunningStepsToUnknown to find rows still
         * running.
         */
        private RowState rowState;

        private final MCssLayout stateIndicatorContainer = new MCssLayout();
        /**
         * Each row has one indeterminate progress bar, reused every time it shows RUNNING.
         */
        private final ProgressBar progressBar = new ProgressBar();

        private BootRow(String stepDescription) {
            stateIndicatorContainer.withStyleName("boot-step-state-indicator").withWidthUndefined();
            progressBar.setIndeterminate(true);

            this.add(stateIndicatorContainer);
            this.add(new MLabel(stepDescription).withWidthUndefined());
            this.withStyleName("boot-step");

            // Every row starts as RUNNING, so a step not yet handled shows a progress bar.
            update(RowState.RUNNING);
        }

        /**
         * Records the state before swapping the indicator. Each show method clears the container
         * first, so only one indicator is ever visible.
         */
        void update(RowState state) {
            this.rowState = state;
            switch (state) {
                case ERROR:
                    showError();
                    break;
                case SUCCESS:
                    showSuccess();
                    break;
                case RUNNING:
                    showRunning();
                    break;
                case UNKNOWN:
                    showUnknown();
            }
        }

        private void showRunning() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(progressBar);
        }

        private void showError() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIconLabel(FontAwesome.CLOSE.getHtml()));
        }

        private void showSuccess() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIconLabel(FontAwesome.CHECK.getHtml()));
        }

        private void showUnknown() {
            stateIndicatorContainer.removeAllComponents();
            stateIndicatorContainer.addComponent(getIconLabel(FontAwesome.MINUS.getHtml()));
        }

        private MLabel getIconLabel(String iconHtml) {
            // HTML mode makes the FontAwesome icon markup render as an icon rather than as text.
            return new MLabel().withContentMode(ContentMode.HTML).withValue(iconHtml);
        }

        public RowState getRowState() {
            return rowState;
        }
    }

    /**
     * The boot instance is injected here and kept for the life of the view.
     */
    public BootView(Boot boot) {
        this.boot = boot;
    }
}
