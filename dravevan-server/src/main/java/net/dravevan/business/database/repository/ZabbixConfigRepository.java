/*
 * Keeps per-group Zabbix configurations. A bulk update moves every config of a group that uses a
 * given schedule onto that group's default schedule, marks it as tracking the default, and returns
 * the number of rows changed.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.ZabbixConfig;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bulk UPDATE bypasses the persistence context, so configs already loaded keep their old
 * schedule until reloaded; with no default schedule in the group the subquery is empty and the
 * schedule becomes null.
 */
@Repository
@Transactional
public interface ZabbixConfigRepository extends BaseGroupRepository<ZabbixConfig> {

    // @formatter:off
    @Modifying
    @Query(value = "UPDATE ZabbixConfig z "
            + "SET z.trackDefaultSchedule = TRUE, "
            + "z.schedule = "
            + "(SELECT s FROM Schedule s "
            + "WHERE s.isDefault = TRUE AND s.group = ?2) "
            + "WHERE z.schedule = ?1 AND z.group = ?2")
    // @formatter:on
    int updateScheduleToDefault(Schedule schedule, Group group);

    /**
     * The CASE turns the number of the group's configs that pass the schedule test into a boolean.
     */
    @Query(value = "SELECT CASE WHEN (COUNT(z) > 0) THEN TRUE ELSE FALSE END FROM ZabbixConfig z WHERE z.group = ?1 AND z.schedule <> NULL")
    boolean isScheduled(Group group);
}
