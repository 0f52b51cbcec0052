package net.dravevan.business.importer;

import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.HasConfig;

import org.springframework.context.ApplicationContext;

/**
 * Auto importer service abstraction.
 *
 * @param <T> type of the importer config
 */
public abstract class AbstractImportService<T extends AbstractScheduledNmsImporterConfig> extends AbstractGroupService implements HasConfig<T> {

    /**
     * Creates the service
     *
     * @param appContext The application context
     */
    AbstractImportService(ApplicationContext appContext) {
        // Package-private, so only classes in this package can subclass it.
        super(appContext);
    }
}
