/*
 * Configures history job retention using only the age-based policy, so every caption method
 * returns fixed text and ignores its policy argument. With a single supported policy, the base
 * build adds no policy combo box, and setRetention calls handlePolicyChange each time a retention
 * is set so that the labels are filled. Change events reload the form through setRetention.
 */
package net.dravevan.ui.widget.retention;

import net.dravevan.common.ui.event.EventListener;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Role;
import net.dravevan.unsorted.event.HistoryJobRetentionChangedEvent;

/**
 * Extension of {@link AbstractRetentionWidget} used to configured the history job retention.
 *
 */
public class HistoryJobRetentionWidget extends AbstractRetentionWidget<HistoryJobsRetention> implements EventListener<HistoryJobRetentionChangedEvent> {

    private static final long serialVersionUID = 6276043851198875737L;


    public HistoryJobRetentionWidget(Role role) {
        super(role, HistoryJobsRetention.class);
    }

    @Override
    RetentionPolicy[] getSupportedPolicies() {
        // A length of one leaves out the policy combo box and makes setRetention refresh the
        // captions itself.
        return new RetentionPolicy[] { RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS };
    }

    @Override
    String getRunOpNowButtonCaption(RetentionPolicy policy) {
        return "Remove old history job(s) now";
    }

    @Override
    String getInputCaption(RetentionPolicy policy) {
        // With a value of 30 the row reads "Delete history job(s) older than", then 30, then
        // "Day(s)".
        return "Delete history job(s) older than ";
    }

    @Override
    String getPostInputCaption(RetentionPolicy policy) {
        return "Day(s)";
    }

    @Override
    String getDescriptionString(RetentionPolicy policy) {
        return "If enabled, Dravevan will automatically remove history jobs that are older than the configured age.<br>"
                + "The removal will run using the default schedule.";
    }

    @Override
    String getCheckBoxCaption(RetentionPolicy policy) {
        return "Automatically remove old history jobs";
    }

    @Override
    String getPolicyBoxCaption(RetentionPolicy policy) {
        // This is only called while the base build fills the policy combo box, which it skips when
        // a single policy is supported.
        return null;
    }

    @Override
    public void onEvent(HistoryJobRetentionChangedEvent event) {
        // Replaces the bound bean with a copy of the event's retention, discarding any edits the
        // user has not saved.
        setRetention(event.getRetention());
    }
}
