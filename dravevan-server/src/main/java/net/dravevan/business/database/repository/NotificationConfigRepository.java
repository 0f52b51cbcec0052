/*
 * Spring Data repository for NotificationConfig entities, using only what BaseGroupRepository
 * provides.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.NotificationConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface NotificationConfigRepository extends BaseGroupRepository<NotificationConfig> {
}
