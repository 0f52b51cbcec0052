/*
 * Discovers a network device over a CLI connector in three steps, and each step can end the run
 * early with a result carrying an ErrorLog. It first probes the request's ports for a reachable
 * service, then tries every credential on that port, each on its own connection, and keeps those
 * that log in. Unless the request says interactive analysis is already complete, it reconnects
 * with the first working credential and has every discovery driver score the login output. It then
 * accepts an immediate identification or runs interactive analysis on the highest-potential
 * candidates. For device families with an enable mode it learns the prompt and switches to enable
 * mode to confirm the enable password, then disconnects and flushes the device output cache for
 * the request.
 */
package net.dravevan.core.service.discovery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.expectit.Expect;
import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.interaction.DeviceOutputCache;
import net.dravevan.core.cli.login.CliLoginStateMachine;
import net.dravevan.core.cli.login.results.CliLoginResult;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.mode.LearningModeChangeHandler;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.definitions.CliDeviceFamilySpecificationHolder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnectionErrorResolver;
import net.dravevan.core.service.cli.CliConnector;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;
import net.dravevan.core.util.discovery.DeviceDiscoveryRequest;
import net.dravevan.core.util.discovery.DeviceDiscoveryResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.PortDto;
import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * Holds only the three final fields set in the constructor; each discover call keeps its working
 * state in locals and opens its own connections.
 */
public class CliDiscoveryServiceImpl implements DiscoveryService {

    private static final Logger log = LoggerFactory.getLogger(CliDiscoveryServiceImpl.class);

    /**
     * Supplies the connect timeout, expect timeout and inter-connection delay used by every
     * connection this service opens.
     */
    private final DravevanCoreProperties coreProperties;
    /**
     * Decides the transport; its type selects the SSH or Telnet error codes, and when it is SSH it
     * is cast to SshConnector to read the server identification.
     */
    private final CliConnector connector;
    /**
     * Drivers asked to score each login; their iteration order decides which candidate wins first
     * in phase 1 and how ties fall in phase 2.
     */
    private final Set<CliDiscoveryDriver> allDrivers;

    /**
     * Initialize a new CLI discovery service, with a configured {@link CliConnector} informing the service of the appropriate
     * connection type (SSH / Telnet), and a set of {@link CliDiscoveryDriver}s supporting various network vendors and / or types,
     * used for the device identification step.
     *
     * @param coreProperties {@link DravevanCoreProperties} for connector config
     * @param connector      {@link CliConnector} implementation to use for requests
     * @param allDrivers     {@link CliDiscoveryDriver} implementations supporting various network devices
     */
    public CliDiscoveryServiceImpl(DravevanCoreProperties coreProperties, CliConnector connector, Set<CliDiscoveryDriver> allDrivers) {
        log.debug("Initializing {} discovery service", connector.getType());

        this.coreProperties = coreProperties;
        this.connector = connector;
        this.allDrivers = allDrivers;

        // The per-driver logging loop runs only when debug is enabled, so the set is not walked
        // otherwise.
        if (log.isDebugEnabled()) {
            for (CliDiscoveryDriver driver : this.allDrivers) {
                log.debug("Acquiring driver '{}' for {}", driver.getClass().getSimpleName(), connector.getType());
            }
        }
    }

    @Override
    public ConnectorType getType() {
        // Delegates to the connector, so the SSH/Telnet switches in discover follow whichever
        // connector was injected.
        return this.connector.getType();
    }

    @Override
    public DeviceDiscoveryResult discover(DeviceDiscoveryRequest request) {
        /*
        PHASE 1: PORT DISCOVERY
         */
        PortDto availablePort = null;

        log.debug("Discovering available {} port on '{}'", connector.getType(), request.getAddress());
        // Every port is probed without stopping, so the last responding port in request order
        // wins; with ports 22 and 2222 both open, 2222 is used.
        for (PortDto port : request.getPorts()) {
            if (connector.isServiceAvailable(request.getAddress(), port.getPortNumber(), this.coreProperties.getConnectTimeout())) {
                availablePort = port;
            }
        }
        if (availablePort != null) {
            log.trace("{} on '{}' discovered on port '{}'", connector.getType(), request.getAddress(), availablePort);
        } else {
            log.debug("{} on '{}' did not respond on any of configured connector ports", connector.getType(), request.getAddress());
            // No port answered, so the error depends on the connector type, and the result carries
            // no port or credentials.
            switch (connector.getType()) {
                case SSH:
                    return DeviceDiscoveryResult.builder().errorLog(ErrorLog.SSH_UNAVAILABLE).build();
                case TELNET:
                    return DeviceDiscoveryResult.builder().errorLog(ErrorLog.TELNET_UNAVAILABLE).build();
                default:
                    log.error("Unknown connector type for a CLI connection");
                    return DeviceDiscoveryResult.builder().errorLog(ErrorLog.UNSPECIFIED_DISCOVERY_ERROR).build();
            }
        }
        /*
        END PHASE 1: PORT DISCOVERY
         */

        /*
        PHASE 2: CREDENTIAL DISCOVERY
         */
        log.debug("Discovering usable credentials on '{}'", request.getAddress());
        log.trace("Testing {} credentials through {} on '{}'", request.getCredentials().size(), connector.getType(), request.getAddress());
        List<Credential> credentials = new ArrayList<>();
        ErrorLog credentialDiscoveryError = null;
        // Each credential gets its own connection, opened and closed within one iteration, so a
        // failure on one does not affect the next.
        for (Credential dc : request.getCredentials()) {
            CliConnection connection = null;

            try {
                // Waits the configured delay before every connection attempt; an interruption here
                // is caught below like any other error and resolved into an ErrorLog.
                Thread.sleep(this.coreProperties.getInterConnectionDelay());
                log.trace("Trying credentials '{}' on '{}'", dc, request.getAddress());
                connection = connector.connect(
                        request.getAddress(),
                        availablePort.getPortNumber(),
                        dc,
                        this.coreProperties.getConnectTimeout(),
                        this.coreProperties.getCliExpectTimeout(),
                        request.getAppendable());

                // The login state machine drives the prompts over the connection's Expect, using
                // the same expect timeout as the connection.
                CliLoginStateMachine loginHandler = new CliLoginStateMachine(connection.getExpect(),
                        this.coreProperties.getCliExpectTimeout(), request.getAddress(), availablePort.getPortNumber(),
                        dc.getUsername(), dc.getPassword());

                CliLoginResult loginResult = loginHandler.login();
                if (loginResult.isLoginSuccessful()) {
                    log.debug("Discovered usable credentials to {} on '{}'. Credentials = '{}'",
                            connector.getType(), request.getAddress(), dc
                    );
                    // Working credentials are kept in request order, and phase 3 uses the first of
                    // them.
                    credentials.add(dc);
                } else {
                    // login refusal is resolved solely from the connector type
                    switch (this.getType()) {
                        case SSH:
                            credentialDiscoveryError = ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED;
                            break;
                        case TELNET:
                            credentialDiscoveryError = ErrorLog.TELNET_KNOWN_CREDENTIALS_REFUSED;
                            break;
                        default:
                            log.error("Unknown connector type for a CLI connection");
                            throw new RuntimeException("Unknown connector type for a CLI connection");
                    }
                }
            } catch (Exception e) {
                log.debug("Error during credential discovery on '{}' using '{}'. Error: '{}', details: '{}'",
                        request.getAddress(), connector.getType(), e.getClass().getSimpleName(), e.getMessage()
                );

                // The error is overwritten on each failure, so when no credential works the
                // reported error is that of the last failing attempt, whether a refusal or an
                // exception.
                credentialDiscoveryError = CliConnectionErrorResolver.resolveError(this.connector.getType(), e);
            } finally {
                if (connection != null) {
                    // Connections are closed even after a successful login; phase 3 opens a fresh
                    // one.
                    connector.disconnect(connection);
                }
            }
        }

        if (credentials.isEmpty()) {
            log.debug("Could not login to {} on '{}' with any of available credentials", connector.getType(), request.getAddress());
            // Still null only when no attempt failed, for example with an empty credential list,
            // so a generic error is reported instead.
            if (credentialDiscoveryError == null) {
                credentialDiscoveryError = ErrorLog.UNSPECIFIED_DISCOVERY_ERROR;
            }
            return DeviceDiscoveryResult.builder()
                    .port(availablePort)
                    .errorLog(credentialDiscoveryError)
                    .build();
        }

        // When another connector already identified the device, only the port and working
        // credentials are returned and no driver runs.
        if (request.isInteractiveAnalysisComplete()) {
            log.debug("Skipping interactive analysis on {} over {} - already discovered through a different connector",
                    request.getAddress(), connector.getType());
            return DeviceDiscoveryResult.builder()
                    .port(availablePort)
                    .credentials(credentials)
                    .build();
        }
        /*
        END PHASE 2: CREDENTIAL DISCOVERY
         */

        /*
        PHASE 3: DRIVER INTERACTION
         */
        CliConnection connection = null;
        String initialData = null;
        boolean deviceDiscovered = false;

        DeviceDiscoveryResult finalDiscoveryResult = null;

         /*
        LOGIN PATH
         */
        ErrorLog loginError = null;
        try {
            Thread.sleep(this.coreProperties.getInterConnectionDelay());
            // A new session with the first working credential; its login output becomes the input
            // for the drivers' initial analysis.
            connection = connector.connect(
                    request.getAddress(),
                    availablePort.getPortNumber(),
                    credentials.get(0),
                    this.coreProperties.getConnectTimeout(),
                    this.coreProperties.getCliExpectTimeout(),
                    request.getAppendable());
            CliLoginStateMachine loginHandler = new CliLoginStateMachine(connection.getExpect(),
                    this.coreProperties.getCliExpectTimeout(), request.getAddress(), availablePort.getPortNumber(),
                    credentials.get(0).getUsername(), credentials.get(0).getPassword());

            CliLoginResult loginResult = loginHandler.login();
            if (loginResult.isLoginSuccessful()) {
                // The text captured during login is what every driver scores in
                // initialDataAnalysis.
                initialData = loginResult.getLoginData();
            } else {
                // login refusal is resolved solely from the connector type
                switch (this.getType()) {
                    case SSH:
                        loginError = ErrorLog.SSH_KNOWN_CREDENTIALS_REFUSED;
                        break;
                    case TELNET:
                        loginError = ErrorLog.TELNET_KNOWN_CREDENTIALS_REFUSED;
                        break;
                    default:
                        log.error("Unknown connector type for a CLI connection");
                        throw new RuntimeException("Unknown connector type for a CLI connection");
                }
            }
        } catch (Exception e) {
            // Connection and login errors are mapped the same way as during credential discovery.
            loginError = CliConnectionErrorResolver.resolveError(this.connector.getType(), e);
        }
        // we only should continue past this point without an error
        if (loginError != null) {
            // connection stays null if connect itself threw, so disconnect is only attempted for a
            // session that was opened.
            if (connection != null) {
                connector.disconnect(connection);
            }

            return DeviceDiscoveryResult.builder()
                    .port(availablePort)
                    .credentials(credentials)
                    .errorLog(loginError)
                    .build();
        }
         /*
         END LOGIN PATH
          */

        // main discovery area
        UndiscoveredDeviceInfo device = UndiscoveredDeviceInfo.builder()
                .requestId(UUID.randomUUID().toString())
                .address(request.getAddress())
                .username(credentials.get(0).getUsername())
                .password(credentials.get(0).getPassword())
                .candidateEnablePasswords(request.getEnablePasswords())
                .build();
        // The device object built above carries a fresh random request id that keys the
        // DeviceOutputCache entry flushed before returning; this map keeps candidates in
        // allDrivers' iteration order.
        Map<CliDiscoveryDriver, AnalysisResult> driverMap = new LinkedHashMap<>();

        log.debug("{} discovery phase 1 starting on '{}'", connector.getType(), request.getAddress());

        // Every driver scores the login output, and only a positive potential makes it a
        // candidate, so drivers scoring zero or less drop out.
        for (CliDiscoveryDriver driver : allDrivers) {
            log.trace("Calling driver '{}' for initial data analysis on '{}'", driver.getClass().getSimpleName(), device.getAddress());

            AnalysisResult analysisResult = driver.initialDataAnalysis(initialData);
            log.trace("Driver '{}' returned {} potential for '{}'", driver.getClass().getSimpleName(), analysisResult.getPotential(), device.getAddress());

            if (analysisResult.getPotential() > 0) {
                log.debug("Driver '{}' now a candidate for phase 2 of discovery for '{}' with potential {}",
                        driver.getClass().getSimpleName(), device.getAddress(), analysisResult.getPotential());
                driverMap.put(driver, analysisResult);
            }

        }

        // No candidate remains, so the open session is closed and the device is reported
        // unsupported, keeping the port and credentials.
        if (driverMap.size() == 0) {
            log.debug("Device '{}' was not discovered by any driver in discovery phase 1", device.getAddress());

            log.info("Discovery reports an unsupported device on '{}'", request.getAddress());
            this.connector.disconnect(connection);
            return DeviceDiscoveryResult.builder()
                    .port(availablePort)
                    .credentials(credentials)
                    .errorLog(ErrorLog.UNSUPPORTED_DEVICE)
                    .build();
        }

        // Phase 1 accepts the first candidate, in map order, that identified the device from login
        // output alone, regardless of potential; later candidates are not examined.
        phase1Loop:
        for (Map.Entry<CliDiscoveryDriver, AnalysisResult> driverAnalysisEntry : driverMap.entrySet()) {
            AnalysisResult analysisResult = driverAnalysisEntry.getValue();

            if (analysisResult.isDiscovered()) {
                log.debug("Device '{}' discovered by '{}' driver in phase 1", device.getAddress(), driverAnalysisEntry.getKey().getClass().getSimpleName());
                // The discovered type is stored on the shared device object as well as in the
                // result.
                device.setDiscoveredType(analysisResult.getType());

                deviceDiscovered = true;

                // This result carries vendor, type and model from the winning analysis;
                // enable-mode fields are filled in later.
                finalDiscoveryResult = DeviceDiscoveryResult.builder()
                        .port(availablePort)
                        .credentials(credentials)
                        .deviceVendor(analysisResult.getVendor())
                        .deviceType(analysisResult.getType())
                        .deviceModel(analysisResult.getModel())
                        .build();

                break phase1Loop;
            }
        }

        // Phase 2 runs only when no driver identified the device from login output.
        if (!deviceDiscovered) {
            // phase 2
            log.debug("{} discovery phase 2 starting on '{}'", connector.getType(), request.getAddress());

            log.debug("{} drivers interested in '{}' for discovery phase 2", driverMap.size(), request.getAddress());

            // post-connection handling //
            if (connector.getType() == ConnectorType.SSH) {
                // drivers recognizing the SSH server identification get a potential bonus
                String sshServerIdentificationString = ((SshConnector) connector).getServerIdentificationString(connection);
                log.trace("Passing SSH server identification from '{}' to drivers for inspection, id: '{}'", request.getAddress(), sshServerIdentificationString);

                // Only reached for SSH connectors, where the connector is cast to SshConnector to
                // read the identification string of this session.
                for (Map.Entry<CliDiscoveryDriver, AnalysisResult> driverAnalysisEntry : driverMap.entrySet()) {
                    CliDiscoveryDriver driver = driverAnalysisEntry.getKey();
                    AnalysisResult driverResult = driverAnalysisEntry.getValue();

                    if (driver.serverIdentityCheck(sshServerIdentificationString)) {
                        log.debug("Driver '{}' recognizes SSH server identification on '{}'", driver.getClass().getSimpleName(), request.getAddress());
                        // The bonus raises the stored AnalysisResult itself, so it feeds both the
                        // sort and the pruning below; a candidate at 50 becomes 70.
                        driverResult.increasePotentialBy(20);
                    }

                }
            }

            AnalysisResult finalAnalysisResult = null;

            // highest potential first
            List<Map.Entry<CliDiscoveryDriver, AnalysisResult>> driverMapEntryList = new ArrayList<>(driverMap.entrySet());
            // Sorts by descending potential; List.sort is stable, so equal scores keep map order.
            // Potentials 40, 70, 40 sort to 70, 40, 40, with the two 40s in their original order.
            driverMapEntryList.sort((o1, o2) -> {
                if (o1.getValue().getPotential() == o2.getValue().getPotential()) {
                    return 0;
                } else if (o1.getValue().getPotential() > o2.getValue().getPotential()) {
                    return -1;
                } else {
                    return 1;
                }
            });

            for (Map.Entry<CliDiscoveryDriver, AnalysisResult> driverAnalysisEntry : driverMapEntryList) {
                CliDiscoveryDriver driver = driverAnalysisEntry.getKey();
                AnalysisResult previousAnalysis = driverAnalysisEntry.getValue();

                log.trace("Processing driver '{}' for discovery phase 2 on '{}'", driver.getClass().getSimpleName(), request.getAddress());

                // Once the device holds a prompt captured after an enable-mode change, each
                // remaining driver must accept that prompt or is skipped.
                if (device.getPromptPostEnableModeChange() != null) {
                    boolean postEnableCheck = driver.postEnableCheck(device.getPromptPostEnableModeChange());
                    if (!postEnableCheck) {
                        log.debug("Driver '{}' no longer compatible with '{}' after device switched to enable mode", driver.getClass().getSimpleName(), request.getAddress());
                        continue;
                    }
                }

                // The same filter applies to a prompt captured after a configure-mode change.
                if (device.getPromptPostConfigureModeChange() != null) {
                    boolean postConfigureCheck = driver.postConfigureCheck(device.getPromptPostConfigureModeChange());
                    if (!postConfigureCheck) {
                        log.debug("Driver '{}' no longer compatible with '{}' after device switched to configure mode", driver.getClass().getSimpleName(), request.getAddress());
                        continue;
                    }
                }

                if (finalAnalysisResult != null) {

                    // This is the upper bound this driver can reach. With a previous potential of
                    // 30 and a maximum interactive gain of 40 it can score 70, so against a best
                    // result of 70 it is skipped because it could only tie.
                    int maxDriverP2Potential = previousAnalysis.getPotential() + driver.maxInteractivePotential();
                    if (maxDriverP2Potential <= finalAnalysisResult.getPotential()) {
                        log.trace("Skipping driver '{}' for interactive analysis on '{}' - its max potential was {}", driver.getClass().getSimpleName(), device.getAddress(), maxDriverP2Potential);
                        continue;
                    }
                }

                log.trace("Calling driver '{}' for interactive analysis on '{}'", driver.getClass().getSimpleName(), device.getAddress());

                // Interactive analysis runs on the one live session shared by all candidates in
                // sorted order, and it receives the shared device object and the driver's earlier
                // analysis.
                AnalysisResult result = driver.interactiveAnalysis(connection.getExpect(), device, previousAnalysis);
                // A result counts only if the driver reports discovery; the first discovery is
                // accepted whatever its potential.
                if (result.isDiscovered() && (finalAnalysisResult == null || result.getPotential() > finalAnalysisResult.getPotential())) {
                    log.debug("Device '{}' discovered by '{}' driver with {} potential", device.getAddress(), driver.getClass().getSimpleName(), result.getPotential());
                    // A later discovery replaces the earlier result only when its potential is
                    // higher. The pruning above only admits drivers that could score higher.
                    finalAnalysisResult = result;
                }
            }

            // Reached when every candidate was filtered out, pruned or failed to identify the
            // device.
            if (finalAnalysisResult == null) {
                log.debug("Device '{}' was not discovered by any driver in discovery phase 2", device.getAddress());

                log.info("Discovery reports an unsupported device on '{}'", request.getAddress());
                this.connector.disconnect(connection);
                // The cache entry for this request id is dropped on this exit as well as on the
                // normal one.
                DeviceOutputCache.getInstance().flush(device.getRequestId());
                return DeviceDiscoveryResult.builder()
                        .port(availablePort)
                        .credentials(credentials)
                        .errorLog(ErrorLog.UNSUPPORTED_DEVICE)
                        .build();
            }

            device.setDiscoveredType(finalAnalysisResult.getType());

            finalDiscoveryResult = DeviceDiscoveryResult.builder()
                    .port(availablePort)
                    .credentials(credentials)
                    .deviceVendor(finalAnalysisResult.getVendor())
                    .deviceType(finalAnalysisResult.getType())
                    .deviceModel(finalAnalysisResult.getModel())
                    .build();
        } // if (!deviceDiscovered)

        // enable mode test
        final CliDeviceFamilySpecificationHolder ddh = CliDeviceFamilySpecificationHolder.getInstance();
        // By this point finalDiscoveryResult was set in phase 1 or phase 2, and the family
        // specification for its device type decides whether an enable password must be checked.
        DeviceFamilySpecification deviceSpecification = ddh.getDeviceSpecificationOf(finalDiscoveryResult.getDeviceType());

        if (!deviceSpecification.isSupportsEnableMode()) {
            // Families without an enable mode skip the switch and report no enable password.
            finalDiscoveryResult.setHasEnableMode(false);
        } else {
            log.debug("Validating enable mode password on '{}'", request.getAddress());
            finalDiscoveryResult.setHasEnableMode(true);

            ErrorLog enableModeDiscoveryError = null;

            // When the device object already reports enable-password discovery complete, no switch
            // is made here, and its stored password is copied into the result below.
            if (!device.isEnablePasswordDiscoveryComplete()) { // enable password not yet discovered
                log.trace("Enable mode password not yet discovered on '{}' - doing so now", request.getAddress());

                try {
                    // populate the prompt regex builder with the learned prompt before switching modes
                    Expect expect = connection.getExpect();

                    // The builder combines the family's base, enabled, mode and configure prompts
                    // and reads from the session's Expect.
                    LearningPromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                            .basePrompt(deviceSpecification.getBasePrompt())
                            .enabledPrompt(deviceSpecification.getEnabledPrompt())
                            .modePrompt(deviceSpecification.getModePrompt())
                            .configurePrompt(deviceSpecification.getConfigurePrompt())
                            .expect(expect)
                            .build();

                    // Sends an empty line so the device prints a fresh prompt for the builder to
                    // learn from.
                    expect.sendLine();

                    // Learning must happen before the mode change handler is configured, because
                    // the handler takes its prompts from this builder.
                    prb.learnAndGetFullPromptRegex();

                    // The handler works on the same device object, from which the discovered
                    // enable password is read below.
                    CliModeChangeHandler cliModeChangeHandler = new LearningModeChangeHandler(expect, device);
                    cliModeChangeHandler.configurePrompts(prb);

                    cliModeChangeHandler.setEnableCommand(deviceSpecification.getEnableCommand().toString());

                    // Family hooks run around the switch: the pre hook gets the base prompt regex
                    // and the post hook the enabled prompt regex, each with a new
                    // ModeSwitchDeviceInfo built from the device.
                    deviceSpecification.preEnableSwitchHook(expect, deviceSpecification.getBasePrompt().getPromptRegex(), new ModeSwitchDeviceInfo(device));
                    cliModeChangeHandler.switchToEnableMode(device.getRequestId());
                    deviceSpecification.postEnableSwitchHook(expect, deviceSpecification.getEnabledPrompt().getPromptRegex(), new ModeSwitchDeviceInfo(device));

                } catch (ModeSwitchFailedException e) {
                    log.warn("Unable to discover '{}' - '{}'!", request.getAddress(), e.getMessage());
                    // Each caught failure type maps to its own ErrorLog; unchecked exceptions of
                    // other types propagate out of discover.
                    enableModeDiscoveryError = ErrorLog.ENABLE_OR_CONFIGURE_MODE_SWITCH_FAILED;
                } catch (PermissionDeniedException e) {
                    log.warn("Unable to discover '{}' - '{}'!", request.getAddress(), e.getMessage());
                    enableModeDiscoveryError = ErrorLog.PERMISSION_DENIED_TO_REQUIRED_COMMAND;
                } catch (UnsupportedCommandException e) {
                    log.warn("Unable to discover '{}' - '{}'!", request.getAddress(), e.getMessage());
                    enableModeDiscoveryError = ErrorLog.REQUIRED_COMMAND_UNSUPPORTED_BY_DEVICE;
                } catch (IOException e) {
                    log.warn("Unable to discover '{}' - '{}'!", request.getAddress(), e.getMessage());
                    enableModeDiscoveryError = ErrorLog.DEVICE_INTERACTION_ERROR;
                }
            }
            // enable mode test end
            if (enableModeDiscoveryError != null) {
                // An enable-mode failure does not discard the identification: the result keeps
                // vendor, type and model and carries the error.
                finalDiscoveryResult.setErrorLog(enableModeDiscoveryError);
            } else {
                finalDiscoveryResult.setHasEnableMode(true);
                // Copies the password from the device object, whether the switch above found it or
                // it was already recorded.
                finalDiscoveryResult.setEnablePassword(device.getDiscoveredEnablePassword());
            }
        }

        // post-discovery //
        if (finalDiscoveryResult.getErrorLog() == null) {
            log.debug("Device '{}' now fully discovered as '{}:{}'",
                    request.getAddress(),
                    finalDiscoveryResult.getDeviceVendor(),
                    finalDiscoveryResult.getDeviceType());
        }

        // Closes the phase 3 session on every path that reaches here, including enable-mode
        // failures.
        this.connector.disconnect(connection);
        DeviceOutputCache.getInstance().flush(device.getRequestId());

        return finalDiscoveryResult;
        /*
        END PHASE 3: DRIVER INTERACTION
         */
    }
}
