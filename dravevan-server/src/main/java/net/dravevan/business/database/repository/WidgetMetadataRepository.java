/*
 * Finds the widget metadata stored for one account, by widget class name and widget name.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.WidgetMetadata;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface WidgetMetadataRepository extends BaseRepository<WidgetMetadata> {

    /**
     * Returns null when nothing matches; the arguments bind by position, so their order must
     * follow ?1 to ?3.
     */
    @Transactional(readOnly = true)
    @Query(value = "SELECT w FROM WidgetMetadata w WHERE w.widgetClassName = ?1 AND w.widgetName = ?2 AND w.account = ?3")
    WidgetMetadata get(String widgetClassName, String name, SystemAccount account);
}
