package net.dravevan.business.database.retention;

import net.dravevan.schema.Retention;

/**
 * Main interface for database data clean-up implementations
 *
 */
public interface DataCleaner<T extends Retention> {

    /**
     * Use an implementations specific logic and request database to clean-up the data
     *
     * @param retention policy
     * @return number of entities removed
     */
    Integer cleanUpData(T retention);
}
