package net.dravevan.core.cli.interaction;

import java.io.IOException;

/**
 * An interface providing a single simple way to extract as much output as possible from the device without requiring
 * the user to know about paging etc.
 */
public interface CliGrabber {

    /**
     * Get device output without pagination prompt
     *
     * @return Expect result of the matched command
     * @throws IOException if anything goes wrong during I/O communication with device
     */
    CliGrabResult getOutput() throws IOException;
}
