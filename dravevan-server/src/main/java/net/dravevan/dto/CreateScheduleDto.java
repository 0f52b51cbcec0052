/*
 * Holds a schedule request in one of two forms. Each constructor sets only its own field and
 * leaves the other null, so exactly one getter returns a value for an instance built here.
 */
package net.dravevan.dto;

/**
 * A schedule to create, given either as periodicity settings or as a cron expression.
 */
public class CreateScheduleDto {
    private SchedulePeriodicityDto schedulePeriodicity;
    private String cronExpression;

    public CreateScheduleDto(SchedulePeriodicityDto schedulePeriodicity) {
        this.schedulePeriodicity = schedulePeriodicity;
    }

    public CreateScheduleDto(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public SchedulePeriodicityDto getSchedulePeriodicity() {
        return this.schedulePeriodicity;
    }

    public String getCronExpression() {
        return this.cronExpression;
    }

    @Override
    public String toString() {
        // Prints both fields, so the unused form shows as null.
        return "CreateScheduleDto{" + "schedulePeriodicity=" + this.schedulePeriodicity + ", cronExpression=" + this.cronExpression + '}';
    }
}
