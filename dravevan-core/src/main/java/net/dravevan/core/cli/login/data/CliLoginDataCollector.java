package net.dravevan.core.cli.login.data;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectIOException;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;

/**
 * The encapsulated state of a single CLI session received data collector, which is used during the login process.
 * <p>
 * This class is used to collect data from the Expect buffer and keep track of the data collection buffer so that only
 * data received after the last successful call to {@link #collectData()} is collected.
 * <p>
 * To force collection of data from devices that are sending data very often, a 1 second minimum interval is set
 * between data collections. See {@link #collectData()} for more information.
 */
public final class CliLoginDataCollector {

    /**
     * Minimum gap between collections, so a device that sends constantly is read in batches of at
     * least 1 second instead of tiny pieces.
     */
    private static final int DATA_COLLECTION_INTERVAL_MS = 1000;

    private static final int COLLECTION_SLEEP_INTERVAL_MS = 100;

    private StringBuilder dataBuffer = new StringBuilder();

    private final Expect expect;

    /**
     * Starts at construction time, so even the first collectData() call waits until 1 second after
     * construction.
     */
    private long lastDataCollection = System.currentTimeMillis();

    /**
     * Collect data from currently received Expect API buffer.
     * <p>
     * If this method has already been called within {@code DATA_COLLECTION_INTERVAL_MS}, the caller will be forced
     * to wait until the interval has passed. The length of the wait period is based on the current system
     * clock, therefore if the clock is changed, the wait may take longer/shorter than expected.
     */
    String collectData() throws IOException {
        // Interruption is ignored and the wait resumes, so this always runs until the interval has
        // passed.
        while (System.currentTimeMillis() < lastDataCollection + DATA_COLLECTION_INTERVAL_MS) {
            try {
                Thread.sleep(COLLECTION_SLEEP_INTERVAL_MS);
            } catch (InterruptedException ignored) {
            }
        }

        consumeExpectBuffer();
        lastDataCollection = System.currentTimeMillis();

        String data = dataBuffer.toString();
        // Replacing the builder hands each piece of data to the caller exactly once.
        dataBuffer = new StringBuilder();

        return data;
    }

    void addDataToBuffer(String data) {
        dataBuffer.append(data);
    }

    private void consumeExpectBuffer() throws IOException {
        while (true) {
            try {
                // Each expect with a 1 ms timeout takes whatever is currently available; an
                // ExpectIOException is treated as the input being drained and ends the loop.
                Result r = expect.withTimeout(1, TimeUnit.MILLISECONDS).expect(Matchers.anyString());

                dataBuffer.append(r.group());
            } catch (ExpectIOException ignored) {
                break;
            }
        }
    }

    public CliLoginDataCollector(Expect expect) {
        this.expect = expect;
    }
}
