package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Public service for accessing Comment data.
 */
public interface VaadinCommentService extends PublicService {

    /**
     * Checks if passed Backup object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull Backup backup);

    /**
     * Get {@link Comment} objects for provided {@link Backup} and {@link Pageable}.
     *
     * @param backup {@link Backup} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull Backup backup, @NonNull Pageable pageable);

    /**
     * Checks if passed DeviceCredential object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull DeviceCredential deviceCredential);

    /**
     * Get {@link Comment} objects for provided {@link DeviceCredential} and {@link Pageable}.
     *
     * @param deviceCredential {@link DeviceCredential} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull DeviceCredential deviceCredential, @NonNull Pageable pageable);

    /**
     * Checks if passed Tag object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull Tag tag);

    /**
     * Get {@link Comment} objects for provided {@link Tag} and {@link Pageable}.
     *
     * @param tag {@link Tag} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull Tag tag, @NonNull Pageable pageable);

    /**
     * Checks if passed Schedule object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull Schedule schedule);

    /**
     * Get {@link Comment} objects for provided {@link Schedule} and {@link Pageable}.
     *
     * @param schedule {@link Schedule} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull Schedule schedule, @NonNull Pageable pageable);

    /**
     * Checks if passed Device object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull Device device);

    /**
     * Get {@link Comment} objects for provided {@link Device} and {@link Pageable}.
     *
     * @param device {@link Device} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull Device device, Pageable pageable);

    /**
     * Checks if passed ApiToken object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull ApiToken apiToken);

    /**
     * Get {@link Comment} objects for provided {@link ApiToken} and {@link Pageable}.
     *
     * @param apiToken {@link ApiToken} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull ApiToken apiToken, @NonNull Pageable pageable);

    /**
     * Checks if passed SystemAccount object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull SystemAccount systemAccount);

    /**
     * Get {@link Comment} objects for provided {@link SystemAccount} and {@link Pageable}.
     *
     * @param systemAccount {@link SystemAccount} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccount systemAccount, @NonNull Pageable pageable);

    /**
     * Checks if passed EnablePassword object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull EnablePassword enablePassword);

    /**
     * Get {@link Comment} objects for provided {@link EnablePassword} and {@link Pageable}.
     *
     * @param enablePassword {@link EnablePassword} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull EnablePassword enablePassword, @NonNull Pageable pageable);

    /**
     * Save {@link Comment} object for given {@link SystemAccount} and connected {@link AbstractEntity}.
     *
     * @param systemAccount {@link SystemAccount} for which is comment saved.
     * @param comment {@link Comment} object saved into DB.
     * @param entity {@link AbstractEntity} object connected to comment which is being saved.
     */
    Comment saveComment(@NonNull SystemAccount systemAccount, @NonNull Comment comment, @NonNull AbstractEntity entity);

    /**
     * Delete {@link Comment} object for given {@link SystemAccount} and connected {@link AbstractEntity}.
     *
     * @param systemAccount {@link SystemAccount} for which is comment saved.
     * @param comment {@link Comment} object saved into DB.
     * @param entity {@link AbstractEntity} object connected to comment which is being deleted.
     */
    void deleteComment(@NonNull SystemAccount systemAccount, @NonNull Comment comment, @NonNull AbstractEntity entity);

    /**
     * Get {@link Comment} objects for provided {@link SystemAccountToTag} and {@link Pageable}.
     *
     * @param systemAccountToTag {@link SystemAccountToTag} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object with requested page.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccountToTag systemAccountToTag, @NonNull Pageable pageable);

    /**
     * Checks if passed SystemAccountToTag object has defined list of asociated {@link Comment} objects.
     *
     * @param systemAccountToTag {@link SystemAccountToTag} object.
     * @return true/false whether comments exist for provided parent.
     */
    boolean hasComments(@NonNull SystemAccountToTag systemAccountToTag);

    /**
     * Get {@link Comment} objects for provided {@link ConnectorConfigGroup} and {@link Pageable}.
     *
     * @param connectorConfigGroup {@link ConnectorConfigGroup} for which {@link Comment} objects are requested.
     * @param pageable {@link Pageable} object containing requested page of results.
     */
    @Async
    ListenableFuture<Page<Comment>> getComments(@NonNull ConnectorConfigGroup connectorConfigGroup, @NonNull Pageable pageable);

    /**
     * Checks if passed {@link ConnectorConfigGroup} object has defined list of asociated Comment object
     */
    boolean hasComments(@NonNull ConnectorConfigGroup connectorConfigGroup);

}
