/*
 * Declares how comments are read and changed across many entity kinds. Each kind has a hasComments
 * check and a getComments page lookup. Saving and deleting instead take the generic AbstractEntity
 * that the comment belongs to. Page lookups return futures, so callers wait on them or add a
 * callback to reach the Page.
 */
package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Comment;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

public interface PrivateCommentService extends PrivateService {

    /**
     * hasComments and getComments are overloaded per entity class. Java picks the overload from
     * the argument's static type, so a reference typed only as AbstractEntity will not compile
     * against them and must first be cast to its concrete class.
     */
    boolean hasComments(@NonNull Backup backup);

    /**
     * The Pageable picks the page number, size and sort. The future completes with one Page of
     * comments, and its total element count lets a caller work out how many pages remain.
     */
    ListenableFuture<Page<Comment>> getComments(@NonNull Backup backup, @NonNull Pageable pageable);

    boolean hasComments(@NonNull DeviceCredential deviceCredential);

    ListenableFuture<Page<Comment>> getComments(@NonNull DeviceCredential deviceCredential, @NonNull Pageable pageable);

    boolean hasComments(@NonNull Tag tag);

    ListenableFuture<Page<Comment>> getComments(Tag tag, Pageable pageable);

    boolean hasComments(@NonNull Schedule schedule);

    ListenableFuture<Page<Comment>> getComments(@NonNull Schedule schedule, @NonNull Pageable pageable);

    boolean hasComments(@NonNull Device device);

    ListenableFuture<Page<Comment>> getComments(@NonNull Device device, @NonNull Pageable pageable);

    boolean hasComments(@NonNull ApiToken apiToken);

    ListenableFuture<Page<Comment>> getComments(@NonNull ApiToken apiToken, @NonNull Pageable pageable);

    boolean hasComments(@NonNull SystemAccount account);

    ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccount account, @NonNull Pageable pageable);

    boolean hasComments(@NonNull EnablePassword enablePassword);

    ListenableFuture<Page<Comment>> getComments(@NonNull EnablePassword enablePassword, @NonNull Pageable pageable);

    /**
     * Takes the acting account and the owning entity along with the comment, so one method serves
     * every entity kind. It returns a Comment rather than void, so the saved result goes back to
     * the caller.
     */
    Comment saveComment(@NonNull SystemAccount account, @NonNull Comment comment, @NonNull AbstractEntity abstractEntity);

    /**
     * Takes the same three arguments as saveComment: the acting account, the comment and its
     * owning entity.
     */
    void deleteComment(@NonNull SystemAccount account, @NonNull Comment comment, @NonNull AbstractEntity abstractEntity);

    /**
     * These last two entity kinds declare getComments before hasComments but keep the same pairing
     * as the others.
     */
    ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccountToTag systemAccountToTag, @NonNull Pageable pageable);

    boolean hasComments(@NonNull SystemAccountToTag systemAccountToTag);

    ListenableFuture<Page<Comment>> getComments(@NonNull ConnectorConfigGroup connectorConfigGroup, @NonNull Pageable pageable);

    boolean hasComments(@NonNull ConnectorConfigGroup connectorConfigGroup);

}
