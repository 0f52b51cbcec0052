/*
 * Sends stored device backups and backup diffs to email and Slack targets, runs paged backup
 * searches, and exports backups as an in-memory zip archive. sendBackups and sendDiff sort their
 * targets by sender type ordinal and hand each target to a per-channel helper. A ServiceException
 * or NotificationSenderException from one target becomes that target's error message, and the loop
 * moves on to the next target. The backup helpers reload backups from BackupRepository before
 * sending, while the diff helpers and the export read configuration and devices from the
 * earliest-created group. backupSearch combines database filters with an in-memory predicate and
 * scans the database rows in chunks of 500 to build one page and a total match count.
 */
package net.dravevan.service.priv.impl;

import com.hubspot.algebra.Result;
import com.hubspot.slack.client.SlackClient;
import com.hubspot.slack.client.methods.params.files.FilesUploadParams;
import com.hubspot.slack.client.models.response.SlackError;
import com.hubspot.slack.client.models.response.files.FilesUploadResponse;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.jpa.impl.JPAQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.database.repository.TagRepository;
import net.dravevan.business.database.search.QueryDslUtils;
import net.dravevan.business.database.search.SearchEngine;
import net.dravevan.business.diff.legacy.Diff;
import net.dravevan.business.diff.legacy.GroupedDiffResult;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.business.notifications.senders.DiffNotificationSender;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SlackClientBuilder;
import net.dravevan.common.service.mail.MailAttachment;
import net.dravevan.common.service.mail.MailException;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.RichMailMessage;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.DiffResult;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.QBackup;
import net.dravevan.schema.SlackConfig;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.system.Dravevan;
import net.dravevan.unsorted.ExportType;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
public class PrivateBackupServiceImpl implements PrivateBackupService {

    private ApplicationEventPublisher eventPublisher;

    private QueuedMailSender queuedMailSender;
    private EmailConfigRepository emailConfigRepo;

    private SlackClientBuilder slackClientBuilder;
    private SlackConfigRepository slackConfigRepo;

    private BackupRepository backupRepo;
    private TagRepository tagRepo;
    private GroupRepository groupRepo;
    private DeviceRepository deviceRepo;
    private NotificationConfigRepository notificationConfigRepo;

    /**
     * Both diff senders share the same type and are told apart only by the field they are assigned
     * to: sendDiffViaEmail uses emailDiffSender and sendDiffViaSlack uses slackDiffSender.
     */
    private DiffNotificationSender slackDiffSender;
    private DiffNotificationSender emailDiffSender;

    private SearchEngine searchEngine;

    /**
     * Used only to supply getFQDN, which is passed to both diff senders.
     */
    private Dravevan dravevan;

    @Builder
    public PrivateBackupServiceImpl(SearchEngine searchEngine, @NonNull ApplicationEventPublisher eventPublisher,
                                    @NonNull QueuedMailSender queuedMailSender, @NonNull EmailConfigRepository emailConfigRepo,
                                    @NonNull SlackClientBuilder slackClientBuilder, @NonNull SlackConfigRepository slackConfigRepo,
                                    @NonNull BackupRepository backupRepo, @NonNull TagRepository tagRepo,
                                    @NonNull GroupRepository groupRepo, @NonNull DeviceRepository deviceRepo,
                                    @NonNull NotificationConfigRepository notificationConfigRepo, @NonNull DiffNotificationSender slackDiffSender,
                                    @NonNull DiffNotificationSender emailDiffSender, @NonNull Dravevan dravevan) {
        this.searchEngine = searchEngine;
        this.eventPublisher = eventPublisher;
        this.queuedMailSender = queuedMailSender;
        this.emailConfigRepo = emailConfigRepo;
        this.slackClientBuilder = slackClientBuilder;
        this.slackConfigRepo = slackConfigRepo;
        this.backupRepo = backupRepo;
        this.tagRepo = tagRepo;
        this.groupRepo = groupRepo;
        this.deviceRepo = deviceRepo;
        this.notificationConfigRepo = notificationConfigRepo;
        this.slackDiffSender = slackDiffSender;
        this.emailDiffSender = emailDiffSender;
        this.dravevan = dravevan;
    }

    /**
     * Produces one SenderResult per target, in sorted target order, each holding either a success
     * or an error message; an empty target collection yields a result with no sender results.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = ServiceException.class)
    public NotificationSendResult sendBackups(@NonNull Collection<NotificationSenderTarget> senderTargets, @NonNull List<Backup> backups,
                                              @NonNull SystemAccount account, boolean isWindows) {
        NotificationSendResult.NotificationSendResultBuilder builder = NotificationSendResult.builder();

        // Copying into a new list gives a sortable list without mutating the caller's collection,
        // and List.sort is stable, so targets of the same type keep their input order.
        List<NotificationSenderTarget> sortedTargets = new ArrayList<>(senderTargets);
        // lets make sure we're sorting them in the specified oder (email first, slack second)
        sortedTargets.sort(Comparator.comparingInt(s -> s.getSenderType().ordinal()));

        for (NotificationSenderTarget senderTarget : sortedTargets) {
            NotificationSendResult.SenderResult.SenderResultBuilder resultBuilder = NotificationSendResult.SenderResult.builder();
            resultBuilder.senderType(senderTarget.getSenderType());

            try {
                // There is no default branch, so a sender type other than EMAIL or SLACK yields a
                // SenderResult with only senderType set and neither message.
                switch (senderTarget.getSenderType()) {
                    case EMAIL:
                        sendBackupViaEmail(backups, senderTarget.getRecipient(), account, isWindows);

                        resultBuilder.successMessage("Email sent successfully");
                        break;

                    case SLACK:
                        sendBackupViaSlack(backups, senderTarget.getRecipient(), account);

                        resultBuilder.successMessage("Slack message sent successfully");
                        break;
                }
            } catch (ServiceException | NotificationSenderException e) {
                // we're logging this inside the sendBackupVia* methods
                // count just on the client
                resultBuilder.errorMessage("Failed to send, check the log file, please");
            }

            builder.senderResult(resultBuilder.build());
        }

        return builder.build();
    }

    /**
     * Uses the email configuration of the account's group and refuses to send unless it is both
     * configured and enabled, checked in that order.
     */
    private void sendBackupViaEmail(@NonNull List<Backup> backups, @NonNull String mailTo, @NonNull SystemAccount account,
                                    boolean isWindows) throws ServiceException, NotificationSenderException {
        log.info("Sending backup(s) via email");

        EmailConfig emailConfig = emailConfigRepo.findByGroup(account.getGroup());

        if (!emailConfig.isConfigured()) {
            log.warn("Email not configured");

            throw new ServiceException("Unable to send backup(s), email not configured");
        }

        if (!emailConfig.getEnabled()) {
            log.warn("Email is disabled");

            throw new ServiceException("Unable to send backup(s), email is disabled");
        }

        // Reloading by id drops backups deleted since the caller loaded them and sends their
        // current stored content; if only some were deleted, the rest are still sent, and the
        // request fails only when none remain.
        backups = backupRepo.findAll(Util.toIds(backups));
        if (backups == null || backups.isEmpty()) {
            log.warn("Backup(s) has/have been deleted");

            throw new ServiceException("Unable to send backup(s). Not found");
        }
        // The address of the first reloaded backup's device is used in the subject and the
        // attachment names, even when the backups belong to several devices.
        String deviceAddress = backups.get(0).getDevice().getAddress();

        RichMailMessage mailMessage = new RichMailMessage();
        mailMessage.setFrom(emailConfig.getMailFrom());
        mailMessage.setReplyTo(emailConfig.getMailFrom());
        mailMessage.setTo(new String[]{mailTo});

        String subject;
        String text;
        MailAttachment attachment;

        // A single backup is attached as plain text, while two or more are packed into one zip
        // attachment.
        if (backups.size() == 1) {
            Backup backup = backups.get(0);
            subject = String.format("Backup from %s downloaded %s", deviceAddress, Util.formatBackupDate(backup));
            text = "Your backup file is in the attached of this email.";
            byte[] backupBytes = backup.getBytesBackup();
            // The conversion runs only when the content contains no CRLF at all. For example,
            // "a\nb\n" becomes "a\r\nb\r\n", but content that already has a CRLF anywhere is left
            // as it is. Both the String constructor and getBytes use the platform default charset.
            if (isWindows) {
                String backupString = new String(backupBytes);
                if (!backupString.contains("\r\n")) {
                    backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                }
            }
            attachment = new MailAttachment(String.format("Backup_%s_%s.txt", deviceAddress, Util.formatBackupDate(backup)),
                    "text/plain",
                    backupBytes);
        } else {
            byte[] zipFileBytes;
            try {
                zipFileBytes = Util.zipBackups(backups, isWindows);
            } catch (ZipException e) {
                log.warn("Unable to make '.zip' from backups !!!", e);
                String errMsg = e.getMessage();
                // Falls back to the cause's message when the ZipException has none; the resulting
                // message can still be null.
                if (errMsg == null && e.getCause() != null)
                    errMsg = e.getCause().getMessage();

                throw new ServiceException(errMsg);
            }
            subject = String.format("%d backups from %s", backups.size(), deviceAddress);
            text = "Your backups are attached as a .zip file to this email.";
            attachment = new MailAttachment(String.format("Backup_%s.zip", deviceAddress), "application/zip", zipFileBytes);
        }

        mailMessage.setSubject(subject);
        mailMessage.setText(text);
        mailMessage.setMailAttachments(new MailAttachment[]{attachment});

        // A MailException is wrapped into NotificationSenderException, which sendBackups records
        // as this target's failure.
        try {
            queuedMailSender.send(mailMessage);
        } catch (MailException e) {
            log.warn("[sendBackupViaEmail] Failed to send a backup via Email. Reason = '{}','{}'", e.getClass().getSimpleName(),
                    e.getMessage());
            throw new NotificationSenderException(e.getMessage(), e);
        }

        log.info("Backup(s) sent via Email");
    }

    /**
     * Uses the Slack configuration of the account's group and reloads the backups by id, as the
     * email path does, before uploading.
     */
    private void sendBackupViaSlack(@NonNull List<Backup> backups, @NonNull String recipient, @NonNull SystemAccount account) throws ServiceException {
        log.info("Sending backup(s) via Slack");

        SlackConfig slackConfig = slackConfigRepo.findByGroup(account.getGroup());

        if (!slackConfig.isConfigured()) {
            log.warn("Slack not configured");

            throw new ServiceException("Unable to send backup(s), Slack not configured");
        }

        backups = backupRepo.findAll(Util.toIds(backups));
        if (backups == null || backups.isEmpty()) {
            log.warn("Backup has been deleted");

            throw new ServiceException("Unable to send backup, it has been deleted");
        }

        // Each backup is uploaded as its own file. A failure throws in the middle of the loop, so
        // backups uploaded before it stay posted.
        for (Backup backup : backups) {
            String encodedBackup = new String(backup.getBytesBackup());

            SlackClient slackClient = slackClientBuilder.build(slackConfig);
            // createTime is multiplied by 1000 because Date expects milliseconds. SimpleDateFormat
            // uses the JVM default time zone.
            String message = "Backup of '" + backup.getDevice().getAddress() + "' downloaded " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(backup.getCreateTime() * 1000));

            CompletableFuture<Result<FilesUploadResponse, SlackError>> runFuture = slackClient.uploadFile(
                    FilesUploadParams.builder()
                            .addChannels(Objects.nonNull(recipient) ? recipient : slackConfig.getChannelID())
                            .setFilename("backup.txt")
                            .setTitle("Backup of '" + backup.getDevice().getAddress())
                            .setInitialComment(message)
                            .setContent(encodedBackup)
                            .build()
            );

            // join blocks until the upload finishes. A future that completes exceptionally throws
            // CompletionException, which is not one of the exceptions sendBackups catches.
            Result<FilesUploadResponse, SlackError> result = runFuture.join();

            if (result.isErr()) {
                // The isErr check above guarantees there is an error to unwrap, so this call does
                // not throw.
                SlackError error = result.unwrapErrOrElseThrow();

                log.warn("Unable to send backup(s). Reason = '{}'", error);

                throw new ServiceException(error.getError());
            }
        }

        log.info("Backup(s) sent via Slack");
    }

    /**
     * Uses only the argument's id and returns whatever findById returns for it, which is a freshly
     * loaded entity.
     */
    @Override
    public Backup loadBackupWithDevice(@NonNull Backup backup) {
        return backupRepo.findById(backup.getId());
    }

    /**
     * Loads both backups by id, fails with a ServiceException naming the first id that is not
     * found, and wraps the grouped diff together with both backups' devices.
     */
    @Override
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    public DiffResult diff(@NonNull Long origBackupId, @NonNull Long revisedBackupId) throws ServiceException {
        log.info("Making diff with original backup id {} and revised backup id {}", origBackupId, revisedBackupId);

        Backup origBackup = backupRepo.findById(origBackupId);
        if (Objects.isNull(origBackup)) {
            throw new ServiceException(String.format("Backup with ID: %d not found", origBackupId));
        }

        Backup revisedBackup = backupRepo.findById(revisedBackupId);
        if (Objects.isNull(revisedBackup)) {
            throw new ServiceException(String.format("Backup with ID: %d not found", revisedBackupId));
        }

        GroupedDiffResult diffResult = new Diff().diff(origBackup, revisedBackup, false);

        return DiffResult.builder()
                .origDevice(origBackup.getDevice())
                .revDevice(revisedBackup.getDevice())
                .diffResult(diffResult)
                .build();
    }

    /**
     * Tag names come from every tag in the repository, not only the account's. The initial
     * timestamp is the earliest backup create time visible to the account, or the start of the
     * current year when there is none.
     */
    @Override
    public ConfigSearchInitDataDto getConfigSearchInitData(@NonNull SystemAccount account) {
        Set<String> tagNames = tagRepo.findAllTagNames();
        Long initialTimestamp = backupRepo.getFirstBackupCreateTime(account).orElseGet(TimeUtils::getStartOfThisYear);

        return ConfigSearchInitDataDto.builder().tagNames(tagNames).initialTimestamp(initialTimestamp).build();
    }

    @Override
    public NotificationSendResult sendDiff(@NonNull Collection<NotificationSenderTarget> senderTargets, @NonNull Backup original, @NonNull Backup revised, @NonNull DiffSendOptions options) {
        NotificationSendResult.NotificationSendResultBuilder builder = NotificationSendResult.builder();

        List<NotificationSenderTarget> sortedTargets = new ArrayList<>(senderTargets);
        // lets make sure we're sorting them in the specified oder (email first, slack second)
        sortedTargets.sort(Comparator.comparingInt(s -> s.getSenderType().ordinal()));

        for (NotificationSenderTarget senderTarget : sortedTargets) {
            NotificationSendResult.SenderResult.SenderResultBuilder resultBuilder = NotificationSendResult.SenderResult.builder();
            resultBuilder.senderType(senderTarget.getSenderType());

            // A fresh options object is built per target because the helpers fill in the context
            // size on it, so a value set for one target does not carry over to the next.
            DiffSendOptions senderOptions = new DiffSendOptions(options.isOnlyChangedLines(), options.isIgnoreEmptyLines(), options.isChangeByBlock(), options.isFilterDynamicContent());
            senderOptions.setRecipient(senderTarget.getRecipient());
            senderOptions.setContextSize(options.getContextSize());

            try {
                switch (senderTarget.getSenderType()) {
                    case EMAIL:
                        sendDiffViaEmail(original, revised, senderOptions);

                        resultBuilder.successMessage("Email sent successfully");
                        break;

                    case SLACK:
                        sendDiffViaSlack(original, revised, senderOptions);

                        resultBuilder.successMessage("Slack message sent successfully");
                        break;
                }
            } catch (NotificationSenderException | ServiceException e) {
                // we're logging this inside the sendDiffVia* methods
                // count just on the client
                resultBuilder.errorMessage("Failed to send, check the log file, please");
            }

            builder.senderResult(resultBuilder.build());
        }

        return builder.build();
    }

    /**
     * Reads the email, notification and context settings from the earliest-created group, not from
     * a caller's account, and requires the email configuration to be both configured and enabled.
     */
    private void sendDiffViaEmail(@NonNull Backup original, @NonNull Backup revised, @NonNull DiffSendOptions options) throws ServiceException, NotificationSenderException {
        log.info("Sending diff via Email");

        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        EmailConfig emailConfig = emailConfigRepo.findByGroup(group);

        if (!emailConfig.isConfigured()) {
            log.info("Failed to send diff. Email is not configured");

            throw new ServiceException("Email is not configured");
        }

        if (!emailConfig.getEnabled()) {
            log.info("Failed to send diff. Email is disabled");

            throw new ServiceException("Email is disabled");
        }

        NotificationConfig notificationConfig = notificationConfigRepo.findByGroup(group);

        // Only the else branch acts: when the caller gave no context size, the group's configured
        // diff context size is used instead.
        if (!options.hasNoContextSize()) {
            // NOTE: client requested context size, we can continue here
        } else {
            // NOTE: client did not specify a ctx size, get from config
            options.setContextSize(notificationConfig.getDiffContextSize());
        }

        emailDiffSender.sendDiffNotification(original, revised, dravevan.getFQDN(), options, false);

        log.info("Diff sent via Email");
    }

    /**
     * Mirrors sendDiffViaEmail with the Slack configuration of the earliest-created group,
     * requiring it to be configured and enabled before calling the Slack diff sender.
     */
    private void sendDiffViaSlack(@NonNull Backup original, @NonNull Backup revised, @NonNull DiffSendOptions options) throws ServiceException, NotificationSenderException {
        log.info("Sending diff via Slack");

        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        SlackConfig slackConfig = slackConfigRepo.findByGroup(group);

        if (!slackConfig.isConfigured()) {
            log.info("Failed to send diff. Slack is not configured");

            throw new ServiceException("Slack is not configured");
        }

        if (!slackConfig.getEnabled()) {
            log.info("Failed to send diff. Slack is disabled");

            throw new ServiceException("Slack is disabled");
        }

        NotificationConfig notificationConfig = notificationConfigRepo.findByGroup(group);

        if (!options.hasNoContextSize()) {
            // NOTE: client requested context size, we can continue here
        } else {
            // NOTE: client did not specify a ctx size, get from config
            options.setContextSize(notificationConfig.getDiffContextSize());
        }

        slackDiffSender.sendDiffNotification(original, revised, dravevan.getFQDN(), options, false);

        log.info("Diff sent via Slack");
    }

    /**
     * Runs on Spring's async executor. The returned future is created already completed through
     * AsyncResult, so callers get the value once the method body finishes.
     */
    @Override
    @Async
    @Transactional
    public ListenableFuture<BackupSearchResult> backupSearch(@NonNull BackupSearchRequest request, @NonNull SystemAccount owner) {
        Predicate<Backup> searchSpecPredicate;
        try {
            // An invalid regular expression in the search specs ends the search early with a
            // result that carries only the error message.
            searchSpecPredicate = QueryDslUtils.getSearchPredicate(request.getSearchSpecs());
        } catch (PatternSyntaxException e) {
            log.warn("Invalid regex syntax: '{}'", e.getMessage());
            return AsyncResult.forValue(BackupSearchResult.builder().errorMessage(e.getMessage()).build());
        }

        // QueryDSL does not seem to be able to run independent limited queries and then paginate the in-memory data
        // - we need to query for specific pieces of data until we have all relevant data
        // - run the usual query and fetch data in chunks of queryLimit
        // - return only relevant data

        QBackup backup = QBackup.backup;

        // These filters run in the database: the owner's device access expression, the backup
        // filter and the device filter, combined with allOf. The spec predicate is applied later,
        // in memory.
        BooleanExpression backupExpr = QueryDslUtils.backupFilter(backup, request.getBackupFilter());
        BooleanExpression deviceExpr = QueryDslUtils.deviceFilter(backup, request.getDeviceFilter());
        JPAQuery<Backup> query = searchEngine.from(backup).where(Expressions.allOf(QueryDslUtils.deviceSecurityExpression(backup.device, owner),
                backupExpr, deviceExpr));

        // query to get the total count of matching items w/o fetching entities
        long totalBackupCount = query.fetchCount();
        // With no database matches, the result is empty and has no paginator.
        if (totalBackupCount == 0L) {
            return AsyncResult.forValue(BackupSearchResult.builder().build());
        }

        // results 'view'
        SortedMap<Device, Set<Backup>> result = new TreeMap<>(Comparator.comparing(Device::getAddress));

        final long pageSize = request.getPaginator().getPageSize();
        final long queryLimit = 500L; // 500 per query - will fetch backups to memory, backups are quite big and we can't do all in one go

        long currentMatchedItemIndex = 0;
        // For example, offset 20 and page size 10 put matched items with indexes 20 through 29
        // into the result.
        final long firstItemToAddIndex = request.getPaginator().getOffset(); // inclusive
        final long lastItemToAddIndex = firstItemToAddIndex + pageSize; // exclusive
        long totalMatchedItemCount = 0;

        // The fetch join loads each device with its backup so getDevice needs no extra queries.
        // The id tie-breaker makes the order total, so consecutive offsets neither overlap nor
        // skip rows while the data is unchanged.
        query.innerJoin(backup.device).fetchJoin()
                .limit(queryLimit)
                .orderBy(backup.device.address.asc(), backup.createTime.desc(), backup.id.desc());

        // query until we have checked every item in DB
        for (long queryOffset = 0; queryOffset < totalBackupCount; queryOffset += queryLimit) {
            query.offset(queryOffset);
            List<Backup> queryResult = query.fetch();

            // for each item in the query result
            for (Backup b : queryResult) {
                // test with the spec predicate
                if (searchSpecPredicate.test(b)) {
                    totalMatchedItemCount++;

                    // if matches the predicate AND it matches the criteria for items to return, add to result
                    if (currentMatchedItemIndex >= firstItemToAddIndex && currentMatchedItemIndex < lastItemToAddIndex) {
                        // Orders each device's backups newest first, and equal create times are
                        // ordered by higher id first. The comparator never returns 0, so the set
                        // never treats two backups as duplicates, and equal times with a null id
                        // always fall to 1.
                        result.computeIfAbsent(b.getDevice(), k -> new TreeSet<>((backup1, backup2) -> {
                            if (Objects.equals(backup1.getCreateTime(), backup2.getCreateTime()) && Objects.nonNull(backup1.getId()) && Objects.nonNull(backup2.getId())) {
                                return backup1.getId() > backup2.getId() ? -1 : 1;
                            }

                            return backup1.getCreateTime() > backup2.getCreateTime() ? -1 : 1;
                        })).add(b);
                    }

                    // The index advances only for items that pass the predicate, so the
                    // paginator's offset counts matched backups, not database rows.
                    currentMatchedItemIndex++;
                }
            }
        }

        // The paginator is copied from the request with itemCount replaced by the number of
        // in-memory matches.
        return AsyncResult.forValue(BackupSearchResult.builder()
                .resultMap(result)
                .paginator(request.getPaginator().toBuilder().itemCount(totalMatchedItemCount).build())
                .build());
    }

    /**
     * Exports the devices of the earliest-created group. ALL_BACKUPS includes every backup of each
     * device; any other export type includes only the backup with the highest id per device.
     * Devices without backups get no folder.
     */
    @Override
    public ByteArrayInputStream exportBackups(@NonNull ExportType exportType) throws ZipException {
        final boolean isWindows = Util.isWindows();
        final Set<Device> allDevices = deviceRepo.findAllByGroup(groupRepo.findFirstByOrderByCreateTimeAsc());

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);

            for (Device device : allDevices) {
                List<Backup> backups = null;
                if (exportType == ExportType.ALL_BACKUPS) {
                    backups = backupRepo.findByDevice(device);
                } else {
                    Backup backup = backupRepo.findFirstByDeviceOrderByIdDesc(device);

                    if (Objects.nonNull(backup)) {
                        backups = Collections.singletonList(backup);
                    }
                }

                if (Objects.nonNull(backups) && !backups.isEmpty()) {
                    // create new folder with the device address
                    zos.putNextEntry(new ZipEntry(device.getAddress() + "/"));

                    // add files to this directory
                    for (int i = 0; i < backups.size(); i++) {
                        Backup backup = backups.get(i);

                        // The index i is part of the name, so two backups with the same formatted
                        // date still get distinct entry names.
                        ZipEntry backupEntry = new ZipEntry(
                                String.format("%s/Backup_%s_%d.txt", device.getAddress(),
                                        Util.formatBackupDate(backup), i));

                        backupEntry.setSize(backup.getBytesBackup().length);

                        zos.putNextEntry(backupEntry);

                        byte[] backupBytes = backup.getBytesBackup();
                        // Uses the same CRLF rule as the single-backup email: content is converted
                        // only when it contains no CRLF anywhere.
                        if (isWindows) {
                            String backupString = new String(backupBytes);
                            if (!backupString.contains("\r\n")) {
                                backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                            }
                        }
                        zos.write(backupBytes);
                        zos.closeEntry();
                    }
                    zos.closeEntry();
                }
            }
            // Closing writes the zip's central directory, which must happen before the buffer is
            // copied, or the archive would be incomplete.
            zos.close();

            // return zipped backups as InputStream
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (IOException e) {
            // Any IOException from building the archive is rethrown as the declared ZipException.
            throw new ZipException(e);
        }
    }
}
