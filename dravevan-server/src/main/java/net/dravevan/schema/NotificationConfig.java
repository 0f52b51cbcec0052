/*
 * Persists a group's notification switches: which backup, discovery, import, login, logout and
 * history-job events raise a message, whether the FQDN goes into the title or text, and how diffs
 * are shown. copy duplicates every persisted field, id and create time included, so an edited twin
 * can be told apart from the original through equals.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Which events of a group are notified, and how the messages look. Every switch starts off.
 * Equality compares the values, so an edited copy differs from its origin.
 */
@Entity
@Table(name = "notification_config")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true, exclude = "group")
public class NotificationConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    /**
     * Has no default, unlike the switches, so a new config holds null here.
     */
    @Column(name = "diff_context_size")
    private Integer diffContextSize;

    /**
     * The boxed switches start false in new objects, but a null column loads as null, and null and
     * false are not equal to equals.
     */
    @Column(name = "fqdn_in_notification_text")
    private Boolean fqdnInNotificationText = false;

    @Column(name = "fqdn_in_notification_title")
    private Boolean fqdnInNotificationTitle = false;

    @Column(name = "notify_on_changed_backups")
    private Boolean notifyOnChangedBackups = false;

    @Column(name = "notify_on_failed_backups")
    private Boolean notifyOnFailedBackups = false;

    @Column(name = "notify_on_failed_discoveries")
    private Boolean notifyOnFailedDiscoveries = false;

    @Column(name = "notify_on_failed_import")
    private Boolean notifyOnFailedImport = false;

    @Column(name = "notify_on_failed_user_login")
    private Boolean notifyOnFailedUserLogin = false;

    @Column(name = "notify_on_successful_backups")
    private Boolean notifyOnSuccessfulBackups = false;

    @Column(name = "notify_on_successful_discoveries")
    private Boolean notifyOnSuccessfulDiscoveries = false;

    @Column(name = "notify_on_successful_import")
    private Boolean notifyOnSuccessfulImport = false;

    @Column(name = "notify_on_successful_user_login")
    private Boolean notifyOnSuccessfulUserLogin = false;

    @Column(name = "notify_on_user_logout")
    private Boolean notifyOnUserLogout = false;

    @Column(name = "notify_with_configuration_diff")
    private Boolean notifyWithConfigurationDiff = false;

    /**
     * These two are primitive, so they can never be null and need no default.
     */
    @Column(name = "notify_on_push_history_job_created")
    private boolean notifyOnPushHistoryJobCreated;

    @Column(name = "notify_on_scan_history_job_created")
    private boolean notifyOnScanHistoryJobCreated;

    public NotificationConfig copy() {
        // equals skips the base class, so id and create time do not affect comparison; they are
        // copied so the twin keeps the same identity.
        NotificationConfig copy = new NotificationConfig();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        // The group reference is shared, not copied. It takes part in equals and hashCode, while
        // toString leaves it out.
        copy.setGroup(group);
        copy.setDiffContextSize(diffContextSize);
        copy.setFqdnInNotificationText(fqdnInNotificationText);
        copy.setFqdnInNotificationTitle(fqdnInNotificationTitle);
        copy.setNotifyOnChangedBackups(notifyOnChangedBackups);
        copy.setNotifyOnFailedBackups(notifyOnFailedBackups);
        copy.setNotifyOnFailedDiscoveries(notifyOnFailedDiscoveries);
        copy.setNotifyOnFailedImport(notifyOnFailedImport);
        copy.setNotifyOnFailedUserLogin(notifyOnFailedUserLogin);
        copy.setNotifyOnSuccessfulBackups(notifyOnSuccessfulBackups);
        copy.setNotifyOnSuccessfulDiscoveries(notifyOnSuccessfulDiscoveries);
        copy.setNotifyOnSuccessfulImport(notifyOnSuccessfulImport);
        copy.setNotifyOnSuccessfulUserLogin(notifyOnSuccessfulUserLogin);
        copy.setNotifyOnUserLogout(notifyOnUserLogout);
        copy.setNotifyWithConfigurationDiff(notifyWithConfigurationDiff);
        // Every field of this class is copied. A field left out here would carry its default in
        // the copy and make the copy compare unequal to its source.
        copy.setNotifyOnPushHistoryJobCreated(notifyOnPushHistoryJobCreated);
        copy.setNotifyOnScanHistoryJobCreated(notifyOnScanHistoryJobCreated);
        return copy;
    }
}
