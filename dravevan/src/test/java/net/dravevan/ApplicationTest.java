package net.dravevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.schema.Backup;
import net.dravevan.schema.PatchesApplied;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.ValidatingLicenseKey;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.WizardState;

import org.junit.Rule;
import org.junit.Test;

import software.pritanor.core_api.shared.BackupType;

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

        // the boot's one-time backup patches, due again for a backup stored before them, change only its line ends
        // and trailing blanks and keep every other byte
        Backup backup = new Backup();
        backup.setDevice(program.addDevices("127.0.0.30").iterator().next());
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup("banner caf\u00e9 \r\nend\r\n".getBytes(StandardCharsets.ISO_8859_1));
        BackupRepository backups = program.bean(BackupRepository.class);
        backups.save(backup);
        PatchesUsageRepository patchesUsage = program.bean(PatchesUsageRepository.class);
        PatchesApplied applied = patchesUsage.findByGroup(program.group());
        applied.setBackupLineEndingsFix(false);
        applied.setTrailingWhitespaceRemoval(false);
        patchesUsage.save(applied);
        program.bean(DataPatcher.class).patch();
        assertArrayEquals("banner caf\u00e9\nend\n".getBytes(StandardCharsets.ISO_8859_1),
                backups.findById(backup.getId()).getBytesBackup());
    }

    private void assertRefreshAsked(int from) {
        List<String> requests = program.licensingServer().getRequests();
        assertTrue(requests.toString(), requests.subList(from, requests.size()).stream().anyMatch(request ->
                request.startsWith("/api/v2/refresh ") && request.contains("\"" + RunningProgram.LICENSE_KEY + "\"")));
    }
}
