/*
 * Exposes schedule operations to the Vaadin UI by forwarding every call to the
 * PrivateScheduleService and returning its result or exception as is. Only the three changing
 * calls (create, delete, make default) read userInfo, to log the username first, so userInfo must
 * be set before they run. Lombok adds null checks for @NonNull parameters, so a null argument
 * there fails with NullPointerException before the delegate is reached.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.dto.ScheduledTask;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

@Slf4j
@Builder
public class VaadinScheduleServiceImpl implements VaadinScheduleService {

    /**
     * Current UI user, used only for the username in log lines and for the account handed over in
     * deleteSchedules. If it is null, those calls throw NullPointerException before delegating.
     */
    @Autowired
    DravevanUser userInfo;

    @NonNull
    private final PrivateScheduleService privateScheduleService;

    @Override
    public Schedule createSchedule(@NonNull CreateScheduleDto createScheduleDto, @NonNull Group group) throws ServiceException {
        // The log line comes before delegating, so a creation that then fails is still recorded as
        // an attempt.
        log.info("User '{}' creating new '{}'", userInfo.getUsername(), createScheduleDto);
        return privateScheduleService.createSchedule(createScheduleDto, group);
    }

    @Override
    public Schedule convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto) throws ServiceException {
        return privateScheduleService.convertCreateScheduleDto(createScheduleDto);
    }

    @Override
    public void deleteSchedules(Collection<Schedule> schedules) throws ServiceException {
        log.info("User '{}' deleting schedules '{}'", userInfo.getUsername(), schedules);
        // The only schedule call that also passes the user's account to the delegate. The
        // schedules parameter has no @NonNull, so a null collection is forwarded rather than
        // rejected here.
        privateScheduleService.deleteSchedules(schedules, userInfo.getAccount());
    }

    @Override
    public Tuple<Schedule, Schedule> makeScheduleDefault(@NonNull Schedule schedule, @NonNull Group group) throws ServiceException {
        log.info("User '{}' making default '{}'", userInfo.getUsername(), schedule);
        return privateScheduleService.makeScheduleDefault(schedule, group);
    }

    @Override
    public boolean scheduledTasksExist(@NonNull Group group) {
        return privateScheduleService.scheduledTasksExist(group);
    }

    @Override
    public Set<Schedule> getSchedules(@NonNull Group group) {
        return privateScheduleService.getSchedules(group);
    }

    @Override
    public List<ScheduledTask> getScheduledImportTasks(@NonNull Group group) {
        return privateScheduleService.getScheduledImportTasks(group);
    }

    @Override
    public List<ScheduledTask> getScheduledScanTasks(@NonNull Group group) {
        return privateScheduleService.getScheduledScanTasks(group);
    }

    @Override
    public List<ScheduledTask> getScheduledPushTasks(@NonNull Group group) {
        return privateScheduleService.getScheduledPushTasks(group);
    }

    /**
     * The only task query here that takes no group.
     */
    @Override
    public List<ScheduledTask> getScheduledRetentionCleanupJobs() {
        return privateScheduleService.getScheduledRetentionCleanupJobs();
    }

    /**
     * searchText has no null check, so null is forwarded. Paging and filtering both happen in the
     * delegate.
     */
    @Override
    public List<Schedule> pageAndSearchSchedules(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        return privateScheduleService.pageAndSearchSchedules(group, searchText, pageable);
    }

    /**
     * Pass the same group and searchText as to pageAndSearchSchedules so that the total agrees
     * with the pages returned.
     */
    @Override
    public int countAndSearchSchedules(@NonNull Group group, String searchText) {
        return privateScheduleService.countAndSearchSchedules(group, searchText);
    }

    @Override
    public Schedule getSchedule(@NonNull Long scheduleId) {
        return privateScheduleService.getSchedule(scheduleId);
    }

    @Override
    public Page<Schedule> getSchedules(@NonNull Pageable pageable) {
        return privateScheduleService.getSchedules(pageable);
    }

    /**
     * ServiceException from either cron helper propagates unchanged.
     */
    @Override
    public String cronExpressionAsPrettyString(@NonNull String cronExpresion) throws ServiceException {
        return privateScheduleService.cronExpressionAsPrettyString(cronExpresion);
    }

    @Override
    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity) throws ServiceException {
        return privateScheduleService.schedulePeriodicityAsCronExpression(schedulePeriodicity);
    }
}
