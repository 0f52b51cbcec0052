/*
 * Declares the schedule operations the Vaadin UI calls: creating schedules from a
 * CreateScheduleDto, deleting them, choosing a group's default, listing scheduled import, scan,
 * push and retention cleanup tasks, and converting between periodicity settings, cron expressions
 * and readable text. Writing methods that name ServiceException in rollbackFor roll back
 * everything when it is thrown, and many lookups run in read-only transactions.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinScheduleService extends PublicService {

    @Transactional(rollbackFor = ServiceException.class)
    Schedule createSchedule(@NonNull CreateScheduleDto createScheduleDto, @NonNull Group group) throws ServiceException;

    /**
     * Builds a Schedule from the DTO without the transaction annotation that createSchedule
     * carries.
     */
    Schedule convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void deleteSchedules(@NonNull Collection<Schedule> schedules) throws ServiceException;

    @Transactional
    Tuple<Schedule, Schedule> makeScheduleDefault(@NonNull Schedule swapInSchedule, @NonNull Group group) throws ServiceException;

    @Transactional(readOnly = true)
    boolean scheduledTasksExist(@NonNull Group group);

    @Transactional(readOnly = true)
    Set<Schedule> getSchedules(@NonNull Group group);

    @Transactional(readOnly = true)
    List<ScheduledTask> getScheduledImportTasks(@NonNull Group group);

    @Transactional(readOnly = true)
    List<ScheduledTask> getScheduledScanTasks(@NonNull Group group);

    @Transactional(readOnly = true)
    List<ScheduledTask> getScheduledPushTasks(@NonNull Group group);

    List<ScheduledTask> getScheduledRetentionCleanupJobs();

    /**
     * Paged search over a group's schedules; countAndSearchSchedules takes the same group and term
     * to give the total.
     */
    List<Schedule> pageAndSearchSchedules(@NonNull Group group, String searchTerm, @NonNull Pageable pageRequest);

    int countAndSearchSchedules(@NonNull Group group, String searchTerm);

    @Transactional(readOnly = true)
    Schedule getSchedule(@NonNull Long id);

    @Transactional(readOnly = true)
    Page<Schedule> getSchedules(@NonNull Pageable page);

    /**
     * Turns a cron expression into readable text; the reverse direction, from periodicity settings
     * to cron, is schedulePeriodicityAsCronExpression below.
     */
    String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ServiceException;

    String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicityDto) throws ServiceException;

}
