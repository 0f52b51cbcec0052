/*
 * Mutable schedule timing: a Periodicity value plus the dom, dow, hour and minute fields. Every
 * time part is a boxed Integer and may be null, and neither the constructor nor the setters check
 * ranges or link the required parts to a given periodicity.
 */
package net.dravevan.dto;

public class SchedulePeriodicityDto {
    private Periodicity periodicity;
    private Integer dom;
    private Integer dow;
    private Integer hour;
    private Integer minute;

    /**
     * Takes every field at once and stores it unchecked; the setters can later change each field
     * on its own.
     */
    public SchedulePeriodicityDto(Periodicity periodicity, Integer dom, Integer dow, Integer hour, Integer minute) {
        this.periodicity = periodicity;
        this.dom = dom;
        this.dow = dow;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public String toString() {
        return "SchedulePeriodicityDto{" + "periodicity=" + this.periodicity + ", dom=" + this.dom + ", dow=" + this.dow + ", hour=" + this.hour + ", minute=" + this.minute + '}';
    }

    public Periodicity getPeriodicity() {
        return this.periodicity;
    }

    public Integer getDom() {
        return this.dom;
    }

    public Integer getDow() {
        return this.dow;
    }

    public Integer getHour() {
        return this.hour;
    }

    public Integer getMinute() {
        return this.minute;
    }

    public void setPeriodicity(Periodicity periodicity) {
        this.periodicity = periodicity;
    }

    public void setDom(Integer dom) {
        this.dom = dom;
    }

    public void setDow(Integer dow) {
        this.dow = dow;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }
}
