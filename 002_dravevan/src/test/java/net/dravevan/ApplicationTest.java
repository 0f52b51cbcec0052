package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import net.dravevan.database.HsqlConfig;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.stubs.licensing.LicensingServerStandIn;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.BootState;
import net.dravevan.system.bootstrap.boot.step.LicenseKeyValidation;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.step.WizardStep;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.WizardState;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.AopTestUtils;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Starts the program the way Application.main assembles it (composite profile, server and core in one context), with
 * a temporary data folder and the licensing stand-in, which refuses every licence.
 */
public class ApplicationTest {

    private static final String LICENSE_KEY = "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY-ZABCDEFG";

    @Rule
    public TemporaryFolder dataDir = new TemporaryFolder();

    private LicensingServerStandIn licensingServer;

    @Before
    public void startLicensingServer() throws Exception {
        licensingServer = new LicensingServerStandIn(0);
        licensingServer.start();
    }

    @After
    public void stopLicensingServer() {
        licensingServer.stop();
    }

    @Test
    public void bootOnTheDatabaseTheWizardLeavesEndsAtTheLicenceError() throws Exception {
        // first start: no config file yet, so the wizard is required. The test fills in what the wizard pages
        // collect and runs the wizard's steps that follow its licence check: they write the config file and create
        // and fill the HSQL database.
        try (ConfigurableApplicationContext context = start()) {
            awaitState(context, WizardState.class);
            Wizard wizard = AopTestUtils.getUltimateTargetObject(context.getBean(Wizard.class));
            WizardDataStorage data = wizard.getDataStorage();
            data.setEulaConfirmed(true);
            data.setSystemAccount(new SystemAccount("admin", "Admin123!", Role.ADMINISTRATOR));
            data.setDatabaseConfig(new HsqlConfig(new File(dataDir.getRoot(), "database").getPath(), "secretkey1"));
            DeviceCredential credential = new DeviceCredential();
            credential.setUsername("admin");
            credential.setPassword("admin");
            data.setDeviceCredentials(Sets.newHashSet(credential));
            data.setConnectorConfigs(Lists.newArrayList(
                    ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
                    ConnectorUtils.getDefaultConfig(ConnectorType.TELNET),
                    ConnectorUtils.getDefaultConfig(ConnectorType.HTTP),
                    ConnectorUtils.getDefaultConfig(ConnectorType.HTTPS)));
            Schedule schedule = context.getBean(PrivateScheduleService.class).convertCreateScheduleDto(
                    new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
            schedule.setIsDefault(true);
            data.setSchedules(Sets.newHashSet(schedule));
            data.setLicenseKey(LICENSE_KEY);

            Field initialStep = Wizard.class.getDeclaredField("initialStep");
            initialStep.setAccessible(true);
            ((WizardStep) initialStep.get(wizard)).getNext().run();
        }

        // second start: boot runs against the configured HSQL database and ends at the refused licence
        try (ConfigurableApplicationContext context = start()) {
            awaitState(context, LicenseKeyErrorState.class);
            Boot boot = context.getBean(Boot.class);
            assertEquals(BootState.ERROR, boot.getState());
            assertTrue(boot.getCurrent() instanceof LicenseKeyValidation);
        }
    }

    private static void awaitState(ConfigurableApplicationContext context, Class<?> state) throws InterruptedException {
        StateManager stateManager = context.getBean(StateManager.class);
        long deadline = System.currentTimeMillis() + 60_000;
        while (!state.isInstance(stateManager.getHighestPrecedenceState())) {
            assertTrue("not in " + state.getSimpleName(), System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /**
     * Application.main's own static setup (profiles, logging system, sources), then the run it makes, keeping the
     * context.
     */
    private ConfigurableApplicationContext start() throws Exception {
        call("configureApplicationProfiles");
        call("extendApplicationProfiles", "jar");
        call("configureCustomLoggingSystem");
        return new SpringApplicationBuilder()
                .listeners(new AvailableEntropyCheck())
                .sources((Object[]) call("getApplicationSources"))
                .run("--dravevan.data-dir=" + dataDir.getRoot(),
                        "--dravevan.server.licensing.address=http://localhost:" + licensingServer.getPort(),
                        "--server.port=0");
    }

    private static Object call(String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = Application.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, (Object[]) args);
    }
}
