/*
 * Spring Data repository for NetxmsConfig entities, with a bulk move of configs to their group's
 * default schedule and a check for scheduled configs within a group.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface NetxmsConfigRepository extends BaseGroupRepository<NetxmsConfig> {

    /**
     * JPQL bulk update that repoints every config of the group using the given schedule to that
     * group's isDefault schedule and sets trackDefaultSchedule. It returns the count of rows
     * changed and does not refresh entities already loaded.
     */
    @Modifying
    @Query(value = "UPDATE NetxmsConfig n SET n.trackDefaultSchedule = TRUE, n.schedule = " +
            "(SELECT s FROM Schedule s WHERE s.isDefault = TRUE AND s.group = ?2) WHERE n.schedule = ?1 " +
            "AND n.group = ?2")
    int updateScheduleToDefault(Schedule schedule, Group group);

    @Query("SELECT CASE WHEN (COUNT(n) > 0) THEN TRUE ELSE FALSE END FROM NetxmsConfig n WHERE n.group = ?1 AND n.schedule <> NULL")
    boolean isScheduled(Group group);
}
