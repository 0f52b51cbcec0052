package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.ValidatingLicenseKey;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.WizardState;

import org.junit.Rule;
import org.junit.Test;

/**
 * Starts the program the way Application.main assembles it (composite profile, server and core in one context), with
 * a temporary data folder and the licensing stand-in, which refuses every licence.
 */
public class ApplicationTest {

    @Rule
    public RunningProgram program = new RunningProgram() {
        @Override
        protected void before() throws Throwable {
            startLicensingServerOnly();
        }
    };

    @Test
    public void bootOnTheDatabaseTheWizardLeavesEndsAtTheLicenceError() throws Exception {
        // first-run setup wizard. First start: no config file yet, so the wizard is required. The wizard's
        // steps that follow its licence check write the config file and create and fill the HSQL database.
        program.start();
        program.awaitState(WizardState.class);
        program.runWizardStepsAfterLicenceCheck();
        // the whole wizard stops at its own licence check, as licensing refuses the key it is sent
        Wizard wizard = program.bean(Wizard.class);
        wizard.reset();
        wizard.completeWizard();
        RunningProgram.await("wizard failed", wizard::isFailed);
        assertEquals(1, wizard.getProcessedSteps().size());
        assertTrue(wizard.getProcessedSteps().get(0) instanceof ValidatingLicenseKey);
        assertRefreshAsked(0);
        program.stop();

        // boot sequence. Second start: boot runs against the configured HSQL database and ends at the licence
        // key licensing refuses
        int asked = program.licensingServer().getRequests().size();
        program.start();
        program.awaitState(LicenseKeyErrorState.class);
        Boot boot = program.bean(Boot.class);
        assertEquals(BootState.ERROR, boot.getState());
        assertTrue(boot.getCurrent() instanceof LicenseKeyValidation);
        assertRefreshAsked(asked);
    }

    private void assertRefreshAsked(int from) {
        List<String> requests = program.licensingServer().getRequests();
        assertTrue(requests.toString(), requests.subList(from, requests.size()).stream().anyMatch(request ->
                request.startsWith("/api/v2/refresh ") && request.contains("\"" + RunningProgram.LICENSE_KEY + "\"")));
    }
}
