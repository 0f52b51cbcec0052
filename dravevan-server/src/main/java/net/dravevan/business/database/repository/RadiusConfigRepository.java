/*
 * Spring Data repository for RadiusConfig entities, adding removal of a group's configs.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface RadiusConfigRepository extends BaseGroupRepository<RadiusConfig> {

    /**
     * Derived delete of every config in the group; returns how many were removed.
     */
    int deleteByGroup(Group group);
}
