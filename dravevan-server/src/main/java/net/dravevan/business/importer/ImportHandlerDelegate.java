/*
 * Wraps another import handler so that device imports run while holding a per-license lock, while
 * metrics writes skip the lock.
 */
package net.dravevan.business.importer;

import java.util.Map;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs each import between the license lock's before and after calls, both made for the group's
 * license key.
 */
public class ImportHandlerDelegate implements ImportHandler {

    private static final Logger log = LoggerFactory.getLogger(ImportHandlerDelegate.class);

    private final LicenseOperationLock lock;
    private final ImportHandler delegate;

    @Override
    public ImportResult importDevices(Importer importer, Group group, SystemAccount owner) {
        log.debug("Locking license op. before import");
        // This call is outside the try, so if it throws, the import is not run and afterOperation
        // is not called.
        lock.beforeOperation(group.getLicenseKey());
        try {
            return delegate.importDevices(importer, group, owner);
        } finally {
            log.debug("Un-locking license op. after import");
            // Runs even when the delegate throws. The key is read from the group again, so a key
            // changed during the import is released under its new value.
            lock.afterOperation(group.getLicenseKey());
        }
    }

    @Override
    public void write(Map<MetricsType, Object> metrics) {
        // Metrics pass straight through to the wrapped handler.
        delegate.write(metrics);
    }

    /**
     * Neither argument is checked for null, so a null only fails on the first call.
     */
    public ImportHandlerDelegate(LicenseOperationLock lock, ImportHandler delegate) {
        this.lock = lock;
        this.delegate = delegate;
    }
}
