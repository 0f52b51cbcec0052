package net.dravevan.dto;

/**
 * A scheduled task by its description and its schedule's name.
 */
public class ScheduledTask {
    private final String task;
    private final String schedule;

    public ScheduledTask(String task, String schedule) {
        this.task = task;
        this.schedule = schedule;
    }

    public String getTask() {
        return this.task;
    }

    public String getSchedule() {
        return this.schedule;
    }
}
