package net.dravevan.core.cli.exceptions;

import java.io.IOException;

import net.dravevan.core.cli.mode.ModeSwitchType;

/**
 * A generic CLI communication exception indicating that user was not able to enter requested mode on the device.
 * Intended to catch any error while CLI mode switching, can point both to failed mode switch or invalid flow.
 * <br><br>
 * Thrown when:<br><br>
 * - invalid enable password was entered<br>
 * - invalid config command was used<br>
 * - invalid flow was defined for the device<br>
 */
public class ModeSwitchFailedException extends IOException {

    /**
     * Not null-checked, so callers may get null from getRequestedMode().
     */
    private final ModeSwitchType requestedMode;

    /**
     * Constructor for ModeSwitchFailedException class
     *
     * @param requestedMode {@link ModeSwitchType} that failed
     * @param message       exception reason message
     */
    public ModeSwitchFailedException(ModeSwitchType requestedMode, String message) {
        // This is a checked IOException, so any catch (IOException) around CLI I/O also catches
        // failed mode switches.
        super(message);
        this.requestedMode = requestedMode;
    }

    public ModeSwitchType getRequestedMode() {
        return requestedMode;
    }
}
