/*
 * Exercises CliDiscoveryServiceImpl with mocked drivers and a mocked TELNET connector, where each
 * connection is a scripted session showing a bracketed admin prompt. The service scores drivers on
 * the initial output (phase one) and then runs interactive analysis. The tests check which drivers
 * were asked, which device type wins, and how ResultBuilderHelper turns a found or unidentified
 * result into a DiscoveryResponse. One test scores two real drivers' phase-one analysis directly.
 * Sessions opened by the connector are collected and closed after each test.
 */
package net.dravevan.core.service.discovery;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.ScriptedDevice;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nomadix.NomadixAgDiscoveryDriver;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnector;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;
import net.dravevan.core.util.discovery.DeviceDiscoveryRequest;
import net.dravevan.core.util.discovery.DeviceDiscoveryResult;
import net.dravevan.core.util.discovery.ResultBuilderHelper;

import org.junit.After;
import org.junit.Test;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

public class CliDiscoveryServiceImplTest {

    private final List<ScriptedDevice> sessions = new ArrayList<>();

    @After
    public void closeSessions() throws Exception {
        for (ScriptedDevice session : sessions) {
            session.close();
        }
    }

    @Test
    public void phaseOneScoresPromptAndRequiredBanner() {
        // Phase one of the IOS driver scores 10 for output ending in the Router> prompt and 0 for
        // output without a prompt.
        assertThat(new CiscoIosDiscoveryDriver().initialDataAnalysis("\r\nRouter>").getPotential()).isEqualTo(10);
        assertThat(new CiscoIosDiscoveryDriver().initialDataAnalysis("Press any key").getPotential()).isZero();

        NomadixAgDiscoveryDriver nomadix = new NomadixAgDiscoveryDriver();
        // This driver needs its banner line as well as the prompt: with the banner it scores 40,
        // with the bare prompt it scores 0.
        assertThat(nomadix.initialDataAnalysis("------AG 5900 v8.5------\r\nAG5900>").getPotential()).isEqualTo(40);
        assertThat(nomadix.initialDataAnalysis("\r\nAG5900>").getPotential()).isZero();
    }

    @Test
    public void strongestCandidateRunsFirstAndDriversThatCannotBeatItAreSkipped() throws Exception {
        // Arguments are the phase-one potential, the maximum interactive potential, the device
        // type and the potential the interactive analysis reports.
        CliDiscoveryDriver weak = driver(20, 10, DeviceType.CISCO_IOS_ROUTER, 30);
        CliDiscoveryDriver strong = driver(30, 30, DeviceType.MKT_ROUTEROS, 60);
        CliDiscoveryDriver none = driver(0, 50, DeviceType.CISCO_IOS_SWITCH, 50);

        // The drivers are passed in this order through a LinkedHashSet, so strong is not first by
        // position. It comes out on top with a phase-one score of 30 and a final 60. weak, with a
        // maximum of 10, is never analysed. none scores 0 in phase one and is never analysed, even
        // though its maximum is 50.
        DeviceDiscoveryResult result = discover(weak, strong, none);

        verify(weak, never()).interactiveAnalysis(any(), any(), any());
        verify(none, never()).interactiveAnalysis(any(), any(), any());
        assertThat(result.getErrorLog()).isNull();
        assertThat(result.getDeviceType()).isEqualTo(DeviceType.MKT_ROUTEROS);
        assertThat(result.isHasEnableMode()).isFalse();

        DiscoveryResponse.DiscoveryResponseBuilder response = DiscoveryResponse.builder();
        // Returns true for a discovered result and records the connection under connector config
        // id 7, with the one credential the request offered.
        assertThat(ResultBuilderHelper.addPartialDiscoveryResult(response, result, ConnectorType.TELNET, 7L)).isTrue();
        DiscoveryResponse built = response.build();
        assertThat(built.isDiscovered()).isTrue();
        assertThat(built.getDeviceType()).isEqualTo(DeviceType.MKT_ROUTEROS);
        assertThat(built.getConnections().get(0).getConnectorConfigId()).isEqualTo(7L);
        assertThat(built.getConnections().get(0).getCredentials()).hasSize(1);
    }

    @Test
    public void deviceNoDriverRecognisesIsReportedAsUnidentifiedOverItsConnector() throws Exception {
        DeviceDiscoveryResult result = discover(driver(0, 30, DeviceType.CISCO_IOS_ROUTER, 30));

        assertThat(result.getErrorLog()).isEqualTo(ErrorLog.UNSUPPORTED_DEVICE);

        DiscoveryResponse.DiscoveryResponseBuilder response = DiscoveryResponse.builder();
        // An unidentified result yields false. It is reported as an error connection whose log is
        // the connector-specific TELNET_UNABLE_TO_IDENTIFY_DEVICE, not the result's
        // UNSUPPORTED_DEVICE.
        assertThat(ResultBuilderHelper.addPartialDiscoveryResult(response, result, ConnectorType.TELNET, 7L)).isFalse();
        DiscoveryResponse built = response.build();
        assertThat(built.isDiscovered()).isFalse();
        assertThat(built.getErrorConnections().get(0).getErrorLog()).isEqualTo(ErrorLog.TELNET_UNABLE_TO_IDENTIFY_DEVICE);
    }

    /**
     * Builds a mock whose interactive analysis always reports a discovery with vendor CISCO, the
     * given type and the given final potential, whatever arguments it receives.
     */
    private static CliDiscoveryDriver driver(int initialPotential, int maxInteractivePotential, DeviceType type, int finalPotential) {
        CliDiscoveryDriver driver = mock(CliDiscoveryDriver.class);
        when(driver.initialDataAnalysis(anyString())).thenReturn(AnalysisResult.builder().potential(initialPotential).build());
        when(driver.maxInteractivePotential()).thenReturn(maxInteractivePotential);
        when(driver.interactiveAnalysis(any(), any(UndiscoveredDeviceInfo.class), any(AnalysisResult.class))).thenReturn(
                AnalysisResult.builder().isDiscovered(true).potential(finalPotential)
                        .vendor(DeviceVendor.CISCO).type(type).model("model").build());
        return driver;
    }

    private DeviceDiscoveryResult discover(CliDiscoveryDriver... drivers) throws Exception {
        CliConnector connector = mock(CliConnector.class);
        when(connector.getType()).thenReturn(ConnectorType.TELNET);
        when(connector.isServiceAvailable(anyString(), anyInt(), anyInt())).thenReturn(true);
        // Each connect opens a fresh scripted session and keeps it in sessions so closeSessions
        // can close it. The session's expect is wrapped in an anonymous CliConnection subclass.
        when(connector.connect(anyString(), anyInt(), any(Credential.class), anyInt(), anyInt(), any())).thenAnswer(invocation -> {
            ScriptedDevice session = new ScriptedDevice("\r\n[admin@MikroTik] > ", Collections.emptyMap());
            sessions.add(session);
            return new CliConnection(session.getExpect()) {
            };
        });

        DravevanCoreProperties properties = new DravevanCoreProperties();
        // The same 3000 ms expect timeout as the login and mode-change tests.
        properties.setCliExpectTimeout(3000);

        Set<CliDiscoveryDriver> driverSet = new LinkedHashSet<>();
        Collections.addAll(driverSet, drivers);

        // The request offers one port (23), one credential and no enable passwords.
        return new CliDiscoveryServiceImpl(properties, connector, driverSet).discover(DeviceDiscoveryRequest.builder()
                .address("localhost")
                .ports(Collections.singletonList(PortDto.builder().id(1L).portNumber(23).build()))
                .credentials(Collections.singletonList(Credential.builder().id(1L).username("admin").password("secret").build()))
                .enablePasswords(Collections.emptyList())
                .build());
    }

    @Test
    public void laterDriverThatDiscoversWithLowerPotentialDoesNotReplaceTheResult() throws Exception {
        CliDiscoveryDriver strong = driver(30, 30, DeviceType.MKT_ROUTEROS, 50);
        CliDiscoveryDriver weaker = driver(20, 40, DeviceType.CISCO_IOS_ROUTER, 40);

        DeviceDiscoveryResult result = discover(strong, weaker);

        // weaker is still analysed although its maximum of 40 is below strong's final 50, yet its
        // discovery at 40 does not replace strong's result.
        verify(weaker).interactiveAnalysis(any(), any(), any());
        assertThat(result.getDeviceType()).isEqualTo(DeviceType.MKT_ROUTEROS);
    }
}
