/*
 * Maps a schedule row whose usage counts are computed rather than stored: Hibernate evaluates each
 * @Formula subquery when it loads the entity, with id standing for this row's id. The unique
 * constraint on group_id and cron_expression makes a second identical expression in one group fail
 * at insert. copy carries both the columns and the loaded counts.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * A cron schedule; the name is its human-readable form. A group has one default schedule and no
 * two schedules with the same expression. The usedOn* counts are counted in the database.
 */
@Entity
@Table(name = "schedule", uniqueConstraints = @UniqueConstraint(columnNames = {"group_id", "cron_expression"}))
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "cronExpression", "isDefault"})
public class Schedule extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    @Column(name = "cron_expression", nullable = false)
    private String cronExpression;

    // Boxed; a new schedule starts as not default.
    @Column(name = "is_default")
    private Boolean isDefault = false;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    // Formula fields are read-only; setting them changes nothing in the database, and the value is
    // as of loading.
    @Formula("(select count(*) from device d where d.schedule_id = id)")
    private int usedOnDevices;

    // Sums references from four importer tables; a schedule used by two PRTG configs and one
    // Zabbix config yields 3.
    @Formula("((select count(*) from netxms_config c where c.schedule_id = id)"
            + " + (select count(*) from prtg_config c where c.schedule_id = id)"
            + " + (select count(*) from powercode_config c where c.schedule_id = id)"
            + " + (select count(*) from zabbix_config c where c.schedule_id = id))")
    private int usedOnImporters;

    @Formula("(select count(*) from network_scan_config c where c.schedule_id = id)")
    private int usedOnNetworkScans;

    @Formula("(select count(*) from interaction_config c where c.schedule_id = id)")
    private int usedOnConfigPush;

    /**
     * Note the order: the cron expression first, then its readable name.
     */
    public Schedule(String cronExpression, String name) {
        this.cronExpression = cronExpression;
        this.name = name;
    }

    // Carries the loaded counts over with their setters, so the copy reports the same usage
    // without a new query.
    public Schedule copy() {
        Schedule copy = new Schedule(cronExpression, name);
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setIsDefault(isDefault);
        copy.setGroup(group);
        copy.setUsedOnDevices(usedOnDevices);
        copy.setUsedOnImporters(usedOnImporters);
        copy.setUsedOnNetworkScans(usedOnNetworkScans);
        copy.setUsedOnConfigPush(usedOnConfigPush);
        return copy;
    }
}
