package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.Configurable;

/**
 * Settings of one notification channel of a group. A new config is disabled and empty (its
 * default state); {@link #discard()} brings it back there.
 */
@MappedSuperclass
@Getter
@Setter
@ToString(callSuper = true, of = "enabled")
public abstract class AbstractNotificationConfig extends AbstractEntity implements Configurable {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Column(name = "enabled")
    private Boolean enabled = false;

    /**
     * True when every value a message needs is filled in.
     */
    public abstract boolean isConfigured();

    /**
     * True when the config holds nothing but the default values.
     */
    public abstract boolean isDefault();

    /**
     * Resets the values to the default state, keeping id and group.
     */
    public abstract void discard();

    public abstract AbstractNotificationConfig copy();

    /**
     * Copies the base columns into a copy made by a subclass.
     */
    protected <T extends AbstractNotificationConfig> T copyBase(T copy) {
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setGroup(group);
        copy.setEnabled(enabled);
        return copy;
    }

    protected static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
