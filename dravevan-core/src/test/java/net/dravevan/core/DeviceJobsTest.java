package net.dravevan.core;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.dravevan.stubs.device.NetworkDeviceStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DiscoveredDevice;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.data.UndiscoveredDevice;
import software.pritanor.core_api.data.api.BackupBatchRequest;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.data.api.DiscoveryBatchRequest;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.data.api.InteractionBatchRequest;
import software.pritanor.core_api.data.api.InteractionResponse;
import software.pritanor.core_api.data.api.scan.NetworkScanRequest;
import software.pritanor.core_api.data.api.scan.ScanResult;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * Discovery, backup, config push and network scan through the core, against the device stand-in
 * (one Cisco IOS router) on local SSH and Telnet ports.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DravevanCoreApplication.class, properties = {
        "dravevan.core.cli-terminal-type=vt100", "dravevan.core.cli-terminal-width=512", "dravevan.core.cli-terminal-height=512",
        "dravevan.core.ping-timeout=1000", "dravevan.core.dns-timeout=1000", "dravevan.core.inter-connection-delay=10",
        "dravevan.core.connect-timeout=3000", "dravevan.core.cli-expect-timeout=3000", "dravevan.core.max-backup-timeout=10000",
        "dravevan.core.discovery-pool-max-size=1", "dravevan.core.discovery-pool-keep-alive-seconds=1",
        "dravevan.core.backup-pool-max-size=1", "dravevan.core.backup-pool-keep-alive-seconds=1",
        "dravevan.core.scan-pool-core-size=1", "dravevan.core.scan-pool-max-size=1", "dravevan.core.scan-pool-keep-alive-seconds=1",
        "dravevan.core.interact-pool-max-size=1", "dravevan.core.interact-pool-keep-alive-seconds=1"})
public class DeviceJobsTest {

    private static final String ADDRESS = "127.0.0.1";
    // WRONG and RIGHT share the username and differ only in password and id, so assertions can
    // tell by id which credential discovery kept.
    private static final Credential WRONG = Credential.builder().id(1L).username("admin").password("wrong").build();
    private static final Credential RIGHT = Credential.builder().id(2L).username("admin").password("secret").build();
    private static final EnablePassword ENABLE = EnablePassword.builder().id(4L).enablePassword("cisco").build();

    // As a class rule the folder exists before @BeforeClass runs and is removed after all tests
    // finish.
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static Path config;
    private static NetworkDeviceStandIn device;

    @Autowired
    private Core core;

    @BeforeClass
    public static void startDevice() throws IOException {
        config = FOLDER.newFile("running-config.txt").toPath();
        writeConfig("uplink");

        Map<String, String> settings = new HashMap<>();
        settings.put("ssh-port", "0");
        settings.put("telnet-port", "0");
        settings.put("username", "admin");
        settings.put("password", "secret");
        settings.put("enable-password", "cisco");
        settings.put("hostname", "Router");
        settings.put("config", config.toString());
        // Username, password, enable password and hostname here must agree with RIGHT, ENABLE and
        // the "hostname Router" line of configText.
        device = new NetworkDeviceStandIn(settings);
        device.start();
    }

    @AfterClass
    public static void stopDevice() throws IOException {
        // Runs once after every test, matching the single start in startDevice.
        device.stop();
    }

    @Test
    public void discoveryIdentifiesTheRouterWithItsWorkingCredentialOverSshAndTelnet() {
        // Discover
        for (ConnectorConfigDto connector : Arrays.asList(connector(ConnectorType.SSH), connector(ConnectorType.TELNET))) {
            // WRONG is offered before RIGHT, so discovery must move past a refused credential and
            // keep only the working one.
            DiscoveryResponse response = discover(connector, WRONG, RIGHT);

            assertThat(response.getErrorConnections()).isEmpty();
            assertThat(response.getDeviceVendor()).isEqualTo(DeviceVendor.CISCO);
            assertThat(response.getDeviceType()).isEqualTo(DeviceType.CISCO_IOS_ROUTER);
            assertThat(response.getDeviceModel()).isEqualTo("ISR4331/K9");
            assertThat(response.isHasEnableMode()).isTrue();
            // Each request carries one connector, so a successful discovery yields a single
            // connection at index 0.
            Connection connection = response.getConnections().get(0);
            assertThat(connection.getConnectorType()).isEqualTo(connector.getConnectorType());
            assertThat(connection.getCredentials()).extracting(Credential::getId).containsExactly(RIGHT.getId());
            assertThat(connection.getEnablePassword().getEnablePassword()).isEqualTo("cisco");
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndGivesNoConnection() {
        // With only the wrong password on offer, each connector type reports its own
        // refused-credentials error and no connection.
        DiscoveryResponse ssh = discover(connector(ConnectorType.SSH), WRONG);
        DiscoveryResponse telnet = discover(connector(ConnectorType.TELNET), WRONG);

        assertThat(ssh.isDiscovered()).isFalse();
        assertThat(ssh.getErrorConnections().get(0).getErrorLog()).isEqualTo(ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED);
        assertThat(telnet.isDiscovered()).isFalse();
        assertThat(telnet.getErrorConnections().get(0).getErrorLog()).isEqualTo(ErrorLog.TELNET_KNOWN_CREDENTIALS_REFUSED);
    }

    @Test
    public void backupReturnsTheConfigurationWithoutPagingAndFollowsItsChanges() throws IOException {
        // Backup
        assertThat(backup()).isEqualTo(configText("uplink"));

        // configPushReturnsTheOutputOfEachCommand reads the file at assertion time instead of
        // assuming "uplink", so it passes whether or not this rewrite ran first.
        writeConfig("changed");
        assertThat(backup()).isEqualTo(configText("changed"));
    }

    // Both modes are required, so the push has to pass the enable password and enter configure
    // mode before "interface Loopback0" runs.
    @Test
    public void configPushReturnsTheOutputOfEachCommand() throws IOException {
        // Config push (its cancel is not taken here)
        InteractionResponse response = await(handler -> core.deviceInteraction(InteractionBatchRequest.builder()
                .correlationId(UUID.randomUUID().toString())
                .configId(1L)
                .commands("interface Loopback0\nend\nshow version\nshow running-config\n")
                .requireEnableMode(true)
                .requireConfigureMode(true)
                .discoveredDevice(discoveredDevice())
                .build(), handler));

        assertThat(response.getError()).isNull();
        // Each command is echoed after a "<prompt> " marker, commands with no output are followed
        // straight by the next marker, and a final "<prompt> " closes the transcript after the
        // running configuration.
        assertThat(response.getOutput())
                .startsWith("<prompt> interface Loopback0\n<prompt> end\n<prompt> show version\nCisco IOS Software")
                .contains("\ncisco ISR4331/K9 (1RU) processor")
                .endsWith("<prompt> show running-config\n" + new String(Files.readAllBytes(config), StandardCharsets.UTF_8) + "<prompt> ");
    }

    @Test
    public void networkScanFindsSshAndTelnetOpen() {
        // Network scan (its cancel is not taken here)
        ScanResult result = await(handler -> core.networkScan(NetworkScanRequest.builder()
                .correlationId(UUID.randomUUID().toString())
                .configId(1L)
                .scanTarget(ADDRESS)
                .connectorConfigs(Arrays.asList(connector(ConnectorType.SSH), connector(ConnectorType.TELNET)))
                .build(), handler));

        // The scan targets the loopback address with both connectors, and each protocol is
        // reported available separately.
        assertThat(result.getAddress()).isEqualTo(ADDRESS);
        assertThat(result.getSshAvailable()).isTrue();
        assertThat(result.getTelnetAvailable()).isTrue();
    }

    // Two enable passwords are offered, a wrong one with id 3 ahead of ENABLE, and the discovery
    // test expects the kept connection to hold "cisco".
    private DiscoveryResponse discover(ConnectorConfigDto connector, Credential... credentials) {
        return await(handler -> core.discover(DiscoveryBatchRequest.builder()
                .correlationId(UUID.randomUUID().toString())
                .commonCredentials(Arrays.asList(credentials))
                .commonEnablePassword(EnablePassword.builder().id(3L).enablePassword("wrong").build())
                .commonEnablePassword(ENABLE)
                .connectors(Collections.singletonList(connector))
                .undiscoveredDevices(Collections.singletonList(UndiscoveredDevice.builder().id(1L).address(ADDRESS).build()))
                .build(), handler));
    }

    // Fails the calling test on any backup error, then decodes the bytes as UTF-8 so they compare
    // with the text writeConfig wrote.
    private String backup() {
        BackupResponse response = await(handler -> core.backup(BackupBatchRequest.builder()
                .correlationId(UUID.randomUUID().toString())
                .discoveredDevice(discoveredDevice())
                .build(), handler));

        assertThat(response.getErrorLog()).isNull();
        return new String(response.getBackup(), StandardCharsets.UTF_8);
    }

    // A device that is already identified and has a working SSH connection, so backup and push
    // need no discovery. stripSensitiveData is false, and the backup test compares the returned
    // text with the file exactly.
    private static DiscoveredDevice discoveredDevice() {
        return DiscoveredDevice.builder()
                .id(1L)
                .address(ADDRESS)
                .deviceVendor(DeviceVendor.CISCO)
                .deviceType(DeviceType.CISCO_IOS_ROUTER)
                .connection(Connection.builder()
                        .connectorConfigId(1L)
                        .connectorType(ConnectorType.SSH)
                        .port(PortDto.builder().id(1L).portNumber(device.getSshPort()).build())
                        .credential(RIGHT)
                        .enablePassword(ENABLE)
                        .build())
                .stripSensitiveData(false)
                .build();
    }

    private static ConnectorConfigDto connector(ConnectorType type) {
        int port = type == ConnectorType.SSH ? device.getSshPort() : device.getTelnetPort();
        return ConnectorConfigDto.builder()
                .connectorId(type == ConnectorType.SSH ? 1L : 2L)
                .connectorType(type)
                .ports(Collections.singletonList(PortDto.builder().id(1L).portNumber(port).build()))
                .build();
    }

    // The handler only adds to the queue, so this thread blocks in poll for up to 60 seconds. It
    // returns the first response, and a timeout yields null and fails the "response" assertion.
    // Interruption is turned into an AssertionError so tests need not declare it.
    private static <T> T await(Consumer<ResponseHandler<T>> call) {
        BlockingQueue<T> responses = new LinkedBlockingQueue<>();
        call.accept(responses::add);
        try {
            T response = responses.poll(60, TimeUnit.SECONDS);
            assertThat(response).as("response").isNotNull();
            return response;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // Overwrites the whole file in UTF-8, the same encoding backup() and the push assertion read
    // it with.
    private static void writeConfig(String description) throws IOException {
        Files.write(config, configText(description).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Long enough for the stand-in to page it (20 lines a page).
     */
    private static String configText(String description) {
        // 3 header lines, 4 lines for each of the 8 interfaces (32) and 4 closing lines give 39
        // lines, two pages of 20 and 19.
        StringBuilder text = new StringBuilder("!\nhostname Router\n!\n");
        for (int i = 0; i < 8; i++) {
            text.append("interface GigabitEthernet0/0/").append(i).append("\n description ").append(description)
                    .append(' ').append(i).append("\n no ip address\n!\n");
        }
        return text.append("line vty 0 4\n login local\n!\nend\n").toString();
    }
}
