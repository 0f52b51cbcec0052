/*
 * Spring Data repository for SlackConfig entities, using only what BaseGroupRepository provides.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SlackConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SlackConfigRepository extends BaseGroupRepository<SlackConfig> {
}
