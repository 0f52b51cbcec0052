package net.dravevan.business.scheduler;

import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;

import net.redhogs.cronparser.Options;
import net.redhogs.cronparser.format.CronExpressionFormatter;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.Schedule;
import net.dravevan.unsorted.ConversionException;

import org.quartz.CronExpression;

public class ScheduleRepresentationConverter {

    private static ScheduleRepresentationConverter INSTANCE = null;

    public static ScheduleRepresentationConverter getInstance() {
        if (Objects.isNull(INSTANCE)) {
            INSTANCE = new ScheduleRepresentationConverter();
        }
        return INSTANCE;
    }

    public String cronExpressionAsPrettyString(@NonNull String cronExpresion) throws ConversionException {
        try {
            Options options = new Options();
            options.setVerbose(true);
            options.setTwentyFourHourTime(true);
            // Day-of-week numbers are read as Quartz reads them, 1 = Sunday.
            options.setZeroBasedDayOfWeek(false);
            // The expression is normalized first, so five-field input gets its '?' before Quartz
            // parses it. A parse failure becomes a ConversionException.
            return new CronExpressionFormatter(options).print(new CronExpression(adjustCronExpressionFormat(cronExpresion)), Locale.US);
        } catch (ParseException e) {
            throw new ConversionException("Cron expression couldn't be parsed");
        }
    }

    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity) throws ConversionException {
        // A null periodicity makes the switch throw NullPointerException.
        switch (schedulePeriodicity.getPeriodicity()) {
            case MONTHLY:
                // Quartz field order is seconds, minutes, hours, day of month, month, day of week.
                // Seconds are fixed at 0, and the unused day field gets '?'. DAILY with minute 30
                // and hour 2 gives "0 30 2 * * ?".
                return String.format("0 %s %s %s * ?", schedulePeriodicity.getMinute(), schedulePeriodicity.getHour(), schedulePeriodicity.getDom());
            case WEEKLY:
                // The form numbers days monday = 1 through sunday = 7; Quartz has 1 = Sunday, 2 = Monday.
                return String.format("0 %s %s ? * %s", schedulePeriodicity.getMinute(), schedulePeriodicity.getHour(), schedulePeriodicity.getDow() % 7 + 1);
            case DAILY:
                return String.format("0 %s %s * * ?", schedulePeriodicity.getMinute(), schedulePeriodicity.getHour());
            case HOURLY:
                return String.format("0 %s * * * ?", schedulePeriodicity.getMinute());
        }
        throw new ConversionException("Failed to convert schedule configuration to cron expression");
    }

    public Schedule convertSchedulePeriodicityDto(@NonNull SchedulePeriodicityDto periodicityDto) throws ConversionException {
        final String cronExpression = schedulePeriodicityAsCronExpression(periodicityDto);
        return new Schedule(cronExpression, cronExpressionAsPrettyString(cronExpression));
    }

    public Schedule convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto) throws ConversionException {
        String cronExpression;
        // an explicit cron expression takes precedence over the periodicity settings
        if (Objects.nonNull(createScheduleDto.getCronExpression())) {
            cronExpression = createScheduleDto.getCronExpression();
        } else {
            cronExpression = schedulePeriodicityAsCronExpression(createScheduleDto.getSchedulePeriodicity());
        }
        // The normalized form is what the Schedule stores.
        cronExpression = adjustCronExpressionFormat(cronExpression);
        return new Schedule(cronExpression, cronExpressionAsPrettyString(cronExpression));
    }

    public String adjustCronExpressionFormat(@NonNull String cronExpression) {
        // trim the incoming string because we cannot trust user input (!)
        cronExpression = cronExpression.trim();

        // quartz requires DOM or DOW set to '?' so need to append it when required;
        // a trailing '*' year field is dropped
        String[] subexpressions = cronExpression.split("\\s+");
        cronExpression = String.join(" ", subexpressions);
        // The split is on runs of whitespace, which are rejoined as single spaces, so repeated
        // spaces do not produce empty fields or change the count. "0  12 * * *" becomes
        // "0 12 * * * ?".
        if (subexpressions.length == 5) {
            cronExpression += " ?";
        } else if (subexpressions.length == 7 && Objects.equals(subexpressions[6], "*")) {
            // Cutting two characters removes the space and the '*'. "0 0 2 * * ? *" becomes "0 0 2
            // * * ?".
            cronExpression = cronExpression.substring(0, cronExpression.length() - 2);
        }
        return cronExpression;
    }
}
