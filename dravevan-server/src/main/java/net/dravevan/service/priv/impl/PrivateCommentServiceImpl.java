/*
 * Answers comment queries and records comment changes for many entity kinds by delegating to
 * CommentRepository. Each kind has a pair of methods: hasComments runs a count query and tests
 * whether it is above zero, and getComments fetches one page and wraps it in a future. All
 * getComments overloads except the ConnectorConfigGroup one are @Async. saveComment and
 * deleteComment change the repository first and then publish a CommentEvent through the
 * ApplicationEventPublisher, so listeners only hear about a change after the repository call
 * returns. Both collaborators are supplied through the Lombok builder.
 */
package net.dravevan.service.priv.impl;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.CommentRepository;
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
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * The fields are neither final nor checked, so a builder call must set both eventPublisher and
 * commentRepo before any method is used.
 */
@Slf4j
@Builder
public class PrivateCommentServiceImpl implements PrivateCommentService {

    private ApplicationEventPublisher eventPublisher;
    private CommentRepository commentRepo;

    @Override
    public boolean hasComments(@NonNull Backup backup) {
        // A count of zero gives false. Only the count query runs, so no comment rows are loaded
        // just to answer this check.
        return commentRepo.countAllByBackup(backup) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull Backup backup,
            @NonNull Pageable pageable) {

        // AsyncResult only wraps a page that is already computed. When Spring's proxy applies
        // @Async, the repository query runs on the executor thread and the caller gets the future
        // at once. A call made from inside this class skips the proxy, so the query runs on the
        // calling thread.
        return new AsyncResult<>(commentRepo.findAllByBackupOrderByCreateTimeDesc(backup, pageable));
    }

    @Override
    public boolean hasComments(@NonNull DeviceCredential deviceCredential) {
        return commentRepo.countAllByDeviceCredential(deviceCredential) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull DeviceCredential deviceCredential,
            @NonNull Pageable pageable) {

        return new AsyncResult<>(commentRepo.findAllByDeviceCredentialOrderByCreateTimeDesc(deviceCredential, pageable));
    }

    @Override
    public boolean hasComments(@NonNull Tag tag) {
        return commentRepo.countAllByTag(tag) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull Tag tag,
            @NonNull Pageable pageable) {

        return new AsyncResult<>(commentRepo.findAllByTagOrderByCreateTimeDesc(tag, pageable));
    }

    @Override
    public boolean hasComments(@NonNull Schedule schedule) {
        return commentRepo.countAllBySchedule(schedule) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull Schedule schedule,
            @NonNull Pageable pageable) {

        return new AsyncResult<>(commentRepo.findAllByScheduleOrderByCreateTimeDesc(schedule, pageable));
    }

    @Override
    public boolean hasComments(@NonNull Device device) {
        return commentRepo.countAllByDevice(device) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(Device device, Pageable pageable) {
        return new AsyncResult<>(commentRepo.findAllByDeviceOrderByCreateTimeDesc(device, pageable));
    }

    @Override
    public boolean hasComments(@NonNull ApiToken token) {
        return commentRepo.countAllByToken(token) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(ApiToken token, Pageable pageable) {
        return new AsyncResult<>(commentRepo.findAllByTokenOrderByCreateTimeDesc(token, pageable));
    }

    @Override
    public boolean hasComments(@NonNull SystemAccount account) {
        return commentRepo.countAllByAccount(account) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull SystemAccount account,
            @NonNull Pageable pageable) {

        return new AsyncResult<>(commentRepo.findAllByAccountOrderByCreateTimeDesc(account, pageable));
    }

    @Override
    public boolean hasComments(@NonNull EnablePassword enablePassword) {
        return commentRepo.countAllByEnablePassword(enablePassword) > 0;
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull EnablePassword enablePassword,
            @NonNull Pageable pageable) {

        return new AsyncResult<>(commentRepo.findAllByEnablePasswordOrderByCreateTimeDesc(enablePassword, pageable));
    }

    @Override
    public Comment saveComment(
            @NonNull SystemAccount account,
            @NonNull Comment comment,
            @NonNull AbstractEntity commentTarget) {

        // The event is built from the instance that save returns, not from the argument. If save
        // throws, no ADD event is published.
        Comment savedComment = commentRepo.save(comment);
        eventPublisher.publishEvent(new CommentEvent(account, commentTarget, EntityOperation.ADD, savedComment, Comment.class));
        return savedComment;
    }

    @Override
    public void deleteComment(
            @NonNull SystemAccount account,
            @NonNull Comment comment,
            @NonNull AbstractEntity commentTarget) {

        // The row is deleted by id only. The event then carries the comment object the caller
        // passed in, without reloading it. commentTarget is used only to fill the event.
        commentRepo.delete(comment.getId());
        eventPublisher.publishEvent(new CommentEvent(account, commentTarget, EntityOperation.REMOVE, comment, Comment.class));
    }

    @Override
    @Async
    public ListenableFuture<Page<Comment>> getComments(
            @NonNull SystemAccountToTag accToTag,
            @NonNull Pageable pageable) {

        // The repository method name here has no create-time ordering, unlike the earlier
        // overloads, so the order of rows in the page depends only on the pageable and the query
        // itself.
        return new AsyncResult<>(commentRepo.findAllByAccountToTag(accToTag, pageable));
    }

    @Override
    public boolean hasComments(@NonNull SystemAccountToTag accToTag) {
        return commentRepo.countAllByAccountToTag(accToTag) > 0;
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(
            ConnectorConfigGroup conToTag,
            Pageable pageable) {

        // This overload has no @Async, so the query runs on the caller's thread and the returned
        // future is already complete.
        return new AsyncResult<>(commentRepo.findAllByConnectorConfigGroup(conToTag, pageable));
    }

    @Override
    public boolean hasComments(ConnectorConfigGroup conToTag) {
        return commentRepo.countAllByConnectorConfigGroup(conToTag) > 0;
    }
}
