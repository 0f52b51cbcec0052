/*
 * Supplies the backup-specific texts and the two supported policies to the shared retention
 * widget, which calls these methods while it builds itself and whenever the policy changes.
 * Because more than one policy is returned, the base build adds a policy combo box whose item
 * captions come from getPolicyBoxCaption. Incoming backup retention change events are passed
 * straight to setRetention, which reloads the form.
 */
package net.dravevan.ui.widget.retention;

import net.dravevan.common.ui.event.EventListener;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Role;
import net.dravevan.unsorted.event.BackupRetentionChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension of {@link AbstractRetentionWidget} used to configured the backup retention.
 * 
 */
public class BackupRetentionWidget extends AbstractRetentionWidget<BackupsRetention> implements EventListener<BackupRetentionChangeEvent> {

    private static final Logger log = LoggerFactory.getLogger(BackupRetentionWidget.class);
    private static final long serialVersionUID = 8954863904245125954L;

    public BackupRetentionWidget(Role role) {
        super(role, BackupsRetention.class);
    }

    @Override
    RetentionPolicy[] getSupportedPolicies() {
        // Returning two policies is what makes the base build add the policy combo box; the items
        // are added in this array order.
        return new RetentionPolicy[] {
                RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS, RetentionPolicy.KEEP_LAST_ENTITIES };
    }

    @Override
    public String getPolicyBoxCaption(RetentionPolicy policy) {
        // Switching on a null policy throws NullPointerException before any case or the default
        // branch is reached.
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete backups older than x days";
            case KEEP_LAST_ENTITIES:
                return "Keep only last x backup(s)";
            default:
                throw new IllegalStateException("Unhandled policy" + policy);
        }
    }

    @Override
    String getRunOpNowButtonCaption(RetentionPolicy policy) {
        // Both policies fall through to one caption, so the button text does not change when the
        // user switches policy.
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Remove old backup(s) now";
            default:
                throw new IllegalStateException("Unhandled policy " + policy);
        }
    }

    @Override
    String getInputCaption(RetentionPolicy policy) {
        // This text goes in the label before the number field, and the post-input caption goes
        // after it, so KEEP_LAST_ENTITIES with a value of 5 reads "Keep up to 5 backup(s) of each
        // device".
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "Delete backup(s) older than";
            case KEEP_LAST_ENTITIES:
                return "Keep up to";
            default:
                throw new IllegalStateException("Unhandled policy " + policy);
        }
    }

    @Override
    String getPostInputCaption(RetentionPolicy policy) {
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "day(s)";
            case KEEP_LAST_ENTITIES:
                return "backup(s) of each device";
            default:
                throw new IllegalStateException("Unhandled policy " + policy);
        }
    }

    @Override
    protected String getDescriptionString(RetentionPolicy policy) {
        // The description label uses HTML content mode, so the <br> is shown as a line break.
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                return "If enabled, Dravevan will automatically remove backups that are older than the configured age.<br>"
                        + "Backup removal will run using the default schedule.";
            case KEEP_LAST_ENTITIES:
                return "If enabled, Dravevan will only keep the configured number of backups for each device.<br>"
                        + "Backup removal will run using the default schedule.";
            default:
                throw new IllegalStateException("Unhandled policy " + policy);
        }
    }

    @Override
    String getCheckBoxCaption(RetentionPolicy policy) {
        // Both policies share this caption, so the checkbox label stays the same when the policy
        // changes.
        switch (policy) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
            case KEEP_LAST_ENTITIES:
                return "Automatically remove old backups";
            default:
                throw new IllegalStateException("Unhandled policy " + policy);
        }
    }

    @Override
    public void onEvent(BackupRetentionChangeEvent event) {
        // setRetention copies the event's retention and rebinds a fresh copy, so any unsaved edits
        // in the form are replaced by the event's values.
        setRetention(event.getRetention());
    }

}
