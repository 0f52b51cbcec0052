/*
 * Spring Data repository for PRTGConfig entities that adds an oldest-config lookup, a bulk move to
 * the group's default schedule and a scheduled-config check.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PRTGConfigRepository extends BaseGroupRepository<PRTGConfig> {

    /**
     * Derived query that sorts by createTime ascending and returns the first row, which is the
     * earliest-created config.
     */
    PRTGConfig findFirstByOrderByCreateTimeAsc();

    /**
     * Bulk update that moves the group's configs off the given schedule onto the group's isDefault
     * schedule and sets trackDefaultSchedule; returns the rows changed.
     */
    @Modifying
    @Query(value = "UPDATE PRTGConfig p SET p.trackDefaultSchedule = TRUE, p.schedule = " +
            "(SELECT s FROM Schedule s WHERE s.isDefault = TRUE AND s.group = ?2) WHERE p.schedule = ?1 " +
            "AND p.group = ?2")
    int updateScheduleToDefault(Schedule schedule, Group group);

    @Query("SELECT CASE WHEN (COUNT(p) > 0) THEN TRUE ELSE FALSE END FROM PRTGConfig p WHERE p.group = ?1 AND p.schedule <> NULL")
    boolean isScheduled(Group group);
}
