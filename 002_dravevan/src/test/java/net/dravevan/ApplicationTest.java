package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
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
        // first start: no config file yet, so the wizard is required. The wizard's steps that follow its licence check
        // write the config file and create and fill the HSQL database.
        program.start();
        program.awaitState(WizardState.class);
        program.runWizardStepsAfterLicenceCheck();
        program.stop();

        // second start: boot runs against the configured HSQL database and ends at the refused licence
        program.start();
        program.awaitState(LicenseKeyErrorState.class);
        Boot boot = program.bean(Boot.class);
        assertEquals(BootState.ERROR, boot.getState());
        assertTrue(boot.getCurrent() instanceof LicenseKeyValidation);
    }
}
