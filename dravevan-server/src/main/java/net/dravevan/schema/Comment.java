/*
 * Maps a user's comment: its text of up to 4096 characters, the author in owner, and one
 * many-to-one link for each kind of entity a comment can concern. Each link has its own join
 * column, and this class does not check which of them are filled. The rule that exactly one
 * subject is set is therefore kept by whoever fills the fields.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A user's comment on one entity; exactly one of the subject relations is set.
 */
@Entity
@Table(name = "comment")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = "text")
public class Comment extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "text", length = 4096)
    private String text;

    /**
     * The author. This is distinct from account below, which is a system account that the comment
     * is about.
     */
    @ManyToOne
    @JoinColumn(name = "owner_id")
    private SystemAccount owner;

    /**
     * One of the subject links: set only when the comment concerns this account.
     */
    @ManyToOne
    @JoinColumn(name = "account_id")
    private SystemAccount account;

    @ManyToOne
    @JoinColumn(name = "account_to_tag_id")
    private SystemAccountToTag accountToTag;

    @ManyToOne
    @JoinColumn(name = "backup_id")
    private Backup backup;

    @ManyToOne
    @JoinColumn(name = "connector_config_group_id")
    private ConnectorConfigGroup connectorConfigGroup;

    @ManyToOne
    @JoinColumn(name = "device_id")
    private Device device;

    @ManyToOne
    @JoinColumn(name = "device_credential_id")
    private DeviceCredential deviceCredential;

    @ManyToOne
    @JoinColumn(name = "enable_password_id")
    private EnablePassword enablePassword;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private Schedule schedule;

    @ManyToOne
    @JoinColumn(name = "tag_id")
    private Tag tag;

    @ManyToOne
    @JoinColumn(name = "token_id")
    private ApiToken token;
}
