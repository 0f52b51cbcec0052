/*
 * Pushes a block of CLI commands to one network device and turns every outcome into an
 * InteractionResult holding either output or an InteractionError. pushCommands checks that the
 * port is reachable, then opens a session through the connector chosen by the connection type. It
 * logs in, resolves any login menu, learns the prompt, decides whether paging is in use and, if
 * asked, climbs to enable and then configure mode between the device specification's hooks. It
 * then builds either a PagingHandler or a CliOutputGrabber and hands the command text to
 * CommandPushHandler, whose transcript or exception becomes the result. Each error return after a
 * session is opened disconnects it first, and so does the normal path.
 */
package net.dravevan.core.service.interact;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.api.CustomAppendable;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputGrabber;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.login.CliLoginStateMachine;
import net.dravevan.core.cli.login.results.CliLoginResult;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.mode.ModeChangeHandler;
import net.dravevan.core.cli.mode.ModeSwitchType;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.cli.prompt.SimplePromptRegexBuilder;
import net.dravevan.core.drivers.definitions.CliDeviceFamilySpecificationHolder;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.cli.CliConnection;
import net.dravevan.core.service.cli.CliConnector;
import net.dravevan.core.service.cli.CliConnectorFactory;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;
import net.dravevan.core.util.interact.InteractionResult;

import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.api.InteractionError;
import software.pritanor.core_api.shared.DeviceType;

/**
 * This class represents an interface to the CLI sub-system of Dravevan Core, using
 * which Dravevan user can interact with a network device.
 */
@Slf4j
public class CliInteractionService {

    /**
     * Supplies every timeout and delay used here, plus the terminal width handed to
     * CommandPushHandler.
     */
    private final DravevanCoreProperties coreProperties;
    /**
     * The service keeps only these two final fields, so all per-push state lives in locals of
     * pushCommands.
     */
    private final CliConnectorFactory connectorFactory;

    /**
     * This method has the role of pushing a list of commands to the CLI connection specified in the Dravevan Device instance
     * <p>
     * If the commands require ENABLE or CONFIGURE modes, this method will take care of acquiring these if needed and
     * derived from the configuration of the device.
     *
     * @param address   - an internet address of the device to interact with
     * @param commands  - the command list that should be pushed
     * @param requiresEnableMode - whether the command requires enable mode
     * @param requiresConfigureMode - whether the commands require configure mode
     * @param outputStream - an internal output stream
     * @return - InteractionResult containing Push Results
     */
    public InteractionResult pushCommands(String address, Connection connection, DeviceType deviceType, String commands,
                                          Boolean requiresEnableMode, Boolean requiresConfigureMode, CustomAppendable outputStream) {
        // timeout bounds the availability probe and the connect, while expectTimeout bounds
        // expects during connect and login until the paging choice below may replace it.
        final int timeout = coreProperties.getConnectTimeout();
        final int expectTimeout = coreProperties.getCliExpectTimeout();

        log.debug("Starting configuration push to '{}'", address);
        log.trace("Building connector to '{}'", address);

        CliConnector cliConnector = this.connectorFactory.getConnector(connection.getConnectorType());

        //check availability of the connector service
        log.debug("Checking '{}' availability on '{}'", connection.getConnectorType(), address);

        // A closed or unreachable port ends the push at once with CONNECTION_ERROR and no output,
        // and since nothing has been opened yet there is nothing to close.
        if (!cliConnector.isServiceAvailable(address, connection.getPort().getPortNumber(), timeout)) {
            log.debug("'{}' not available on '{}:{}'", cliConnector.getType(), address, connection.getPort().getPortNumber());
            return InteractionResult.builder()
                    .error(InteractionError.CONNECTION_ERROR)
                    .build();
        }
        // Only the first credential is used, so the list must hold at least one entry; its
        // username and password feed the connect, the login and the device info.
        Credential dc = connection.getCredentials().get(0);

        // The suffix check keeps a username that already ends in "+ct" from being suffixed a
        // second time when the same credential object comes through here again.
        if (deviceType == DeviceType.MKT_ROUTEROS && !dc.getUsername().endsWith("+ct")) {
            dc.setUsername(dc.getUsername() + "+ct"); //use character terminal for RouterOS
        }

        log.debug("Opening '{}' session to '{}'", cliConnector.getType(), address);
        CliConnection cliConnection = null;
        boolean loginFailed = false;
        String loginData = null;

        // Carries the request id, credentials and enable password to the specification hooks and
        // the mode change handler; the random UUID ties both mode switches below to this one push.
        DiscoveredDeviceInfo device = DiscoveredDeviceInfo
                .builder()
                .requestId(UUID.randomUUID().toString())
                .address(address)
                .type(deviceType)
                .username(dc.getUsername())
                .password(dc.getPassword())
                .enablePassword(connection.getEnablePassword())
                .build();
        // Connect and login share one catch, so any exception from the delay, the connect or the
        // login state machine is reported as LOGIN_ERROR, not CONNECTION_ERROR.
        try {
            //delay between consecutive connections
            Thread.sleep(coreProperties.getInterConnectionDelay());

            cliConnection = cliConnector.connect(address, connection.getPort().getPortNumber(), dc, timeout, expectTimeout, outputStream);

            CliLoginStateMachine loginHandler = new CliLoginStateMachine(cliConnection.getExpect(),
                    coreProperties.getCliExpectTimeout(), address, connection.getPort().getPortNumber(), dc.getUsername(), dc.getPassword());

            // A failed login leaves the session open until the check below closes it, and on
            // success loginData is kept for resolving the login menu.
            CliLoginResult loginResult = loginHandler.login();
            if (loginResult.isLoginSuccessful()) {
                loginData = loginResult.getLoginData();
            } else {
                loginFailed = true;
            }
        } catch (Exception e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up the stack to see.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.warn("Connection or login to '{}' failed - '{}'", address, e.getMessage(), e);
            loginFailed = true;
        }

        if (loginFailed) {
            // cliConnection is still null when connect itself threw, so disconnect is called only
            // for a session that exists.
            if (cliConnection != null) {
                cliConnector.disconnect(cliConnection);
            }
            log.warn("Config push to '{}' failed, login error!", device.getAddress());
            return InteractionResult.builder()
                    .error(InteractionError.LOGIN_ERROR)
                    .build();
        }

        // The holder is a shared singleton keyed by device type, and the specification it returns
        // drives prompts, paging, mode support and hooks for the rest of the push.
        CliDeviceFamilySpecificationHolder ddh = CliDeviceFamilySpecificationHolder.getInstance();
        DeviceFamilySpecification deviceSpecification = ddh.getDeviceSpecificationOf(deviceType);

        Expect expect = cliConnection.getExpect();


        try {
            //handle the login menu, if the device presents one
            deviceSpecification.resolveLoginMenu(expect, loginData);
        } catch (IOException e) {
            // A failure while resolving the login menu is reported as a login error rather than an
            // interaction error.
            log.warn("Config push to '{}' failed, login error '{}'!", device.getAddress(), e.getMessage());
            cliConnector.disconnect(cliConnection);
            return InteractionResult.builder()
                    .error(InteractionError.LOGIN_ERROR)
                    .build();
        }

        //Here we shall create the instance of Learning Prompt Regex builder to learn the prompt on the device

        boolean usesPaging;
        try {
            // An empty line makes the device print a fresh prompt for the learning builder to read
            // from the session.
            expect.sendLine();
            DevicePromptRegexBuilder prb = LearningPromptRegexBuilder
                    .builder()
                    .basePrompt(deviceSpecification.getBasePrompt())
                    .enabledPrompt(deviceSpecification.getEnabledPrompt())
                    .modePrompt(deviceSpecification.getModePrompt())
                    .configurePrompt(deviceSpecification.getConfigurePrompt())
                    .expect(expect)
                    .build();

            // The learned regex serves paging detection and the mode switch hooks only; output
            // grabbing below uses a separately built regex.
            String prompt = prb.learnAndGetFullPromptRegex();

            CliPagingUsed pagingSpecification = deviceSpecification.getUsesPagination();

            // YES forces paging on, MUST_BE_DISCOVERED asks the specification's hook to probe the
            // live session, and any other value means no paging.
            if (pagingSpecification == CliPagingUsed.YES) {
                usesPaging = true;
            } else if (pagingSpecification == CliPagingUsed.MUST_BE_DISCOVERED) {
                usesPaging = deviceSpecification.pagingDetectionHook(expect, prompt, device);
            } else {
                usesPaging = false;
            }

            // Configure mode is reached through enable mode, so a request for configure mode alone
            // still switches to enable first and needs enable support.
            if (requiresEnableMode || requiresConfigureMode) {
                if (!deviceSpecification.isSupportsEnableMode()) {
                    cliConnector.disconnect(cliConnection);
                    return InteractionResult.builder()
                            .error(InteractionError.ENABLE_MODE_NOT_SUPPORTED)
                            .build();
                }

                CliModeChangeHandler modeChangeHandler = new ModeChangeHandler(expect, device);
                modeChangeHandler.setEnableCommand(deviceSpecification.getEnableCommand().toString());

                // configurePrompts runs before either switch call, giving the handler the builder
                // that learned this session's prompt.
                modeChangeHandler.configurePrompts(prb);

                // Each switch sits between the specification's pre and post hooks, each given a
                // fresh ModeSwitchDeviceInfo built from the same device info.
                deviceSpecification.preEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                modeChangeHandler.switchToEnableMode(device.getRequestId());

                deviceSpecification.postEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                if (requiresConfigureMode) {
                    // Enable mode has already been entered by the time configure support is found
                    // missing; the session is closed with CONFIGURE_MODE_NOT_SUPPORTED.
                    if (!deviceSpecification.isSupportsConfigureMode()) {
                        cliConnector.disconnect(cliConnection);
                        return InteractionResult.builder()
                                .error(InteractionError.CONFIGURE_MODE_NOT_SUPPORTED)
                                .build();
                    }

                    modeChangeHandler.setConfigureCommand(deviceSpecification.getConfigureCommand().toString());

                    deviceSpecification.preConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                    modeChangeHandler.switchToConfigureMode(device.getRequestId());
                    deviceSpecification.postConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                }
            }
        } catch (ModeSwitchFailedException e) {
            log.warn("Config push to '{}' failed - '{}'!", device.getAddress(), e.getMessage());

            InteractionError error;

            // The mode on the exception picks the error: ENABLE gives ENABLE_SWITCH_FAILED,
            // CONFIGURE gives CONFIGURE_SWITCH_FAILED and anything else a generic
            // INTERACTION_ERROR.
            if (e.getRequestedMode() == ModeSwitchType.ENABLE) {
                error = InteractionError.ENABLE_SWITCH_FAILED;
            } else if (e.getRequestedMode() == ModeSwitchType.CONFIGURE) {
                error = InteractionError.CONFIGURE_SWITCH_FAILED;
            } else {
                error = InteractionError.INTERACTION_ERROR;
            }

            cliConnector.disconnect(cliConnection);
            return InteractionResult.builder()
                    .error(error)
                    .build();
        } catch (IOException e) {
            log.warn("Config push to '{}' failed, interaction error '{}'!", device.getAddress(), e.getMessage());
            cliConnector.disconnect(cliConnection);
            return InteractionResult.builder()
                    .error(InteractionError.INTERACTION_ERROR)
                    .build();
        }

        //	We prepare the prompt regex only once, modes are not switched from this point on
        DevicePromptRegexBuilder prb = SimplePromptRegexBuilder
                .builder()
                .basePrompt(deviceSpecification.getBasePrompt())
                .enabledPrompt(deviceSpecification.getEnabledPrompt())
                .modePrompt(deviceSpecification.getModePrompt())
                .configurePrompt(deviceSpecification.getConfigurePrompt())
                .build();

        // This builder is given no Expect, so the regex comes from the specification's prompt
        // patterns alone; the same string is used by the handlers and by CommandPushHandler for
        // every command.
        String prompt = prb.getFullPromptRegex();

        //extra patterns that terminate output grabbing besides the prompt
        Set<Pattern> extraTerminationRegex = new LinkedHashSet<>();
        // These patterns let a command left at a password, press-any-key, yes/no or line overflow
        // prompt end its output there instead of waiting for the device prompt; the LinkedHashSet
        // keeps this order and drops duplicates.
        extraTerminationRegex.add(CliConstants.PASSWORD_PROMPT_REGEX);
        extraTerminationRegex.add(CliConstants.ANY_KEY_CONTINUE_REGEX);
        extraTerminationRegex.add(CliConstants.CONFIRM_YES_NO_REGEX);
        extraTerminationRegex.add(CliConstants.LINE_OVERFLOW_REGEX);

        // The specification may add one more pattern, and null means it adds none.
        if (deviceSpecification.getExtraPaginationTerminationRegex() != null) {
            extraTerminationRegex.add(deviceSpecification.getExtraPaginationTerminationRegex());
        }

        //	This section prepares a handler for command-by-command output processing
        PagingHandler ph = null;
        CliOutputGrabber og = null;

        // Exactly one of ph and og is built, matching usesPaging, and CommandPushHandler reads the
        // one its own usesPaging flag selects. Only the non-paging branch replaces expect with one
        // using the max backup timeout, and that one serves both the grabber and the echo
        // matching, while the paging path keeps the earlier timeout.
        if (usesPaging) {
            ph = PagingHandler.builder()
                    .expect(expect)
                    .promptRegex(prompt)
                    .paginationRegex(deviceSpecification.getPaginationRegex())
                    .extraTerminationRegex(extraTerminationRegex)
                    .nextPageCommand(deviceSpecification.getNextPageCommand())
                    .pagingLimit(deviceSpecification.getPagingLimit())
                    .build();
        } else {
            //use the max backup timeout when waiting for command output
            expect = expect.withTimeout(coreProperties.getMaxBackupTimeout(), TimeUnit.MILLISECONDS);
            og = CliOutputGrabber.builder()
                    .expect(expect)
                    .promptRegex(prompt)
                    .extraTerminationRegex(extraTerminationRegex)
                    .build();
        }

        // Line endings are normalised here because CommandPushHandler splits the command text on
        // \n only.
        commands = CliOutputFormatter.normalizeLineEndings(commands);

        CommandPushHandler cph = CommandPushHandler.builder()
                .terminalWidth(coreProperties.getCliTerminalWidth())
                .promptRegex(prompt)
                .deviceSpecification(deviceSpecification)
                .ph(ph)
                .og(og)
                .build();

        // IOExceptions from the push come back in the result's exception field rather than being
        // thrown, alongside the transcript gathered up to that point.
        CommandPushResult pushResult = cph.pushCommands(expect, commands, usesPaging);

        //disconnect from the device
        cliConnector.disconnect(cliConnection);

        // A null exception means every command was answered, and the transcript shows the prompt
        // placeholder wherever the device prompt appeared.
        if (pushResult.getException() == null) {
            return InteractionResult.builder()
                    .output(pushResult.getOutput())
                    .build();
        } else {
            log.warn("Config push to '{}' failed - '{}'!", device.getAddress(), pushResult.getException().getMessage());
            // Permission and unsupported-command failures keep the partial transcript so the
            // caller sees which command was refused, while any other failure returns only the
            // error.
            if (pushResult.getException() instanceof PermissionDeniedException) {
                return InteractionResult.builder()
                        .error(InteractionError.COMMAND_PERMISSION_DENIED)
                        .output(pushResult.getOutput())
                        .build();
            } else if (pushResult.getException() instanceof UnsupportedCommandException) {
                return InteractionResult.builder()
                        .error(InteractionError.COMMAND_NOT_SUPPORTED)
                        .output(pushResult.getOutput())
                        .build();
            } else {
                return InteractionResult.builder()
                        .error(InteractionError.INTERACTION_ERROR)
                        .build();
            }
        }
    }

    /**
     * Both dependencies are set once here and have no setters, so they stay fixed for the
     * service's lifetime.
     */
    public CliInteractionService(DravevanCoreProperties coreProperties, CliConnectorFactory connectorFactory) {
        this.coreProperties = coreProperties;
        this.connectorFactory = connectorFactory;
    }
}
