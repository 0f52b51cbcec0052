package net.dravevan.service.pub.vaadin;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.support.PostMethodCallback;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.PublicService;

import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each channel (email, Slack, Pushover) has save, get and test operations keyed by Group. Saves
 * use a read-write transaction, gets a read-only one, and tests run asynchronously and report
 * through a callback.
 */
public interface VaadinNotificationsService extends PublicService {

    /**
     * Generates {@link Set} of {@link NotificationSenderStatus} containing information about notification senders.
     *
     * @return {@link Set} containing information about available notification senders.
     */
    Set<NotificationSenderStatus> getSenderStatuses();

    /* region EmailConfiguration */

    /**
     * Perform full save of {@link EmailConfig} object to the database.
     *
     * @param objectToSave {@link EmailConfig} object which is saved.
     */
    @Transactional
    void saveEmailConfig(@NonNull EmailConfig objectToSave, @NonNull Group group);

    /**
     * Retrieves {@link EmailConfig} object from the database.
     *
     * @return {@link EmailConfig} object which was retrieved.
     */
    @Transactional(readOnly = true)
    EmailConfig getEmailConfig(@NonNull Group group);

    /**
     * Runs on the async executor and returns at once. Because the method is void, the test outcome
     * reaches the caller only through the callback. An exception thrown here goes to Spring's
     * async uncaught-exception handler, not to the caller. Unlike the save and get methods, it
     * declares no transaction.
     */
    @Async
    void runEmailConfigTest(@NonNull EmailConfig objectToTest, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /* endregion*/

    /* region SlackConfig saving, retrieving and testing. */

    /**
     * Perform full save of {@link SlackConfig} object to the database.
     *
     * @param objectToSave {@link SlackConfig} object which is saved.
     */
    @Transactional
    void saveSlackConfig(@NonNull SlackConfig objectToSave, @NonNull Group group);

    /**
     * Retrieves {@link SlackConfig} object from the database.
     *
     * @return {@link SlackConfig} object which was retrieved.
     */
    @Transactional(readOnly = true)
    SlackConfig getSlackConfig(@NonNull Group group);

    /**
     * Runs test on given {@link SlackConfig}. Callbacks for success and undone operations
     * are set in given {@link PostMethodCallback} object.
     *
     * @param objectToTest {@link SlackConfig} object for which will be test performed.
     * @param callback {@link PostMethodCallback} object containing callback actions after execution.
     */
    @Async
    void runSlackConfigTest(@NonNull SlackConfig objectToTest, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /* endregion */

    /* region PushoverConfig saving, retrieving and testing. */

    /**
     * Perform full save of {@link PushoverConfig} object to the database.
     *
     * @param objectToSave {@link PushoverConfig} object which is saved.
     */
    @Transactional
    void savePushoverConfig(@NonNull PushoverConfig objectToSave, @NonNull Group group);

    /**
     * Retrieves {@link PushoverConfig} object from the database.
     *
     * @return {@link PushoverConfig} object which was retrieved.
     */
    @Transactional(readOnly = true)
    PushoverConfig getPushoverConfig(@NonNull Group group);

    /**
     * Runs test on given {@link PushoverConfig}. Callbacks for success and undone operations
     * are set in given {@link PostMethodCallback} object.
     *
     * @param objectToTest {@link PushoverConfig} object for which will be test performed.
     * @param callback {@link PostMethodCallback} object containing callback actions after execution.
     */
    @Async
    void runPushoverConfigTest(@NonNull PushoverConfig objectToTest, @NonNull PostMethodCallback<NotificationTestResult> callback);

    /* endregion */

    /* region NotificationConfig */

    /**
     * Retrieves {@link NotificationConfig} for specific group.
     *
     * @param group {@link Group} object.
     * @return {@link NotificationConfig} object.
     */
    @Transactional(readOnly = true)
    NotificationConfig getNotificationConfig(@NonNull Group group);

    /**
     * Saves {@link NotificationConfig} object inside the database.
     *
     * @param config {@link NotificationConfig} to save.
     */
    @Transactional
    void saveNotificationConfig(@NonNull NotificationConfig config, @NonNull Group group);

    /* endregion */

}
