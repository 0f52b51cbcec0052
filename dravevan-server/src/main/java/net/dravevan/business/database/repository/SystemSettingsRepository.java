/*
 * Spring Data repository of system settings. The class-level transaction covers the derived query,
 * which orders rows by creation time, oldest first.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SystemSettings;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SystemSettingsRepository extends BaseGroupRepository<SystemSettings> {

    /**
     * The oldest settings; null when there are none.
     */
    SystemSettings findFirstByOrderByCreateTimeAsc();
}
