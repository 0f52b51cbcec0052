/*
 * Names the intervals, from monthly down to hourly, that a periodicity can take.
 */
package net.dravevan.dto;

public enum Periodicity {
    MONTHLY, WEEKLY, DAILY, HOURLY
}
