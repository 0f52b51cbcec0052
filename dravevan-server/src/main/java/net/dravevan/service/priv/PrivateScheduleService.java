/*
 * Declares schedules per group: creating one from a DTO, deleting, making one the default, listing
 * and paging, and listing scheduled import, scan, push and retention cleanup tasks. It also
 * converts between cron expressions and readable text or periodicity settings. Transaction
 * annotations mark which methods only read.
 */
package net.dravevan.service.priv;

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
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface PrivateScheduleService extends PrivateService {

    Schedule createSchedule(@NonNull CreateScheduleDto createScheduleDto, @NonNull Group group) throws ServiceException;

    Schedule convertCreateScheduleDto(CreateScheduleDto createScheduleDto) throws ServiceException;

    /**
     * By default Spring rolls back only on unchecked exceptions. rollbackFor makes a
     * ServiceException roll back the whole delete, so a failure part way through removes none of
     * the schedules.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void deleteSchedules(@NonNull Collection<Schedule> schedules, @NonNull SystemAccount account) throws ServiceException;

    /**
     * Returns two schedules as a pair, so the caller gets both from one transactional call.
     */
    @Transactional
    Tuple<Schedule, Schedule> makeScheduleDefault(@NonNull Schedule schedule, @NonNull Group group) throws ServiceException;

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

    /**
     * Takes no group, unlike the other task listings.
     */
    @Transactional(readOnly = true)
    List<ScheduledTask> getScheduledRetentionCleanupJobs();

    List<Schedule> pageAndSearchSchedules(@NonNull Group group, String searchText, @NonNull Pageable pageable);

    int countAndSearchSchedules(@NonNull Group group, String searchText);

    @Transactional(readOnly = true)
    Schedule getSchedule(@NonNull Long id);

    Page<Schedule> getSchedules(@NonNull Pageable page);

    /**
     * Both conversions report input they cannot handle through ServiceException rather than by
     * returning null.
     */
    String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ServiceException;

    String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto periodicityDto) throws ServiceException;

}
