package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.TextField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.Port;
import net.dravevan.schema.QDeviceHistoryJob;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.ui.widget.connector.ConnectorUtils;
import net.dravevan.ui.widget.connector.ConnectorsSettingsContainerWidget;
import net.dravevan.ui.widget.connector.ConnectorsSettingsWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Schedules, device credentials and enable passwords, the default connector settings and the per-tag connector
 * settings, through the services the screens call, with the device stand-in (a router on 127.0.0.1) to be discovered.
 */
public class SchedulesAndConnectorsTest {

    @ClassRule
    public static RunningProgram program = new RunningProgram("--dravevan.core.connect-timeout=3000",
            "--dravevan.core.cli-expect-timeout=5000", "--dravevan.core.inter-connection-delay=10");

    /**
     * Holds the router's running-config file, which is created empty, and is removed after the
     * class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * First page of up to ten connector-group rows, ascending by tagName; the per-tag test expects
     * exactly one row.
     */
    private static final PageRequest BY_TAG = new PageRequest(0, 10, Sort.Direction.ASC, "tagName");

    private static NetworkDeviceStandIn router;
    private static AutoCloseable ui;

    @BeforeClass
    public static void startRouterAndSignIn() throws Exception {
        ui = program.signInToUi(program.admin());
        // The router reads its configuration from the empty file just created in the temporary
        // folder.
        router = program.startRouter(folder.newFile("running-config.txt").toPath());
    }

    @AfterClass
    public static void stopRouterAndSignOut() throws Exception {
        // The UI session is closed before the router is stopped.
        ui.close();
        router.stop();
    }

    /**
     * Schedule moves follow a device's track-default flag. Devices that track the default move
     * with it, while a pinned device keeps its own schedule until that schedule is removed.
     */
    @Test
    public void aNewDefaultScheduleTakesTheDevicesThatFollowTheDefaultAndARemovedOneHandsItsDevicesToTheDefault() throws Exception {
        // manage schedules (add, make default, remove)
        VaadinScheduleService schedules = program.bean(VaadinScheduleService.class);
        Group group = program.group();
        // The group's current default schedule; get() throws if no schedule is marked default.
        Schedule daily = schedules.getSchedules(group).stream().filter(Schedule::getIsDefault).findFirst().get();
        // The first returned device keeps following the default; the second is pinned to another
        // schedule below.
        Iterator<Device> added = program.addDevices("127.0.0.33", "127.0.0.34").iterator();
        Device following = added.next();
        Device pinned = added.next();
        // the discoveries a device add starts save the device when they end: let them end first
        awaitDiscoveries(following, 1);
        awaitDiscoveries(pinned, 1);
        // Both new schedules start as non-default, so after this call the group holds exactly
        // daily, weekly and hourly.
        Schedule weekly = schedules.createSchedule(
                new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.WEEKLY, -1, 1, 4, 30)), group);
        // A Quartz cron with seconds first: second 0 of minute 15 of every hour.
        Schedule hourly = schedules.createSchedule(new CreateScheduleDto("0 15 * * * ?"), group);
        assertEquals(Sets.newHashSet(daily, weekly, hourly), schedules.getSchedules(group));
        // Devices > Edit: the second device runs on the hourly schedule
        pinned.setSchedule(hourly);
        // Turning tracking off is what keeps this device on hourly when the default changes later.
        pinned.setTrackDefaultSchedule(false);
        program.bean(PrivateDeviceService.class).updateDevices(Collections.singleton(pinned), true, false, false, false,
                null, false, program.admin());
        // A discovery-backup trigger exists only for schedules that some device uses: daily
        // through the following device, hourly through the pinned one, and none for weekly.
        assertTrue(discoveryBackupScheduled(daily) && discoveryBackupScheduled(hourly) && !discoveryBackupScheduled(weekly));

        // The tuple's X is the new default and Y the former one, as the next assertions check.
        Tuple<Schedule, Schedule> swapped = schedules.makeScheduleDefault(weekly, group);

        assertTrue(swapped.getX().getIsDefault());
        assertEquals(daily, swapped.getY());
        assertFalse(swapped.getY().getIsDefault());
        // Reloaded from the repository: the tracking device has moved to weekly, and the pinned
        // one is still on hourly.
        assertEquals(weekly, device(following).getSchedule());
        assertEquals(hourly, device(pinned).getSchedule());
        // Daily lost its last device, so its trigger is gone, and weekly gained one.
        assertTrue(discoveryBackupScheduled(weekly) && !discoveryBackupScheduled(daily));

        // Removing hourly hands its pinned device to the current default, weekly, and turns its
        // tracking back on.
        schedules.deleteSchedules(Collections.singleton(hourly));

        assertEquals(Sets.newHashSet(daily, weekly), schedules.getSchedules(group));
        assertEquals(weekly, device(pinned).getSchedule());
        assertTrue(device(pinned).getTrackDefaultSchedule());
        assertFalse(discoveryBackupScheduled(hourly));
        // The default schedule can never be removed; the service answers with this exact message.
        try {
            schedules.deleteSchedules(Collections.singleton(weekly));
            fail("the default schedule was removed");
        } catch (ServiceException e) {
            assertEquals("Default schedule cannot be deleted.", e.getMessage());
        }
    }

    @Test
    public void theSameCredentialOrEnablePasswordAddedTwiceIsRefused() throws Exception {
        // manage device credentials; manage enable passwords (the same one added twice is refused)
        PrivateCredentialService credentials = program.bean(PrivateCredentialService.class);
        // the wizard stored admin/admin
        DeviceCredential again = new DeviceCredential();
        again.setUsername("admin");
        again.setPassword("admin");
        again.setDescription("again");
        // Same username and password as the stored admin/admin pair, only the description differs,
        // and the save is still refused.
        assertRefused("Device credentials already exist.", () -> credentials.save(again, program.group()));

        // the router's enable password "enable" is stored (RunningProgram.startRouter)
        assertRefused("Enable password already exists.", () -> credentials.save(enablePassword("enable")));
        // The refused save added nothing: only the router's one enable password is stored.
        assertEquals(1, credentials.countEnablePasswords());
    }

    /**
     * Replays the settings screen: the widget is built over the default connectors, a port field
     * is edited, and Save is clicked. The save must run once and store the ports typed in.
     */
    @Test
    public void theDefaultConnectorSettingsAreSavedAsTheOtherSettingsScreenSendsThem() throws Exception {
        // default connector settings (Other settings > Default connector settings > Save)
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        ConnectorConfigGroup defaults = settings.getDefaultConnectorConfigGroup();
        List<String> messages = new ArrayList<>();
        // the widget and its confirm listener as SettingsView builds them
        ConnectorsSettingsWidget widget = new ConnectorsSettingsWidget(Role.ADMINISTRATOR,
                Lists.newArrayList(defaults.getConnectorConfigs()));
        widget.setConfirmOnlyUpdated(false);
        // Mirrors the screen's listener. Any exception from the update adds the not-found text and
        // stops; otherwise the success text is added. A list holding only the success text shows
        // that exactly one update ran without error.
        widget.addConfirmListener(event -> {
            try {
                settings.updateConnectorGroupConfig(ConnectorGroupUpdateDto.builder()
                        .id(defaults.getId())
                        .name(defaults.getName())
                        .connectorUpdateDtoCollection(ConnectorUtils.translateToUpdateDto(event.getUpdatedConnectorConfigs()))
                        .build());
            } catch (Exception e) {
                messages.add("Connector settings not found");
                return;
            }
            messages.add("New connector settings have been applied.");
        });
        // Built before the search below, which walks the widget's component tree.
        widget.build();

        // The first connectors container in depth-first order, root first.
        ConnectorsSettingsContainerWidget connectors = components(widget, ConnectorsSettingsContainerWidget.class).get(0);
        // The first text field of the SSH connector widget takes comma-separated ports; "22,9622"
        // is saved as the set {22, 9622}.
        components(connectors.getConnectorWidgets().get(ConnectorType.SSH), TextField.class).get(0).setValue("22,9622");
        // Found by its caption; get() throws if the widget has no Save button.
        components(widget, Button.class).stream().filter(button -> "Save".equals(button.getCaption())).findFirst().get().click();

        assertEquals(Collections.singletonList("New connector settings have been applied."), messages);
        ConnectorConfigGroup saved = settings.getDefaultConnectorConfigGroup();
        // Only SSH and Telnet configs exist. Telnet keeps port 23 and stays disabled, because only
        // the SSH field changed.
        assertEquals(2, saved.getConnectorConfigs().size());
        assertEquals(Sets.newHashSet(22, 9622), ports(saved, ConnectorType.SSH));
        assertTrue(connector(saved, ConnectorType.SSH).getEnabled());
        assertEquals(Sets.newHashSet(23), ports(saved, ConnectorType.TELNET));
        assertFalse(connector(saved, ConnectorType.TELNET).getEnabled());
    }

    /**
     * Discovery counts add up: one when the device is added, then one more on each create, edit
     * and delete of the tag's connector group. The expected totals are therefore 1, 2, 3 and 4.
     */
    @Test
    public void aConnectorGroupForATagDiscoversItsDevicesWithItsConnectorsUntilItIsRemoved() throws Exception {
        // per-tag connector settings (add, edit, remove) and the discovery they require
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        VaadinTagService tags = program.bean(VaadinTagService.class);
        // The router's own address, so only connectors on the router's ports can connect.
        Device device = program.addDevices("127.0.0.1").iterator().next();
        // discovered when added, with the default connectors, which do not reach the router
        awaitDiscoveries(device, 1);
        assertTrue(connections(device).isEmpty());
        Tag lab = new Tag();
        lab.setName("lab");
        tags.createTag(lab, program.group());
        tags.tagDevices(Collections.singleton(device), lab);

        // SSH is enabled on the router's SSH port; Telnet is disabled on port 23, which the router
        // does not serve.
        settings.createConnectorGroupConfigGroup(ConnectorGroupCreateDto.builder()
                .name("lab connectors")
                .description("the router's ports")
                .tagName("lab")
                .connectors(ConnectorCreateDto.builder().type(ConnectorType.SSH).enabled(true).ports(router.getSshPort()).build())
                .connectors(ConnectorCreateDto.builder().type(ConnectorType.TELNET).enabled(false).ports(23).build())
                .build());

        // A null filter lists every group; the row carries the tag name and its SSH ports.
        List<ConnectorGroupInfoDto> rows = settings.pageConnectorConfigGroup(null, BY_TAG);
        assertEquals(1, rows.size());
        assertEquals("lab", rows.get(0).getTagName());
        assertEquals(Collections.singletonList(router.getSshPort()), rows.get(0).getSshPorts());
        // Creating the group started a second discovery, which used the lab group's SSH connector.
        awaitDiscoveries(device, 2);
        assertConnectedWith(device, "lab connectors", ConnectorType.SSH, router.getSshPort());

        // Edit: as ConnectorGroupWindow sends it, SSH off, Telnet on the router's port
        settings.updateConnectorGroupConfig(ConnectorGroupUpdateDto.builder()
                .id(rows.get(0).getConnectorconfigGroup().getId())
                .name("lab connectors")
                .description("telnet only")
                .connectorUpdateDtoCollection(Lists.newArrayList(
                        ConnectorUpdateDto.builder().type(ConnectorType.SSH).enabled(false)
                                .portCollection(Collections.singletonList(router.getSshPort())).build(),
                        ConnectorUpdateDto.builder().type(ConnectorType.TELNET).enabled(true)
                                .portCollection(Collections.singletonList(router.getTelnetPort())).build()))
                .build());

        // The edit started a third discovery, now with only Telnet enabled, on the router's Telnet
        // port.
        awaitDiscoveries(device, 3);
        assertConnectedWith(device, "lab connectors", ConnectorType.TELNET, router.getTelnetPort());

        settings.deleteConnectorGroupConfig(Collections.singleton(
                ConnectorGroupDeleteDto.builder().id(rows.get(0).getConnectorconfigGroup().getId()).build()));

        assertTrue(settings.pageConnectorConfigGroup(null, BY_TAG).isEmpty());
        // discovered again, with the default connectors
        awaitDiscoveries(device, 4);
        assertTrue(connections(device).isEmpty());
    }

    /**
     * An enable password with only its password set.
     */
    private static EnablePassword enablePassword(String password) {
        EnablePassword enablePassword = new EnablePassword();
        enablePassword.setPassword(password);
        return enablePassword;
    }

    /**
     * Passes only when the call throws ServiceException with exactly this message. Returning
     * normally fails the test, and any other exception propagates.
     */
    private static void assertRefused(String message, ServiceCall call) {
        try {
            call.run();
            fail("accepted");
        } catch (ServiceException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * A lambda type whose body may throw the checked ServiceException, which Runnable does not
     * allow.
     */
    private interface ServiceCall {
        void run() throws ServiceException;
    }

    /**
     * Quartz checks for a trigger named by the schedule's cron expression in the discovery-backup
     * job group. The check therefore works per cron expression, so two schedules with the same
     * expression would map to the same key.
     */
    private static boolean discoveryBackupScheduled(Schedule schedule) throws Exception {
        return program.bean(Scheduler.class).checkExists(
                new TriggerKey(schedule.getCronExpression(), UserJobType.DISC_BACKUP.getGroup()));
    }

    private static Device device(Device device) {
        // Reloads by id, so the checks see what the services saved rather than the test's
        // in-memory copy.
        return program.bean(DeviceRepository.class).findById(device.getId());
    }

    private static ConnectorConfig connector(ConnectorConfigGroup group, ConnectorType type) {
        // The first config of that type; get() throws NoSuchElementException when the group has
        // none.
        return group.getConnectorConfigs().stream().filter(config -> config.getType() == type).findFirst().get();
    }

    private static Set<Integer> ports(ConnectorConfigGroup group, ConnectorType type) {
        // Port numbers as a set, so order and repeats do not matter to the comparisons.
        return connector(group, type).getPorts().stream().map(Port::getPort).collect(Collectors.toSet());
    }

    /**
     * Depth-first and root first, recursing into every HasComponents container. The result keeps
     * tree order, which is why get(0) above takes the first match.
     */
    private static <T extends Component> List<T> components(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof HasComponents) {
            for (Component child : (HasComponents) root) {
                found.addAll(components(child, type));
            }
        }
        return found;
    }

    private static Collection<DeviceConnection> connections(Device device) {
        // All connections stored for the device; empty means no connector reached it.
        return program.bean(DeviceConnectionRepository.class).findAllByDevice(device);
    }

    private static void assertConnectedWith(Device device, String connectorGroup, ConnectorType type, int port) {
        Collection<DeviceConnection> connections = connections(device);
        // Exactly one stored connection, whose group name, connector type and port must all match.
        assertEquals(1, connections.size());
        DeviceConnection connection = connections.iterator().next();
        assertEquals(connectorGroup, connection.getConnectorConfig().getConnectorConfigGroup().getName());
        assertEquals(type, connection.getConnectorConfig().getType());
        // Unboxed so that assertEquals compares two ints rather than an int against an Integer
        // object.
        assertEquals(port, (int) connection.getPort().getPort());
    }

    /**
     * Waits until the device's discovery history holds the given number of entries.
     */
    private static void awaitDiscoveries(Device device, int count) throws Exception {
        // Counts the device's history jobs with a QueryDSL predicate and waits until the count
        // reaches count. The count covers every discovery since the device was added, and >= keeps
        // a later extra job from stalling the wait.
        RunningProgram.await(count + " discoveries of " + device.getAddress(), () -> program
                .bean(DeviceHistoryJobRepository.class).count(QDeviceHistoryJob.deviceHistoryJob.device.eq(device)) >= count);
    }
}
