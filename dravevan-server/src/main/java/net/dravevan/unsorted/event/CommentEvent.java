package net.dravevan.unsorted.event;

import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Comment;
import net.dravevan.schema.SystemAccount;

/**
 * A comment was added to or removed from the comment target.
 */
public class CommentEvent extends EntityChangeEvent {

    private final SystemAccount account;
    private final AbstractEntity commentTarget;

    public CommentEvent(SystemAccount account, AbstractEntity commentTarget, EntityOperation operation,
                        Comment entity, Class clazz) {
        super(operation, entity, clazz);
        this.account = account;
        this.commentTarget = commentTarget;
        // The window that added or removed the comment shows it itself, so its own user's event is
        // left to the view's OwnEventIgnoringInterceptor; other users still get it.
        this.setIgnoreUserInfo(false);
    }

    /**
     * The account that added or removed the comment.
     */
    @Override
    public SystemAccount getAccount() {
        return account;
    }

    public AbstractEntity getCommentTarget() {
        return commentTarget;
    }

    @Override
    public String toString() {
        return "CommentEvent{" +
                "account=" + account +
                ", commentTarget=" + commentTarget +
                ", operation=" + getOperation() +
                ", entity=" + getEntity() +
                '}';
    }
}
