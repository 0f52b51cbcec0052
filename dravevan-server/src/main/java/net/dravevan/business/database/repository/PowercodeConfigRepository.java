/*
 * Spring Data repository for PowercodeConfig entities that adds an oldest-config lookup, a bulk
 * move to the group's default schedule and a scheduled-config check.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PowercodeConfigRepository extends BaseGroupRepository<PowercodeConfig> {

    /**
     * Sorts by createTime ascending and returns the first match, which is the earliest-created
     * config.
     */
    PowercodeConfig findFirstByOrderByCreateTimeAsc();

    /**
     * JPQL bulk update: configs of the group on the given schedule are switched to the group's
     * isDefault schedule with trackDefaultSchedule set. It returns the affected row count and
     * bypasses loaded entity state.
     */
    @Modifying
    @Query(value = "UPDATE PowercodeConfig p SET p.trackDefaultSchedule = TRUE, p.schedule = " +
            "(SELECT s FROM Schedule s WHERE s.isDefault = TRUE AND s.group = ?2) WHERE p.schedule = ?1 " +
            "AND p.group = ?2")
    int updateScheduleToDefault(Schedule schedule, Group group);

    @Query("SELECT CASE WHEN (COUNT(p) > 0) THEN TRUE ELSE FALSE END FROM PowercodeConfig p WHERE p.group = ?1 AND p.schedule <> NULL")
    boolean isScheduled(Group group);
}
