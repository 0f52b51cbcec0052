/*
 * Runs operations on the same license key one at a time, using one single-permit Semaphore per
 * key. Each semaphore is created lazily in a concurrent map and kept there for reuse, so different
 * keys never block each other. Callers bracket each operation with beforeOperation and
 * afterOperation for the same key. isOperationRunning reports whether that key's permit is taken.
 */
package net.dravevan.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locking license operations to be executed sequentially on a single license (same key)
 *
 */
public class LicenseOperationLock {

    private static final Logger log = LoggerFactory.getLogger(LicenseOperationLock.class);

    private final Map<String, Semaphore> locks = new ConcurrentHashMap<>();

    public void beforeOperation(String licenseKey){
        // Clears the calling thread's interrupt flag first, so an earlier interrupt doesn't make
        // acquire() throw at once.
        Thread.interrupted();
        log.debug("Obtaining licensing lock for license key '{}'", licenseKey);
        Semaphore semaphore;
        if(!locks.containsKey(licenseKey)){
            log.debug("Creating new licensing semaphore for license key '{}'", licenseKey);
            Semaphore newSemaphore = new Semaphore(1);
            // If another thread inserted a semaphore after containsKey, putIfAbsent returns that
            // one and ours is dropped, so all callers for a key share one semaphore.
            semaphore = locks.putIfAbsent(licenseKey, newSemaphore);
            if(semaphore == null){
                semaphore = newSemaphore;
            }
        } else {
            semaphore = locks.get(licenseKey);
        }

        try {
            semaphore.acquire();
            log.debug("Licensing lock for license key '{}' acquired", licenseKey);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("Thread has been interrupted while waiting for permit.");
        }
    }

    public void afterOperation(String licenseKey){
        log.debug("Releasing licensing lock for license key '{}'", licenseKey);
        Semaphore semaphore = locks.get(licenseKey);
        // Zero available permits means the key is held. A release without a matching acquire is
        // refused with the exception instead.
        if(semaphore != null && semaphore.availablePermits() == 0) {
            semaphore.release();
        } else {
            throw new IllegalStateException("Call beforeOperation(String) method before this one.");
        }
    }

    public boolean isOperationRunning(@NonNull String licenseKey){
        Semaphore semaphore = locks.get(licenseKey);
        if(semaphore != null && semaphore.availablePermits() == 0){
            return true;
        } else {
            return false;
        }
    }
}
