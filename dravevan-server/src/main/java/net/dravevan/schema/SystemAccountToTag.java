package net.dravevan.schema;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Link of an account to a tag: an account with links sees only its own devices and the devices
 * carrying one of its tags. An account is linked to a tag at most once.
 */
@Entity
@Table(name = "account_to_tag", uniqueConstraints = @UniqueConstraint(columnNames = {"account_id", "tag_id"}))
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class SystemAccountToTag extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "account_id")
    private SystemAccount account;

    @ManyToOne
    @JoinColumn(name = "tag_id")
    private Tag tag;

    public SystemAccountToTag(SystemAccount account, Tag tag) {
        this.account = account;
        this.tag = tag;
    }
}
