package net.dravevan.core.cli.mode;

import java.io.IOException;

import lombok.NonNull;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.util.TailingRegexp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches a CLI session between base, enable and configure modes. Subclasses set the prompts and
 * commands, then send the commands in switchMode.
 */
public abstract class CliModeChangeHandler {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangeHandler.class);

    /**
     * Package-private, so subclasses in this package read these fields directly.
     */
    final Expect expect;

    String enableCommand;
    String configureCommand;

    /**
     * The base and enabled regexes are always used when validating a switch. Only the configure
     * regex may stay null, which leaves it out of the match.
     */
    String basePromptRegex;
    String enabledPromptRegex;
    String configurePromptRegex;

    /**
     * Does nothing if the device is already in enable mode. Throws ModeSwitchFailedException if
     * the configure prompt is seen.
     */
    public final void switchToEnableMode(final String cacheId) throws IOException {
        final ModeSwitchType switchType = ModeSwitchType.ENABLE;

        if (this.validateModeSwitch(this.expect, switchType)) {
            this.switchMode(switchType, cacheId);
        }
    }

    /**
     * Does nothing if the device is already in configure mode. Throws ModeSwitchFailedException if
     * the base prompt is seen.
     */
    public final void switchToConfigureMode(final String cacheId) throws IOException {
        final ModeSwitchType switchType = ModeSwitchType.CONFIGURE;

        if (this.validateModeSwitch(this.expect, switchType)) {
            this.switchMode(switchType, cacheId);
        }
    }

    /**
     * Sends an empty line so the device prints its prompt again, then waits for a known prompt.
     * Returns true only when a switch is still needed.
     */
    private boolean validateModeSwitch(final Expect expect, final ModeSwitchType modeSwitchType) throws IOException {
        expect.sendLine();

        final MultiResult r;

        // anyOf results follow the order of the matchers: 0 is base, 1 is enabled, 2 is configure.
        // Without a configure regex there are only two results.
        if (this.configurePromptRegex == null) {
            // there is no defined configure prompt, skip it
            r = expect.expect(Matchers.anyOf(new TailingRegexp(this.basePromptRegex), new TailingRegexp(this.enabledPromptRegex)));
        } else {
            // configure prompt is defined, look for it
            r = expect.expect(Matchers.anyOf(new TailingRegexp(this.basePromptRegex), new TailingRegexp(this.enabledPromptRegex), new TailingRegexp(this.configurePromptRegex)));
        }

        // CHECKSTYLE:OFF FallThrough
        switch (modeSwitchType) {
            case ENABLE:
                // to obtain exact match we need to check every index in order
                if (r.getResults().get(1).isSuccessful()) {
                    // we are already in ENABLE mode, return false so
                    // the switch later does not happen
                    return false;
                }

                if (this.configurePromptRegex != null) {
                    // configure prompt is available, check for it
                    if (r.getResults().get(2).isSuccessful()) {
                        // this means, that we're in the configure mode
                        // we can't actually switch to other enable mode
                        throw new ModeSwitchFailedException(modeSwitchType, "Device in CONFIGURE mode, can't switch back to ENABLE mode");
                    } else {
                        // we didn't find configure prompt, everything is ok
                        return true;
                    }
                } else {
                    // configure prompt is unknown, try to switch back to ENABLE
                    return true;
                }

            case CONFIGURE:
                if (this.configurePromptRegex == null) {
                    // configure prompt is unknown, the switch could not be verified
                    throw new ModeSwitchFailedException(modeSwitchType, "Configure prompt is unknown, can't switch to CONFIGURE mode");
                }

                // to obtain exact match we need to check every index in order
                if (r.getResults().get(2).isSuccessful()) {
                    // we are already in CONFIGURE mode, return false so
                    // the switch later does not happen
                    return false;
                }

                if (r.getResults().get(0).isSuccessful()) {
                    // we are in base mode, we can't directly switch into configure mode
                    throw new ModeSwitchFailedException(modeSwitchType, "Device in BASE mode, can't switch directly to CONFIGURE mode");
                } else {
                    // we didn't find base prompt, everything is ok
                    return true;
                }

            // Any ModeSwitchType other than ENABLE or CONFIGURE is rejected here.
            default:
                throw new IllegalStateException("Unsupported ModeSwitchType");
        }
        // CHECKSTYLE:ON FallThrough
    }

    /*
    SECTION OF METHODS USED BY SUBCLASSES
     */

    /**
     * Perform the actual mode switch. Method is actually responsible for sending
     * the correct commands to the CLI endpoint and verifying if the mode switch
     * was successful.
     * <p>
     * If the mode switch fails, throw Exception
     *
     * @param modeSwitchType Type of prompt, to which we need to switch
     * @throws IOException if something with IO happened
     */
    abstract void switchMode(@NonNull final ModeSwitchType modeSwitchType, final String cacheId) throws IOException;

    /**
     * Method used by this implementation to configure prompt regex patterns.
     * Either use the setters defined in {@link CliModeChangeHandler} or implement
     * custom behaviour tailored specifically to your {@link CliModeChangeHandler}
     * implementation.
     * <p>
     * If prompts are not well defined, different device prompts may not be
     * properly distinguished.
     *
     * @param devicePromptRegexBuilder {@link DevicePromptRegexBuilder} instance used
     *                                 for building and caching complex regex strings
     */
    public abstract void configurePrompts(final DevicePromptRegexBuilder devicePromptRegexBuilder);

    /**
     * Commands and prompt regexes start out null and must be set later, either through the setters
     * or through configurePrompts.
     */
    public CliModeChangeHandler(Expect expect) {
        this.expect = expect;
    }

    public void setEnableCommand(String enableCommand) {
        this.enableCommand = enableCommand;
    }

    public void setConfigureCommand(String configureCommand) {
        this.configureCommand = configureCommand;
    }

    public void setBasePromptRegex(String basePromptRegex) {
        this.basePromptRegex = basePromptRegex;
    }

    public void setEnabledPromptRegex(String enabledPromptRegex) {
        this.enabledPromptRegex = enabledPromptRegex;
    }

    public void setConfigurePromptRegex(String configurePromptRegex) {
        this.configurePromptRegex = configurePromptRegex;
    }
}
