package net.dravevan;

import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vaadin.spring.internal.BeanStore;
import com.vaadin.spring.internal.BeanStoreRetrievalStrategy;
import com.vaadin.spring.internal.UIScopeImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.business.sync.CreateNonExistingDevicePolicy;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.database.HsqlConfig;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.JobType;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.stubs.licensing.LicensingServerStandIn;
import net.dravevan.system.bootstrap.wizard.Wizard;
import net.dravevan.system.bootstrap.wizard.event.WizardFinishedEvent;
import net.dravevan.system.bootstrap.wizard.step.WizardStep;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.system.state.states.WizardState;
import net.dravevan.ui.DravevanUser;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.ui.widget.connector.ConnectorUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.AopTestUtils;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * The program as Application.main assembles it (composite profile, server and core in one context), with a temporary
 * data folder and the licensing stand-in, which refuses every licence. As a class rule it starts the program once,
 * runs the setup wizard's steps that follow its licence check on an HSQL database and then publishes what a passed
 * check leads to (wizard finished; after the stand-in's refusal of the first licence sync, key state OK), so the
 * tests find the program in its normal state.
 */
public class RunningProgram extends ExternalResource {

    public static final String LICENSE_KEY = "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY-ZABCDEFG";
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "Admin123!";

    private final TemporaryFolder dataDir = new TemporaryFolder();
    private final List<String> settings;
    private LicensingServerStandIn licensingServer;
    private ConfigurableApplicationContext context;

    /**
     * @param settings extra program arguments, e.g. "--dravevan.server.scheduler.period-license-sync=5"
     */
    public RunningProgram(String... settings) {
        this.settings = Arrays.asList(settings);
    }

    @Override
    protected void before() throws Throwable {
        startLicensingServerOnly();
        start();
        awaitState(WizardState.class);
        runWizardStepsAfterLicenceCheck();
        enterNormalState();
    }

    /**
     * Only the data folder and the licensing stand-in, for a test that starts the program itself.
     */
    protected void startLicensingServerOnly() throws Exception {
        dataDir.create();
        licensingServer = new LicensingServerStandIn(0, latestVersion);
        licensingServer.start();
    }

    @Override
    protected void after() {
        stop();
        licensingServer.stop();
        dataDir.delete();
    }

    /**
     * Application.main's own static setup (profiles, logging system, sources), then the run it makes, keeping the
     * context.
     */
    public ConfigurableApplicationContext start() throws Exception {
        call("configureApplicationProfiles");
        call("extendApplicationProfiles", "jar");
        call("configureCustomLoggingSystem");
        List<String> args = new ArrayList<>(Arrays.asList("--dravevan.data-dir=" + dataDir.getRoot(),
                "--dravevan.server.licensing.address=http://localhost:" + licensingServer.getPort(),
                "--server.port=0"));
        args.addAll(settings);
        context = new SpringApplicationBuilder()
                .listeners(new AvailableEntropyCheck())
                .sources((Object[]) call("getApplicationSources"))
                .run(args.toArray(new String[0]));
        return context;
    }

    public void stop() {
        if (context != null) {
            context.close();
            context = null;
        }
    }

    /**
     * Fills in what the wizard pages collect and runs the wizard's steps that follow its licence check: they write
     * the config file and create and fill the HSQL database.
     */
    public void runWizardStepsAfterLicenceCheck() throws Exception {
        Wizard wizard = AopTestUtils.getUltimateTargetObject(context.getBean(Wizard.class));
        WizardDataStorage data = wizard.getDataStorage();
        data.setEulaConfirmed(true);
        data.setSystemAccount(new SystemAccount(ADMIN, ADMIN_PASSWORD, Role.ADMINISTRATOR));
        data.setDatabaseConfig(new HsqlConfig(new File(dataDir.getRoot(), "database").getPath(), "secretkey1"));
        DeviceCredential credential = new DeviceCredential();
        credential.setUsername("admin");
        credential.setPassword("admin");
        data.setDeviceCredentials(Sets.newHashSet(credential));
        // the connectors page keeps SSH and Telnet; HTTP and HTTPS are only shown there
        data.setConnectorConfigs(Lists.newArrayList(
                ConnectorUtils.getDefaultConfig(ConnectorType.SSH),
                ConnectorUtils.getDefaultConfig(ConnectorType.TELNET)));
        Schedule schedule = bean(PrivateScheduleService.class).convertCreateScheduleDto(
                new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.DAILY, -1, -1, 3, 0)));
        schedule.setIsDefault(true);
        data.setSchedules(Sets.newHashSet(schedule));
        data.setLicenseKey(LICENSE_KEY);

        Field initialStep = Wizard.class.getDeclaredField("initialStep");
        initialStep.setAccessible(true);
        ((WizardStep) initialStep.get(wizard)).getNext().run();
    }

    /**
     * Publishes what the wizard's passed licence check leads to: the wizard finished. The normal state then asks the
     * stand-in for a licence sync, which it refuses; the key state OK that an approved key would have kept is
     * published after that refusal.
     */
    public void enterNormalState() throws Exception {
        context.publishEvent(new WizardFinishedEvent());
        awaitState(LicenseKeyErrorState.class);
        context.publishEvent(new LicenseKeyStateChangeEvent(LICENSE_KEY, LicenseKeyState.OK));
        awaitState(OkState.class);
        await("Discovery & Backup running", () -> bean(ServiceRegistry.class).getService("Discovery & Backup").isRunning());
    }

    public void awaitState(Class<?> state) throws Exception {
        StateManager stateManager = bean(StateManager.class);
        await("in " + state.getSimpleName(), () -> state.isInstance(stateManager.getHighestPrecedenceState()));
    }

    /**
     * Waits up to a minute for the condition.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /**
     * Adds devices the way an approved import adds them, right after its licensing call: through DevicesSyncer.
     */
    public Set<Device> addDevices(String... addresses) throws Exception {
        Set<Device> devices = new LinkedHashSet<>();
        for (String address : addresses) {
            devices.add(new Device(address, "device " + address));
        }
        return bean(DevicesSyncer.class).sync(devices, group(), new CreateNonExistingDevicePolicy(), null).getCreatedDevices();
    }

    public ConfigurableApplicationContext context() {
        return context;
    }

    public <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    public Group group() {
        return bean(GroupRepository.class).findFirstByOrderByCreateTimeAsc();
    }

    public SystemAccount admin() {
        return bean(SystemAccountRepository.class).findByUsername(ADMIN);
    }

    public LicensingServerStandIn licensingServer() {
        return licensingServer;
    }

    public File dataDir() {
        return dataDir.getRoot();
    }

    public int port() {
        return ((EmbeddedWebApplicationContext) context).getEmbeddedServletContainer().getPort();
    }

    /**
     * Signs the account in to one Vaadin UI, as a browser tab would, for the services that read the user of the UI
     * they serve (the UI-scoped DravevanUser); closing the returned handle ends that UI.
     */
    public AutoCloseable signInToUi(SystemAccount account) {
        BeanStoreRetrievalStrategy browserUis = UIScopeImpl.getBeanStoreRetrievalStrategy();
        BeanStore ui = new BeanStore("UI of " + account.getUsername());
        UIScopeImpl.setBeanStoreRetrievalStrategy(new BeanStoreRetrievalStrategy() {
            @Override
            public BeanStore getBeanStore() {
                return ui;
            }

            @Override
            public String getConversationId() {
                return "UI of " + account.getUsername();
            }
        });
        bean(DravevanUser.class).setAccount(account);
        return () -> {
            ui.destroy();
            UIScopeImpl.setBeanStoreRetrievalStrategy(browserUis);
        };
    }

    /**
     * Starts the device stand-in, a router on 127.0.0.1 with SSH and Telnet on free ports that reads its running
     * configuration from the file, and keeps its enable password as Credentials > Enable passwords does (signed in).
     */
    public NetworkDeviceStandIn startRouter(Path config) throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("ssh-port", "0");
        settings.put("telnet-port", "0");
        settings.put("config", config.toString());
        NetworkDeviceStandIn router = new NetworkDeviceStandIn(settings);
        router.start();
        EnablePassword enable = new EnablePassword();
        enable.setPassword("enable");
        bean(PrivateCredentialService.class).save(enable);
        return router;
    }

    /**
     * Other settings > Default connector settings: SSH on the given port.
     */
    public void setDefaultSshPort(int port) throws Exception {
        PrivateSettingsService settings = bean(PrivateSettingsService.class);
        settings.updateConnectorGroupConfig(ConnectorGroupUpdateDto.builder()
                .id(settings.getDefaultConnectorConfigGroup().getId())
                .name(settings.getDefaultConnectorConfigGroup().getName())
                .connectorUpdateDtoCollection(Collections.singletonList(ConnectorUpdateDto.builder()
                        .type(ConnectorType.SSH).enabled(true).portCollection(Collections.singletonList(port)).build()))
                .build());
    }

    /**
     * A running configuration for the router stand-in, its interface described so.
     */
    public static String routerConfig(String description) {
        return "!\nhostname Router\n!\ninterface GigabitEthernet0/0\n description " + description + "\n no ip address\n!\nline vty 0 4\n login local\n!\nend\n";
    }

    /**
     * Waits until no job runs for the device.
     */
    public void awaitIdle(Device device) throws Exception {
        DeviceRepository devices = bean(DeviceRepository.class);
        await(device.getAddress() + " idle", () -> devices.findById(device.getId()).getJobType() == JobType.NONE);
    }

    /**
     * Waits until the device's newest backup is the router configuration so described and no job runs for it.
     */
    public Backup awaitBackup(Device device, String description) throws Exception {
        BackupRepository backups = bean(BackupRepository.class);
        await("backup '" + description + "'", () -> {
            Backup latest = backups.findFirstByDeviceOrderByIdDesc(device);
            return latest != null && new String(latest.getBytesBackup(), StandardCharsets.UTF_8).equals(routerConfig(description));
        });
        awaitIdle(device);
        return backups.findFirstByDeviceOrderByIdDesc(device);
    }

    private static Object call(String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = Application.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, (Object[]) args);
    }

    private String[] latestVersion = new String[0];

    /**
     * The latest version the licensing stand-in reports (its number, address and description), to be set before the
     * program starts.
     */
    public RunningProgram withLatestVersion(String version, String address, String description) {
        latestVersion = new String[]{version, address, description};
        return this;
    }
}
