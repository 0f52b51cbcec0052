/*
 * Keeps a command's paged output, or its failure, in a shared cache keyed by cache id so the same
 * command is not sent to the device twice. Callers must call sendCommandIfUncached first, because
 * it records lastCommand and writes to the device only on a cache miss. getPagedOutput then reads
 * lastCommand and either replays the cached result or runs the superclass paging and stores what
 * came back. All handlers share one DeviceOutputCache, so handlers given the same cacheId see each
 * other's entries.
 */
package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.exceptions.PagingLimitReachedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;

/**
 * Paging handler which caches command output (and command errors) per cache id
 */
@Slf4j
public final class CachedPagingHandler extends PagingHandler {

	/**
	 * One cache shared by every handler, so entries outlive the handler that stored them.
	 */
	private static final DeviceOutputCache DEVICE_OUTPUT_CACHE = DeviceOutputCache.getInstance();

	private final String cacheId;
    private final Expect expect;
    private final boolean waitForCommandEcho;
	/**
	 * Written by sendCommandIfUncached and used as the cache key by getPagedOutput.
	 */
	private String lastCommand;

	@Builder(builderMethodName = "bbuilder")
	private CachedPagingHandler(String cacheId, Expect expect, boolean waitForCommandEcho, String promptRegex, Pattern paginationRegex, Set<Pattern> extraTerminationRegex, String nextPageCommand, Integer pagingLimit) {
		// The superclass gets the same Expect; it is also kept here because sendCommandIfUncached
		// writes to it directly.
		super(expect, promptRegex, paginationRegex, extraTerminationRegex, nextPageCommand, pagingLimit);
		this.cacheId = cacheId;
        this.expect = expect;
        this.waitForCommandEcho = waitForCommandEcho;
    }

	/**
     * Send command to device if its output is not already cached
     *
	 * @param command command that would be sent
	 */
	public void sendCommandIfUncached(String command) throws IOException {
    	lastCommand = command;

    	// On a hit nothing is sent, so getPagedOutput has to answer from the cache and must not
    	// read the device.
    	if (DEVICE_OUTPUT_CACHE.isCached(cacheId, command)) {

    		log.debug("Command '{}' already cached in '{}', not sending", command, cacheId);
		}

		else {
			expect.sendLine(lastCommand);

			if (waitForCommandEcho) {
				// Matching the echo consumes it, so the paged output that is read next starts
				// after the command line.
				expect.expect(Matchers.contains(lastCommand));
			}
		}
	}

	@Override
    CliGrabResult getPagedOutput(boolean includePagination) throws IOException {

    	// start searching in cached output
		if (DEVICE_OUTPUT_CACHE.isCached(cacheId, lastCommand)) {

			log.debug("Returning output of '{}' from cache '{}'", lastCommand, cacheId);

			ExtendedCliGrabResult grabResult = DEVICE_OUTPUT_CACHE.get(cacheId, lastCommand);
			if (grabResult == null) {
				throw new IllegalStateException("Device output not found in cache, even tho cache reported it was there");
			}

			// if exception is found in the cached result, throw it
			else if (grabResult.getException() != null) {
				// A cached failure is thrown again as the same exception object, without touching
				// the device.
				throw grabResult.getException();
			}

			return grabResult;
		}

		// our results
		CliGrabResult grabResult = null;
		IOException e = null;

		// not in cache, go fetch from device
		log.trace("Output of '{}' not cached in '{}', getting from device", lastCommand, cacheId);

		try {
			grabResult = super.getPagedOutput(includePagination);
		}

		catch (UnsupportedCommandException | PermissionDeniedException | PagingLimitReachedException ex) {
			// Only these three failures are captured; any other IOException leaves without being
			// cached.
			e = ex;
		}

		if (e != null) {
			// Permission failures are rethrown but not cached, so the next call with this command
			// goes to the device again.
			if (e instanceof PermissionDeniedException) {
				throw e;
			}

			// An unsupported command or a reached paging limit is stored as an error entry, so
			// repeating the command throws at once.
			DEVICE_OUTPUT_CACHE.put(cacheId, lastCommand, new ExtendedCliGrabResult(e));

			throw e;
		}

		// The cache keeps a copy wrapped in ExtendedCliGrabResult, and the caller gets the
		// original object.
		DEVICE_OUTPUT_CACHE.put(cacheId, lastCommand, new ExtendedCliGrabResult(grabResult));

    	return grabResult;
	}
}
