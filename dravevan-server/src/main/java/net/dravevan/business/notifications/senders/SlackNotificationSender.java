/*
 * Delivers notifications to Slack for one group: `fetchConfig` loads that group's Slack settings,
 * and `onConfigChanged` turns them into the shared `slackClient` that both send methods call
 * directly, so sending relies on an earlier change with an enabled config. `doSendNotification`
 * posts text to the configured channel. `doSendDiffNotification` builds a caption, renders the
 * backup diff, and uploads both as a file to the chosen channel. `sendNotificationTest` posts a
 * fixed message through a separate client built from the given config.
 */
package net.dravevan.business.notifications.senders;

import com.hubspot.algebra.Result;
import com.hubspot.slack.client.SlackClient;
import com.hubspot.slack.client.methods.params.chat.ChatPostMessageParams;
import com.hubspot.slack.client.methods.params.files.FilesUploadParams;
import com.hubspot.slack.client.models.response.SlackError;
import com.hubspot.slack.client.models.response.chat.ChatPostMessageResponse;
import com.hubspot.slack.client.models.response.files.FilesUploadResponse;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.slack.SlackDiffRenderer;
import net.dravevan.business.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.NotificationSenderException;
import net.dravevan.schema.Backup;
import net.dravevan.schema.SlackConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Sends plain and diff notifications to Slack. The live client is rebuilt on every config change
 * and is null while the config is disabled.
 */
public class SlackNotificationSender extends AbstractNotificationSender<SlackConfig> implements DiffNotificationSender {

    private static final Logger log = LoggerFactory.getLogger(SlackNotificationSender.class);
    public static final String SERVICE_NAME = "Slack notifications";

    private static final String TEST_SLACK_MESSAGE = "This is a Slack notification test from Dravevan.";

    /**
     * Source of the per-group Slack settings read by `fetchConfig`.
     */
    private final SlackConfigRepository slackConfigRepo;

    /**
     * Shared by `doSendNotification` and `doSendDiffNotification`; replaced on every
     * `onConfigChanged` call.
     */
    private SlackClient slackClient;
    /**
     * Builds both the live client and the throwaway client used by `sendNotificationTest`.
     */
    private SlackClientBuilder slackClientBuilder;

    /**
     * Stays null until `setNotificationFormatOptions` is called.
     */
    private NotificationFormatOptions notificationFormatOptions;

    public SlackNotificationSender(@NonNull ApplicationContext appContext,
                                   @NonNull SlackClientBuilder slackClientBuilder,
                                   @NonNull SlackConfigRepository slackConfigRepo) {
        super(appContext);

        Assert.notNull(slackClientBuilder, "SlackApiBuilder cannot be null");

        this.slackClientBuilder = slackClientBuilder;
        this.slackConfigRepo = slackConfigRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public SenderType getType() {
        return SenderType.SLACK;
    }

    @Override
    public String getLineSeparator() {
        return "\n";
    }

    @Override
    public boolean supportRecipient() {
        return true;
    }

    @Override
    public String getDefaultRecipient() {
        // Reads the channel from the current config, so it follows config changes; it is the
        // channel for plain messages and the fallback for diff uploads.
        return getConfig().getChannelID();
    }

    @Override
    public String getRecipientAttributeName() {
        return "Channel";
    }

    @Override
    public void setNotificationFormatOptions(@NonNull NotificationFormatOptions notificationFormatOptions) {
        this.notificationFormatOptions = notificationFormatOptions;
    }

    @Override
    SlackConfig fetchConfig() {
        // The config is looked up per group, so each group gets its own channel and token.
        return this.slackConfigRepo.findByGroup(getGroup());
    }

    @Override
    void onConfigChanged(@NonNull SlackConfig config) {
        if (config.getEnabled()) {
            // The token is read from this config object on demand, so the client reflects whatever
            // token that object holds when a request is made.
            slackClient = slackClientBuilder.build(config);
        } else {
            slackClient = null;
        }
    }

    @Override
    void doSendNotification(@NonNull String title, @NonNull String text) {

        // join() blocks until Slack replies. A failed post is only logged and never thrown, unlike
        // the diff upload.
        Result<ChatPostMessageResponse, SlackError> result = slackClient.postMessage(ChatPostMessageParams.builder()
                        .setText(text)
                        .setAsUser(true)
                        .setChannelId(getDefaultRecipient())
                        .build())
                .join();

        if (result.isOk()) {
            log.trace("[sendNotification] Notification ['{}'] sent by Slack.", text);
            // Metrics count only successful deliveries.
            incrementMetrics();
        } else {
            // On the error branch this returns the `SlackError` rather than throwing.
            var slackError = result.unwrapErrOrElseThrow();
            log.warn("[sendNotification] Failed to send a Slack message - '{}'. Error message = '{}'",
                    text, slackError.getError());
        }
    }

    @Override
    public void sendNotificationTest(@NonNull SlackConfig slackConfig) throws NotificationSenderException {
        // The message goes to the channel in the passed config, not the stored one, and the live
        // `slackClient` is left as it was.
        if (slackConfig != null && slackConfig.getEnabled()) {

            SlackClient slackClient = slackClientBuilder.build(slackConfig);

            Result<ChatPostMessageResponse, SlackError> result = slackClient.postMessage(ChatPostMessageParams.builder()
                            .setText(TEST_SLACK_MESSAGE)
                            .setAsUser(true)
                            .setChannelId(slackConfig.getChannelID())
                            .build())
                    .join();

            if (result.isErr()) {
                var slackError = result.unwrapErrOrElseThrow();
                log.warn("Failed to send test slack message. Reason = '{}'", slackError.getError());
                // Slack's error text becomes the exception message, so the caller can show why the
                // test failed.
                throw new NotificationSenderException(slackError.getError());
            }
        } else {
            // A disabled config fails the test outright instead of skipping it silently.
            throw new NotificationSenderException("Internal error - Slack sender not configured correctly");
        }
    }

    @Override
    void doSendDiffNotification(@NonNull Backup oldBackup,
                                @NonNull Backup newBackup,
                                @NonNull FQDN fqdn,
                                @NonNull DiffSendOptions options,
                                boolean scheduled) throws NotificationSenderException {

        // Caption shown above the uploaded diff file. Scheduled sends and manual requests use
        // different wording.
        StringBuilder initialComment = new StringBuilder();

        if (scheduled) {
            initialComment.append("Dravevan detected a configuration change on your device.");

            // notificationFormatOptions must be set before a scheduled diff is sent. It is read
            // only on this path.
            if (notificationFormatOptions.isFqdnInNotificationText()) {
                initialComment.append(getLineSeparator());

                // When the FQDN is not available, "Unknown" is written instead of an empty value.
                initialComment.append("System: ")
                        .append(fqdn.isAvailable() ? fqdn.getValue() : "Unknown");
            }

            initialComment.append(getLineSeparator());
            initialComment.append(getLineSeparator());

            initialComment.append("Device: ");
            initialComment.append(newBackup.getDevice().getAddress());
            // Spring's `isEmpty` is true for null as well as "", so a missing description adds no
            // dash.
            if (!StringUtils.isEmpty(newBackup.getDevice().getDescription())) {
                initialComment.append(" - ");
                initialComment.append(newBackup.getDevice().getDescription());
            }
        } else {
            initialComment.append("Configuration diff for '");
            initialComment.append(newBackup.getDevice().getAddress());
            initialComment.append("'");
            if (!StringUtils.isEmpty(newBackup.getDevice().getDescription())) {
                initialComment.append(" ('");
                initialComment.append(newBackup.getDevice().getDescription());
                initialComment.append("')");
            }

            boolean multiDeviceDiff = false;

            // Devices are compared with `equals`, so two backups of one device give a
            // single-device caption. Example: new device r2 and old device r1, neither with a
            // description, give "Configuration diff for 'r2' & 'r1' devices."; the same device
            // gives "Configuration diff for 'r2' device."
            if (!Objects.equals(oldBackup.getDevice(), newBackup.getDevice())) {
                multiDeviceDiff = true;

                initialComment.append(" & '");
                initialComment.append(oldBackup.getDevice().getAddress());
                initialComment.append("'");
                if (!StringUtils.isEmpty(oldBackup.getDevice().getDescription())) {
                    initialComment.append(" ('");
                    initialComment.append(oldBackup.getDevice().getDescription());
                    initialComment.append("')");
                }
            }
            initialComment.append(" device");
            // Adds the plural "s" only when the two backups come from different devices.
            initialComment.append(multiDeviceDiff ? "s" : "");
            initialComment.append(".");
        }

        // When the options carry no context size, `DEFAULT_CONTEXT_SIZE` is used; the other
        // renderer flags are copied from the options unchanged.
        BackupDiffRendererContext context = new BackupDiffRendererContext.Builder()
                .contextSize(options.hasNoContextSize() ? DiffSendOptions.DEFAULT_CONTEXT_SIZE : options.getContextSize())
                .changeLinesByBlock(options.isChangeByBlock())
                .ignoreEmptyLines(options.isIgnoreEmptyLines())
                .filterDynamicContent(options.isFilterDynamicContent())
                .build();

        String content;
        try {
            // A render failure does not abort the send. The error text is uploaded as the file
            // content instead.
            content = SlackDiffRenderer.INSTANCE.render(oldBackup, newBackup, context);
        } catch (DiffRendererException e) {
            // Some exceptions have no message, so the class name is logged instead to keep the log
            // line meaningful.
            log.warn("Error occurs while generating diff. Reason = '{}'",
                    Objects.isNull(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
            // Here a null message is appended as the text "null", because string concatenation
            // converts it.
            content = "Error occurred while generating diff. " + e.getMessage();
        }

        // A recipient given in the options overrides the configured channel for this upload only.
        // The rendered text is sent as the file body under a fixed file name and title.
        Result<FilesUploadResponse, SlackError> result = slackClient.uploadFile(FilesUploadParams.builder()
                        .addChannels(options.hasRecipient() ? options.getRecipient() : getDefaultRecipient())
                        .setFilename("Configuration_change.diff")
                        .setTitle("Configuration change")
                        .setInitialComment(initialComment.toString())
                        .setContent(content)
                        .build())
                .join();

        if (result.isOk()) {
            log.trace("[sendDiffNotification] Diff notification sent by Slack.");
            // As with plain messages, only a successful upload is counted.
            incrementMetrics();
        } else {
            var error = result.unwrapErrOrElseThrow();
            log.warn("[sendDiffNotification] Failed to send a diff via Slack. Reason = '{}'", error.getError());

            // Unlike plain messages, a failed diff upload is thrown to the caller.
            throw new NotificationSenderException(error.getError());
        }
    }
}
