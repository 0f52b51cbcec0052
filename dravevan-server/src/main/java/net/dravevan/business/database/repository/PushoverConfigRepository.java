/*
 * Spring Data repository for PushoverConfig entities, using only what BaseGroupRepository
 * provides.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.PushoverConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PushoverConfigRepository extends BaseGroupRepository<PushoverConfig> {
}
