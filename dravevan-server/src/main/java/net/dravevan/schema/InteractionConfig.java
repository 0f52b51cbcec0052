/*
 * Persists a config push preset: the command text, its group, either its own schedule or the
 * default one, the modes a device must enter, and the target devices through a join table. copy
 * builds a detached twin with the same id and create time that carries every field of the
 * original.
 */
package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A config push preset: the commands pushed to its devices, on its schedule or on demand.
 */
@Entity
@Table(name = "interaction_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "description", "lastTimeExecution"})
public class InteractionConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "commands", length = 1048576)
    private String commands;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private Schedule schedule;

    // Boxed, with false as the default for new instances; a row whose column is null still loads
    // as null, so Boolean.TRUE.equals is the null-tolerant test.
    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule = false;

    @Column(name = "last_time_execution")
    private Long lastTimeExecution;

    // Both mode flags are primitive, so a new instance starts with them false and they need no
    // null check.
    @Column(name = "require_configure_mode")
    private boolean requireConfigureMode;

    @Column(name = "require_enable_mode")
    private boolean requireEnableMode;

    // This is the owning side, so the interaction_config_device rows are written from this set
    // when the config is saved.
    @ManyToMany
    @JoinTable(name = "interaction_config_device",
            joinColumns = @JoinColumn(name = "interaction_config_id"),
            inverseJoinColumns = @JoinColumn(name = "device_id"))
    private Set<Device> devices = new HashSet<>();

    /**
     * Copies the columns; the device set is shared, not loaded.
     */
    public InteractionConfig copy() {
        InteractionConfig copy = new InteractionConfig();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setName(name);
        copy.setDescription(description);
        copy.setCommands(commands);
        copy.setGroup(group);
        copy.setSchedule(schedule);
        copy.setTrackDefaultSchedule(trackDefaultSchedule);
        copy.setLastTimeExecution(lastTimeExecution);
        copy.setRequireConfigureMode(requireConfigureMode);
        copy.setRequireEnableMode(requireEnableMode);
        // Assigns the same Set reference, so adding or removing a device on the copy changes the
        // original's set too.
        copy.setDevices(devices);
        return copy;
    }
}
