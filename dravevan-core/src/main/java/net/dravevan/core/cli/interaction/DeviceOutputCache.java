/*
 * Stores results per cache id, then per command, in a static two-level map reached through one
 * instance. put creates a cache id's inner map the first time that id is used. isCached and get
 * treat a missing id, a missing command and a stored null alike. flush drops everything for an id,
 * while flushErrorOutputs keeps the successful outputs and removes only the entries that carry an
 * exception.
 */
package net.dravevan.core.cli.interaction;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Cache of device command outputs, keyed by cache id and command
 */
@Slf4j
public final class DeviceOutputCache {

	private final static DeviceOutputCache instance = new DeviceOutputCache();

	private static final Map<String, Map<String, ExtendedCliGrabResult>> COMMAND_OUTPUT_CACHES = new HashMap<>();

	public void flush(String cacheId) {

		log.debug("Flushing device output cache of {}", cacheId);
    	COMMAND_OUTPUT_CACHES.remove(cacheId);
	}

	public void flushErrorOutputs(String cacheId) {

		Map<String, ExtendedCliGrabResult> cache = COMMAND_OUTPUT_CACHES.get(cacheId);
		if (cache != null) {
			// Only entries with an exception are removed, so failed commands can be retried while
			// good output stays cached.
			cache.entrySet().removeIf(grabResult -> grabResult.getValue().getException() != null);
		}

		log.debug("Flushing device error output cache of {}", cacheId);
	}

	void put(String cacheId, String command, ExtendedCliGrabResult grabResult) {

		Map<String, ExtendedCliGrabResult> cache = COMMAND_OUTPUT_CACHES.get(cacheId);
    	if (cache == null) {
    		log.trace("Creating device output cache for {}", cacheId);
    		COMMAND_OUTPUT_CACHES.put(cacheId, new HashMap<>());
    		cache = COMMAND_OUTPUT_CACHES.get(cacheId);
		}

		log.debug("Caching output of '{}' from {}", command, cacheId);
    	cache.put(command, grabResult);
	}

	boolean isCached(String cacheId, String command) {

		Map<String, ExtendedCliGrabResult> cache = COMMAND_OUTPUT_CACHES.get(cacheId);

    	// A stored null value counts as not cached.
    	return cache != null && cache.get(command) != null;
	}

	ExtendedCliGrabResult get(String cacheId, String command) {

		Map<String, ExtendedCliGrabResult> cache = COMMAND_OUTPUT_CACHES.get(cacheId);

    	if (cache != null) {
    		log.trace("Returning output of '{}' from {} from cache", command, cacheId);

    		// This may still be null if the id exists but the command does not; only a missing id
    		// is logged.
    		return cache.get(command);
		}

		else {
    		log.warn("Device output cache GET called for '{}' from {}, but the output was not found in cache", command, cacheId);
		}

    	return null;
	}

	public static DeviceOutputCache getInstance() {
		return instance;
	}
}
