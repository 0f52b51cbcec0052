package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

/**
 * Settings of an NMS importer of a group: its login (the password stored encrypted) and the
 * schedule it syncs on.
 */
@MappedSuperclass
@Getter
@Setter
@ToString(callSuper = true, of = {"username", "trackDefaultSchedule"})
public abstract class AbstractScheduledNmsImporterConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private Schedule schedule;

    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule = false;

    @Column(name = "username")
    private String username;

    @Convert(converter = StringCryptor.class)
    @Column(name = "password", length = 1024)
    private String password;

    public abstract AbstractScheduledNmsImporterConfig copy();

    /**
     * Copies the base columns into a copy made by a subclass.
     */
    protected <T extends AbstractScheduledNmsImporterConfig> T copyBase(T copy) {
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setGroup(group);
        copy.setSchedule(schedule);
        copy.setTrackDefaultSchedule(trackDefaultSchedule);
        copy.setUsername(username);
        copy.setPassword(password);
        return copy;
    }
}
