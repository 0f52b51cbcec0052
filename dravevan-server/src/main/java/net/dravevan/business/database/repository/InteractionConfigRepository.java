/*
 * Loads interaction configs by id, by group for those that follow the default schedule, and by
 * schedule. The two @EntityGraph methods fetch devices or schedule in the same query, so callers
 * can walk those associations without a further query.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.Set;

import net.dravevan.schema.Group;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;

public interface InteractionConfigRepository extends BaseGroupRepository<InteractionConfig> {

    /**
     * getById fetches the devices together with the config, whereas findOne returns the config
     * without that fetch plan.
     */
    @EntityGraph(attributePaths = "devices")
    InteractionConfig getById(Long id);

    InteractionConfig findOne(Long id);

    void delete(InteractionConfig config);

    @Query("SELECT " +
            "n " +
            "FROM " +
            "InteractionConfig n " +
            "WHERE " +
            "n.group = ?1 " +
            "AND " +
            "n.trackDefaultSchedule = TRUE")
    Set<InteractionConfig> findDefaultScheduleTrackingConfigs(Group group);

    @EntityGraph(attributePaths = "schedule")
    Collection<InteractionConfig> findAllByScheduleIsNotNull();

    Set<InteractionConfig> findBySchedule(Schedule schedule);

    int countAllBySchedule(Schedule schedule);
}
