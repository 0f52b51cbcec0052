/*
 * Spring Data repository for PatchesApplied entities, looked up by the group they belong to.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.PatchesApplied;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface PatchesUsageRepository extends BaseRepository<PatchesApplied> {

    PatchesApplied findByGroup(Group group);

}
