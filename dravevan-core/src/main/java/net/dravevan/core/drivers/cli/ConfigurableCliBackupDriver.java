package net.dravevan.core.drivers.cli;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectIOException;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliOutputGrabber;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.mode.ModeChangeHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * A common, configurable class for predef Drivers, extending Backup-only functionality.
 */
public abstract class ConfigurableCliBackupDriver implements CliBackupDriver {

    /**
     * Logger supplied by {@link #logger()}.
     */
    private final Logger log = logger();

    /**
     * Configuration object with the necessary specifications that are often used in {@link CliDiscoveryDriver}s and {@link CliBackupDriver}s.
     */
    private final DeviceFamilySpecification deviceSpecification = deviceSpecification();

    private BackupConfiguration backupConfiguration = backupConfiguration();

    private FormattingConfiguration formattingConfiguration = formattingConfiguration();

    /**
     * Creates a new configurable CLI backup driver instance.
     */
    protected ConfigurableCliBackupDriver() {
    }

    //CONFIGURATION PARAMETERS BEGIN
    /**
     * Supplies the logger for the implementation to use.
     * <p>
     * {@link #log} is instantiated with the return result of this method.
     * </p>
     * @return Logger to be used during the backup task
     */
    protected abstract Logger logger();

    /**
     * The main specification of the device type.
     * The specification contains all the necessary details to interact with the device
     *
     * @return DeviceFamilySpecification containing device specification
     */
    protected abstract DeviceFamilySpecification deviceSpecification();

    /**
     * Returns the backup configuration to be used by the task.
     *
     * @return configuration for backup
     */
    protected abstract BackupConfiguration backupConfiguration();

    /**
     * Returns formatting configuration to be used by the backup formatter.
     *
     * @return configuration for formatting
     */
    protected abstract FormattingConfiguration formattingConfiguration();
    //CONFIGURATION PARAMETERS END

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return deviceSpecification.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        DevicePromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                .basePrompt(this.deviceSpecification.getBasePrompt())
                .enabledPrompt(this.deviceSpecification.getEnabledPrompt())
                .modePrompt(this.deviceSpecification.getModePrompt())
                .configurePrompt(this.deviceSpecification.getConfigurePrompt())
                .expect(expect)
                .build();

        try {
            //POST LOGIN HOOK
            postLoginHook(expect, device, initialData);

            //RESOLVE ANY LOGIN MENUS (OPTIONAL - LEARNED FROM SPECIFICATION)
            this.deviceSpecification.resolveLoginMenu(expect, initialData);

            //ENSURE ENTER AT PROMPT
            expect.sendLine();

            //LEARN THE DEVICE'S PROMPT
            String prompt = prb.learnAndGetFullPromptRegex();
            this.log.debug("Got device prompt on '{}'", device.getAddress());

            //POST PROMPT HOOK (OPTIONAL)
            this.postPromptHook(expect, prompt, device);

            //PAGING SETTINGS
            CliPagingUsed pagingSpecification;
            boolean backupPaged;

            //DOES THE DEVICE SUPPORT PAGING?
            pagingSpecification = this.deviceSpecification.getUsesPagination();

            if (pagingSpecification == CliPagingUsed.YES) {
                //CERTAIN TO BE PAGING
                backupPaged = true;
            } else if (pagingSpecification == CliPagingUsed.MUST_BE_DISCOVERED) {
                //NOT CERTAIN - AUTO DISCOVERY
                backupPaged = this.deviceSpecification.pagingDetectionHook(expect, prompt, device);
            } else {
                //CERTAIN TO NOT BE PAGING
                backupPaged = false;
            }

            //DOES THIS DRIVER SUPPORT/REQUIRE ENABLE OR CONFIGURE MODES?
            if (this.backupConfiguration.isRequiresEnable() || this.backupConfiguration.isRequiresConfigure()) {
                //NEED TO SWITCH TO ANYTHING

                //BUILD THE CHANGE HANDLER USING UTIL CLASS
                CliModeChangeHandler eh = new ModeChangeHandler(expect, device);

                eh.setEnableCommand(this.deviceSpecification.getEnableCommand().toString());

                eh.configurePrompts(prb);

                //HOOK BEFORE ENABLE SWITCH
                this.deviceSpecification.preEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                //ENABLE SWITCHING LOGIC
                eh.switchToEnableMode(device.getRequestId());

                //POST ENABLE SWITCH HOOK
                this.deviceSpecification.postEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                if (this.backupConfiguration.isRequiresConfigure()) {
                    //SWITCHED TO ENABLE, NEED TO SWITCH TO CONFIGURE
                    eh.setConfigureCommand(this.deviceSpecification.getConfigureCommand().toString());

                    //HOOK FOR CONFIGURE MODE SWITCH
                    this.deviceSpecification.preConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                    //CONFIGURE SWITCHING LOGIC
                    eh.switchToConfigureMode(device.getRequestId());

                    //POST CONFIGURE SWITCH HOOK
                    this.deviceSpecification.postConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                }
            }

            //INITIALIZE THE NECESSARY HANDLERS BASED ON PAGING
            PagingHandler ph = null;
            CliOutputGrabber og = null;

            if (backupPaged) {
                //BACKUP IS USING PAGINATION
                if (this.backupConfiguration.getBackupRetrievalTimeout() > 0) {
                    //SET RETRIEVAL TIMEOUT INSTEAD OF MAX TIMEOUT
                    expect = expect.withTimeout(this.backupConfiguration.getBackupRetrievalTimeout(), TimeUnit.MILLISECONDS);
                }

                //PAGINATION HANDLER
                Set<Pattern> extraPaginationTerminators = new LinkedHashSet<>();

                //TERMINATION REGEX USED
                if (this.deviceSpecification.getExtraPaginationTerminationRegex() != null) {
                    extraPaginationTerminators.add(this.deviceSpecification.getExtraPaginationTerminationRegex());
                }

                ph = PagingHandler.builder()
                        .expect(expect).promptRegex(prompt)
                        .paginationRegex(this.deviceSpecification.getPaginationRegex())
                        .extraTerminationRegex(extraPaginationTerminators)
                        .nextPageCommand(this.deviceSpecification.getNextPageCommand())
                        .pagingLimit(this.deviceSpecification.getPagingLimit())
                        .build();
            } else {
                //BACKUP IS NOT USING PAGINATION, NEED TO USE OUTPUT GRABBER
                if (this.backupConfiguration.getBackupRetrievalTimeout() > 0) {
                    //SET RETRIEVAL TIMEOUT INSTEAD OF MAX TIMEOUT
                    expect = expect.withTimeout(this.backupConfiguration.getBackupRetrievalTimeout(), TimeUnit.MILLISECONDS);
                } else {
                    //ADJUST TIMEOUT
                    expect = expect.withTimeout(maxBackupTimeout, TimeUnit.MILLISECONDS);
                }

                og = CliOutputGrabber.builder().expect(expect)
                        .promptRegex(prompt)
                        .build();
            }

            //BACKUP COMMANDS FROM CONFIGURABILITY
            StringBuilder sb = new StringBuilder();

            //GET BACKUP COMMANDS FROM BACKUP CONFIGURATION
            List<String> commands = this.backupConfiguration.getCommands();

            for (String command : commands) {
                //APPEND ANY STRING THAT NEEDS APPENDING TO COMMAND
                if (this.deviceSpecification.getOutputPagingSuffix() != null) {
                    command += this.deviceSpecification.getOutputPagingSuffix();
                }

                //SEND COMMAND
                expect.sendLine(command);

                if (backupPaged) {
                    //USE PAGING HANDLER
                    sb.append(ph.getOutput().getData());
                } else {
                    //USE OUTPUT GRABBER
                    sb.append(og.getOutput().getData());
                }
            }

            //POST BACKUP RETRIEVAL HOOK
            sb.append(this.backupRetrievalHook(expect, prb, ph, maxBackupTimeout, device));

            //INSPECT THE BACKUP CONTENT HOOK - MAY THROW FOR PROBLEMATIC BACKUPS
            this.backupInspectHook(sb.toString());

            //DONE
            return TextBackupResult.builder()
                    .backup(sb.toString()).build();

        } catch (ModeSwitchFailedException e) {
            this.log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.ENABLE_OR_CONFIGURE_MODE_SWITCH_FAILED)
                    .build();
        } catch (PermissionDeniedException e) {
            this.log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.PERMISSION_DENIED_TO_REQUIRED_COMMAND)
                    .build();
        } catch (UnsupportedCommandException e) {
            this.log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder()
                    .unexpectedError(ErrorLog.REQUIRED_COMMAND_UNSUPPORTED_BY_DEVICE)
                    .build();
        } catch (IOException e) {
            if (e instanceof ExpectIOException) {
                // Expect timeout is unrecoverable, but still unexpected, so we log it as a warning without a stack-trace
                this.log.warn("Output recognition timeout reached while trying to talk to {}!", device.getAddress());
                // also, just in case, catch this level of log, so when we check on anything going wrong, we have data
                if (this.log.isDebugEnabled()) {
                    ExpectIOException ex = (ExpectIOException) e;
                    String expectBuffer = ex.getInputBuffer();
                    this.log.debug("Length of data in device connection buffer - {}", expectBuffer.length());
                    // log the last n characters, so we are not flooding the logs, but do get a glimpse
                    int bufferOutputLimit = 50;
                    if (expectBuffer.length() > bufferOutputLimit) {
                        this.log.trace("Device connection buffer contents (last {} characters) - '{}'", bufferOutputLimit, expectBuffer.substring(expectBuffer.length() - bufferOutputLimit));
                    } else {
                        this.log.trace("Device connection buffer contents - '{}'", expectBuffer);
                    }
                }
            }

            this.log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
        }

        return TextBackupResult.builder()
                .unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR)
                .build();
    }


    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        String backup = rawBackup;

        this.log.debug("Formatting backup");

        //DRIVER'S CUSTOM CODE HOOK
        backup = this.preFormatHook(backup);

        if (this.formattingConfiguration.isStripFirstLine()) {
            this.log.trace("Stripping first line of backup");
            backup = CliOutputFormatter.trimFirstLine(backup);
        }

        if (this.formattingConfiguration.getStripUpTo() != null) {
            this.log.trace("Stripping backup up to '{}'", this.formattingConfiguration.getStripUpTo());
            Matcher matcher = this.formattingConfiguration.getStripUpTo().matcher(backup);
            if (matcher.find()) {
                backup = backup.substring(matcher.start());
            }
        }

        for (int i = 0; i < this.formattingConfiguration.getFindRegex().size(); i++) {
            Pattern regex = this.formattingConfiguration.getFindRegex().get(i);
            String replace = this.formattingConfiguration.getReplaceWith().get(i);

            this.log.trace("Replacing '{}' in backup for '{}'", regex, replace);
            backup = regex.matcher(backup).replaceAll(replace);
        }

        backup = this.postFormatHook(backup, device);

        return backup;
    }

    /**
     * Hook to execute right after login, before any login menu is resolved and before the device prompt is learned.
     *
     * @param expect expect object bound to device terminal
     * @param device device information for this backup
     * @param initialData initial data dump from expect buffer that preceded login - not guaranteed to resolve
     * @throws IOException may be thrown by child implementing it, is dealt with on top level
     */
    protected void postLoginHook(Expect expect, DiscoveredDeviceInfo device, String initialData) throws IOException {
        //no code here
    }

    /**
     * Hook to execute right after backup prompt of the device has been learned. This hook is applied to the backup driver
     * and it will contain necessary moves to communicate with the device.
     *
     * @param expect expect object bound to device terminal
     * @param promptRegex learned regex that is used for Expect's terminator simulation
     * @param device discovered device this task executor is processing backup for
     * @throws IOException may be thrown by child implementing it, is dealt with on top level
     */
    protected void postPromptHook(Expect expect, String promptRegex, DiscoveredDeviceInfo device) throws IOException {
        //no code here
    }

    /**
     * Hook application point to allow specific drivers to download other data from the device other than the backup.
     *
     * @param expect Expect object bound to device terminal
     * @param prb DevicePromptRegexBuilder used to apply device-specific prompts during the Task
     * @param ph Optional - if a PagingHandler was used, this is the object used for it
     * @param maxBackupTimeout Timeout value in msecs. Timeout may be set to expect by this value if OutputGrabber is used
     * @param device Information about the device specific to upstream Dravevan
     * @return The result of this hook will be appended to the backup data. Should return a new-line terminated String
     */
    protected String backupRetrievalHook(Expect expect, DevicePromptRegexBuilder prb, PagingHandler ph, int maxBackupTimeout, DiscoveredDeviceInfo device) throws IOException {
        return "";
    }

    /**
     * Hook to apply any checks on the contents of backup successfully downloaded from the device.
     * <p>
     * The objective expected is just checking the contents of the backup, the proposed way to indicate an issue is to throw
     * the corresponding backup exception. If no error was found with the backup reception process, simply exit.
     *
     * @param backup Raw backup text downloaded from device
     * @throws IOException Exception to be thrown should any unspecified issue occur
     */
    protected void backupInspectHook(String backup) throws IOException {
        //no code here
    }

    /**
     * Hook that is executed before any formatting is applied. This is useful to apply any custom formatting logic
     * before any generalized formatting is used. Example would be if there are duplicate instances of something
     * in output that themselves are not distinct, just by the looks of things.
     * <p>
     * This hook will modify the raw backup text and the returned value will be used in generalized formatting.
     *
     * @param backup raw backup
     * @return custom formatted backup for generalized formatting
     */
    protected String preFormatHook(String backup) {
        return backup;
    }

    /**
     * Hook that is executed after all other formatting. The data should already be sanitized and finished, this hook
     * is for final adjustments or possibly adding an informative comment at the beginning of the backup.
     *
     * @param backup formatted backup
     * @param device device discovered earlier + info about the current backup request
     * @return final modified value
     */
    protected String postFormatHook(String backup, DiscoveredDeviceInfo device) {
        return backup;
    }
}
