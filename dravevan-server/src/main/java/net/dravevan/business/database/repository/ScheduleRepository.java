/*
 * Read-only Spring Data repository for Schedule entities scoped by group. Its lookups include the
 * group's default schedule and an id lookup that loads the group eagerly. Each paged search query
 * has a matching count query. Methods that write must override the class-level readOnly
 * transaction.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ScheduleRepository extends BaseGroupRepository<Schedule> {

    /**
     * Derived query for the group's schedule flagged isDefault.
     */
    Schedule findByGroupAndIsDefaultIsTrue(Group group);

    @Override
    boolean exists(Long id);

    /**
     * The LOAD entity graph fetches group together with the schedule, so group is already
     * populated when the schedule is returned.
     */
    @EntityGraph(attributePaths = "group", type = EntityGraph.EntityGraphType.LOAD)
    @Query("select s from Schedule s where s.id = ?1")
    Schedule findAndLoadGroup(Long id);

    void delete(Schedule schedule);

    /**
     * A null searchText makes the OR true, so every schedule of the group is returned. Otherwise a
     * match on the upper-cased name or on usedOnDevices cast to string counts. For example, "%5%"
     * matches a schedule used on 15 devices.
     */
    @Query("SELECT s FROM Schedule s WHERE s.group = :theGroup AND (:searchText IS NULL " +
           "OR (UPPER(s.name) LIKE :searchText OR CAST(s.usedOnDevices AS string) LIKE :searchText))")
    List<Schedule> pageAndSearchSchedules(@Param("theGroup") Group theGroup,
                                          @Param("searchText") String searchText, Pageable pageable);

    /**
     * Unfiltered variant; the page size and offset come from Pageable.
     */
    @Query("SELECT s FROM Schedule s WHERE s.group = :theGroup")
    List<Schedule> pageAndSearchSchedules(@Param("theGroup") Group theGroup, Pageable pageable);


    /**
     * Uses the same filter as the search page query; keep both in step so page totals agree.
     */
    @Query("SELECT COUNT(s) FROM Schedule s WHERE s.group = :theGroup AND (:searchText IS NULL " +
           "OR (UPPER(s.name) LIKE :searchText OR CAST(s.usedOnDevices AS string) LIKE :searchText))")
    int countAndSearchSchedules(@Param("theGroup") Group theGroup, @Param("searchText") String searchText);

    @Query("SELECT COUNT(s) FROM Schedule s WHERE s.group = :theGroup")
    int countAndSearchSchedules(@Param("theGroup") Group theGroup);

    Page<Schedule> findAll(Pageable pageable);

    /**
     * Derived count of schedules belonging to the group.
     */
    long countByGroup(Group group);

    Schedule findById(Long id);
}
