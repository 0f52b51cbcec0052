/*
 * Wraps a private comment service for the Vaadin UI layer: each method logs the acting user's name
 * from userInfo, then forwards its arguments unchanged to privateCommentService and returns that
 * service's result. Saves and deletes are logged at info level, while existence checks and page
 * fetches are logged at trace, so routine reads stay out of normal logs. The hasComments and
 * getComments overloads come in pairs per entity type, one answering synchronously with a boolean
 * and the other returning a ListenableFuture of a page. Both collaborators must be present before
 * any call, because the username lookup runs ahead of every delegation.
 */
package net.dravevan.service.pub.vaadin.impl;

import lombok.Builder;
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
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

@Builder
public class VaadinCommentServiceImpl implements VaadinCommentService {

    private static final Logger log = LoggerFactory.getLogger(VaadinCommentServiceImpl.class);

    /**
     * Supplies the username for every log line; each method calls getUsername() on it before
     * delegating, so if it is null the call ends in a NullPointerException and nothing reaches the
     * private service.
     */
    @Autowired
    DravevanUser userInfo;

    /**
     * All persistence and lookup work happens in this delegate; no method here alters arguments or
     * results on the way through.
     */
    @NonNull
    private final PrivateCommentService privateCommentService;


    /**
     * Lombok null-checks all three arguments on entry, so a null comment or target fails before
     * anything is logged; account is passed through for the private service to act on.
     */
    @Override
    public void deleteComment(@NonNull SystemAccount account, @NonNull Comment comment, @NonNull AbstractEntity commentTarget) {
        log.info("User '{}' deleting '{}' for '{}'", userInfo.getUsername(), comment, commentTarget);
        this.privateCommentService.deleteComment(account, comment, commentTarget);
    }

    /**
     * Callers should keep the returned Comment rather than the argument, since the private service
     * decides what is returned and the two need not be the same object.
     */
    @Override
    public Comment saveComment(@NonNull SystemAccount account, @NonNull Comment comment, @NonNull AbstractEntity commentTarget) {
        log.info("User '{}' saving new '{}' for '{}'", userInfo.getUsername(), comment, commentTarget);
        return this.privateCommentService.saveComment(account, comment, commentTarget);
    }

    /**
     * Answers synchronously, unlike getComments, so it can be used to decide whether to fetch a
     * page at all.
     */
    @Override
    public boolean hasComments(@NonNull Backup backup) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), backup);
        return this.privateCommentService.hasComments(backup);
    }

    /**
     * The future is handed back untouched; the page and any failure arrive only when it completes,
     * so callers must attach a callback or wait on it. The trace line logs the user but not the
     * backup.
     */
    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull Backup backup, @NonNull Pageable pageable) {
        log.trace("User '{}' getting backup comments", userInfo.getUsername());
        return this.privateCommentService.getComments(backup, pageable);
    }

    /**
     * Same pattern as the backup pair: a blocking boolean check, then an asynchronous page for the
     * same entity.
     */
    @Override
    public boolean hasComments(@NonNull DeviceCredential deviceCredential) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), deviceCredential);
        return this.privateCommentService.hasComments(deviceCredential);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull DeviceCredential deviceCredential, @NonNull Pageable pageable) {
        log.trace("User '{}' getting device credential comments", userInfo.getUsername());
        return this.privateCommentService.getComments(deviceCredential, pageable);
    }

    @Override
    public boolean hasComments(@NonNull Tag tag) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), tag);
        return this.privateCommentService.hasComments(tag);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull Tag tag, @NonNull Pageable pageable) {
        log.trace("User '{}' getting tag comments", userInfo.getUsername());
        return this.privateCommentService.getComments(tag, pageable);
    }

    @Override
    public boolean hasComments(@NonNull Schedule schedule) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), schedule);
        return this.privateCommentService.hasComments(schedule);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull Schedule schedule, @NonNull Pageable pageable) {
        log.trace("User '{}' getting schedule comments", userInfo.getUsername());
        return this.privateCommentService.getComments(schedule, pageable);
    }

    /**
     * The Device, Tag, Schedule, ApiToken and EnablePassword overloads differ only in the
     * parameter type, which selects the matching overload on the private service at compile time.
     */
    @Override
    public boolean hasComments(@NonNull Device device) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), device);
        return this.privateCommentService.hasComments(device);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull Device device, @NonNull Pageable pageable) {
        log.trace("User '{}' getting device comments", userInfo.getUsername());
        return this.privateCommentService.getComments(device, pageable);
    }

    @Override
    public boolean hasComments(@NonNull ApiToken token) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), token);
        return this.privateCommentService.hasComments(token);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull ApiToken token, @NonNull Pageable pageable) {
        log.trace("User '{}' getting api token comments", userInfo.getUsername());
        return this.privateCommentService.getComments(token, pageable);
    }

    /**
     * Here account is the entity whose own comments are checked, not the acting account that
     * saveComment and deleteComment receive.
     */
    @Override
    public boolean hasComments(@NonNull SystemAccount account) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), account);
        return this.privateCommentService.hasComments(account);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccount account, @NonNull Pageable pageable) {
        log.trace("User '{}' getting system account comments", userInfo.getUsername());
        return this.privateCommentService.getComments(account, pageable);
    }

    @Override
    public boolean hasComments(@NonNull EnablePassword enablePassword) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), enablePassword);
        return this.privateCommentService.hasComments(enablePassword);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull EnablePassword enablePassword, @NonNull Pageable pageable) {
        log.trace("User '{}' getting enable password comments", userInfo.getUsername());
        return this.privateCommentService.getComments(enablePassword, pageable);
    }

    /**
     * For this type the page fetch is declared before the existence check, which has no effect
     * because the methods share no state.
     */
    @Override
    public ListenableFuture<Page<Comment>> getComments(@NonNull SystemAccountToTag accToTag, @NonNull Pageable pageable) {
        log.trace("User '{}' getting system account to tag relationship comments", userInfo.getUsername());
        return this.privateCommentService.getComments(accToTag, pageable);
    }

    @Override
    public boolean hasComments(@NonNull SystemAccountToTag accToTag) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), accToTag);
        return this.privateCommentService.hasComments(accToTag);
    }

    @Override
    public ListenableFuture<Page<Comment>> getComments(ConnectorConfigGroup conToTag, Pageable pageable) {
        log.trace("User '{}' getting system account to tag relationship comments", userInfo.getUsername());
        return this.privateCommentService.getComments(conToTag, pageable);
    }

    @Override
    public boolean hasComments(ConnectorConfigGroup conToTag) {
        log.trace("User '{}' checking if '{}' has comments ", userInfo.getUsername(), conToTag);
        return this.privateCommentService.hasComments(conToTag);
    }
}
