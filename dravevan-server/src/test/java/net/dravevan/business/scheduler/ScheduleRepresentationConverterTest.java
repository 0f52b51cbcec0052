/*
 * Checks how the shared converter turns a create-schedule request into a Schedule holding a Quartz
 * cron expression and a readable name. The request is either a raw cron string or a periodicity
 * form. Results are checked as cron text and names, and for weekly forms by asking Quartz which
 * day the schedule next fires.
 */
package net.dravevan.business.scheduler;

import static org.junit.Assert.assertEquals;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.util.Date;

import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.Schedule;
import net.dravevan.unsorted.ConversionException;

import org.junit.Test;
import org.quartz.CronExpression;

public class ScheduleRepresentationConverterTest {

    private final ScheduleRepresentationConverter converter = ScheduleRepresentationConverter.getInstance();

    @Test
    public void fiveFieldCronGetsItsQuestionMarkAndText() throws Exception {
        // The trailing space is dropped and '?' is appended as the day-of-week field, since Quartz
        // needs one of its two day fields to be '?'.
        Schedule schedule = converter.convertCreateScheduleDto(new CreateScheduleDto("0 12 * * * "));

        assertEquals("0 12 * * * ?", schedule.getCronExpression());
        assertEquals("At 12 minutes past the hour, every hour, every day", schedule.getName());
    }

    /**
     * The schedule form numbers days monday = 1 through sunday = 7.
     */
    @Test
    public void weeklyPeriodicityRunsAndReadsOnTheChosenDay() throws Exception {
        // Day 1 at hour 23, minute 5, which the name shows as 11:05 PM.
        Schedule monday = converter.convertCreateScheduleDto(
                new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.WEEKLY, null, 1, 23, 5)));
        Schedule sunday = converter.convertCreateScheduleDto(
                new CreateScheduleDto(new SchedulePeriodicityDto(Periodicity.WEEKLY, null, 7, 23, 5)));

        // The next firing day is checked rather than the cron text. Quartz numbers days from
        // Sunday = 1, so a form value passed through unchanged would fire a day early.
        assertEquals(DayOfWeek.MONDAY, nextRunDay(monday));
        assertEquals("At 11:05 PM, only on Monday", monday.getName());
        assertEquals(DayOfWeek.SUNDAY, nextRunDay(sunday));
        assertEquals("At 11:05 PM, only on Sunday", sunday.getName());
    }

    private static DayOfWeek nextRunDay(Schedule schedule) throws Exception {
        // The system default zone matches the zone a CronExpression uses when none is set, so the
        // weekday read here is the one the expression means.
        return new CronExpression(schedule.getCronExpression()).getNextValidTimeAfter(new Date())
                .toInstant().atZone(ZoneId.systemDefault()).getDayOfWeek();
    }

    @Test(expected = ConversionException.class)
    public void unparsableCronIsRefused() throws Exception {
        // Minute 61 is outside Quartz's 0-59 range, and the test expects the converter to report
        // it as ConversionException.
        converter.convertCreateScheduleDto(new CreateScheduleDto("0 61 * * * ?"));
    }

    @Test
    public void fiveFieldCronTypedWithRepeatedSpacesIsAccepted() throws Exception {
        // Runs of spaces between fields count as one, giving the same expression and name as the
        // single-spaced input.
        Schedule schedule = converter.convertCreateScheduleDto(new CreateScheduleDto("0  12 * *  *"));

        assertEquals("0 12 * * * ?", schedule.getCronExpression());
        assertEquals("At 12 minutes past the hour, every hour, every day", schedule.getName());
    }
}
