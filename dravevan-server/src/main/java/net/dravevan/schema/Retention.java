package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * How long stored entities are kept: by age in days or by count. There is one row per kind.
 */
@MappedSuperclass
@Getter
@Setter
@ToString(callSuper = true)
public abstract class Retention extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Version
    @Column(name = "opt_lock")
    private Long optLock;

    @Column(name = "enabled")
    private boolean enabled;

    @Enumerated(EnumType.STRING)
    @Column(name = "policy")
    private RetentionPolicy policy;

    @Column(name = "retention_value")
    private int retentionValue;

    public abstract Retention copy();

    /**
     * Copies the base columns, the lock version included, into a copy made by a subclass.
     */
    protected <T extends Retention> T copyBase(T copy) {
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setOptLock(optLock);
        copy.setEnabled(enabled);
        copy.setPolicy(policy);
        copy.setRetentionValue(retentionValue);
        return copy;
    }
}
