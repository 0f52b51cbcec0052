/*
 * Registers the server's private service layer as Spring beans. Each bean method builds one
 * implementation through its builder, using the constructor-injected collaborators and
 * repositories fetched by class from the shared RepositoryProvider. Several collaborators, such as
 * the discovery backup service, the notification senders and the licensing client, go into more
 * than one service, so those services work on the same instances. A few beans are passed into
 * other beans through direct method calls: tagService, connectorCreateOp and
 * deviceOutputFlushTaskScheduler. A final provider bean collects every PrivateService bean in the
 * context.
 */
package net.dravevan.service.cfg;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.aaa.RadiusAAAProvider;
import net.dravevan.business.core.CoreClient;
import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.core.InternalInteractionService;
import net.dravevan.business.core.InternalNetworkScanService;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.business.database.repository.ApiTokenRepository;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.CommentRepository;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.EnablePasswordRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.ScannedDeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemAccountToTagRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.TagRepository;
import net.dravevan.business.database.repository.WidgetMetadataRepository;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.business.database.search.SearchEngine;
import net.dravevan.business.file.DeviceOutputFile;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.importer.ImportHandler;
import net.dravevan.business.importer.ImportNetxmsService;
import net.dravevan.business.importer.ImportPRTGService;
import net.dravevan.business.importer.ImportPowercodeService;
import net.dravevan.business.importer.ImportZabbixService;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.notifications.handlers.NotificationHandler;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.SlackClientBuilder;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.business.token.TokenFactory;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.DeleteBackupService;
import net.dravevan.service.DeleteHistoryJobService;
import net.dravevan.service.PrivateService;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateDeviceInteractionService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.priv.PrivateImportService;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.service.priv.PrivateWidgetMetadataService;
import net.dravevan.service.priv.impl.PrivateBackupServiceImpl;
import net.dravevan.service.priv.impl.PrivateCommentServiceImpl;
import net.dravevan.service.priv.impl.PrivateCredentialServiceImpl;
import net.dravevan.service.priv.impl.PrivateDeviceInteractionServiceImpl;
import net.dravevan.service.priv.impl.PrivateDeviceServiceImpl;
import net.dravevan.service.priv.impl.PrivateHistoryServiceImpl;
import net.dravevan.service.priv.impl.PrivateImportServiceImpl;
import net.dravevan.service.priv.impl.PrivateNetworkScanServiceImpl;
import net.dravevan.service.priv.impl.PrivateNotificationServiceImpl;
import net.dravevan.service.priv.impl.PrivateScheduleServiceImpl;
import net.dravevan.service.priv.impl.PrivateSettingsServiceImpl;
import net.dravevan.service.priv.impl.PrivateTagServiceImpl;
import net.dravevan.service.priv.impl.PrivateUserManagementServiceImpl;
import net.dravevan.service.priv.impl.PrivateWidgetMetadataServiceImpl;
import net.dravevan.service.priv.impl.core.connector.ConnectorCreateOp;
import net.dravevan.service.priv.impl.core.connector.ConnectorCreateOpImpl;
import net.dravevan.system.Dravevan;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@RequiredArgsConstructor
public class PrivateServiceConfiguration {


    /**
     * Passed only to the widget metadata service.
     */
    private final ObjectMapper objectMapper;


    /**
     * The context is passed as eventPublisher to most services, which works because
     * ApplicationContext extends ApplicationEventPublisher. The settings service receives it whole
     * as appContext.
     */
    private final ApplicationContext appContext;

    /**
     * Passed only to the settings service.
     */
    private final FileSystemProperties fileSystemProperties;

    /**
     * Shared by the device interaction service and the settings service.
     */
    private final CoreClient coreClient;

    /**
     * Shared by the device, network scan and settings services.
     */
    private final LicensingClient licensingClient;

    /**
     * Passed only to the import service.
     */
    private final ImportHandler importHandler;

    /**
     * Passed only to the user management service, together with the RADIUS provider and the token
     * factory.
     */
    private final PasswordEncoder passwordEncoder;


    private final RadiusAAAProvider radiusAAAProvider;


    /**
     * Passed only to the device service.
     */
    private final LicenseOperationLock lock;


    private final TokenFactory tokenFactory;


    /**
     * Passed only to the network scan service.
     */
    private final ScanTargetsCalculator scanTargetsCalculator;


    /**
     * Used only by the backup service, alongside the Slack client builder and the email and Slack
     * config repositories.
     */
    private final QueuedMailSender queueMailSender;


    private final SlackClientBuilder slackClientBuilder;


    /**
     * Passed only to the network scan service.
     */
    private final DevicesSyncer devicesSyncer;


    /**
     * Passed only to the settings service, which also gets the single-thread flush scheduler.
     */
    private final DeviceOutputFile deviceOutputFile;


    /**
     * The same instance serves as the backup service's emailDiffSender and as the notification
     * service's emailNotificationSender.
     */
    private final NotificationSender<EmailConfig> emailNotificationSender;


    /**
     * The same instance serves as the backup service's slackDiffSender and as the notification
     * service's slackNotificationSender.
     */
    private final NotificationSender<SlackConfig> slackNotificationSender;


    /**
     * Passed only to the notification service, which alone handles Pushover configs here.
     */
    private final NotificationSender<PushoverConfig> pushoverNotificationSender;


    /**
     * Passed only to the notification service.
     */
    private final NotificationHandler<NotificationConfig> notificationHandler;


    /**
     * The most widely shared collaborator. The credential, device, schedule, settings and tag
     * services all receive this one instance.
     */
    private final DiscoveryBackupService discoveryBackupService;


    /**
     * Shared by the network scan service and the schedule service.
     */
    private final InternalNetworkScanService internalNetworkScanService;


    /**
     * Shared by the device interaction service and the schedule service.
     */
    private final InternalInteractionService internalInteractionService;


    /**
     * Shared by the schedule and settings services, as is the history job deletion service below.
     */
    private final DeleteBackupService deleteBackupService;


    private final DeleteHistoryJobService deleteHistoryJobService;


    /**
     * The NetXMS, Zabbix and Powercode import services each go to both the import service and the
     * schedule service.
     */
    private final ImportNetxmsService importNetxmsService;


    private final ImportZabbixService importZabbixService;


    private final ImportPowercodeService importPowercodeService;


    /**
     * Passed to the import service together with the PRTG config repository.
     */
    private final ImportPRTGService importPRTGService;


    /**
     * Passed only to the backup service.
     */
    private final Dravevan dravevan;


    /**
     * Shared by the backup service and the settings service.
     */
    private final SearchEngine searchEngine;


    /**
     * Every repository in this class comes from here through lookup(Class). Each lookup runs when
     * the enclosing bean method runs, so a repository missing from the provider shows up as a
     * failure to create that service bean.
     */
    private final RepositoryProvider repoProvider;




    /**
     * Spring fills the collection with every bean in the context assignable to PrivateService. The
     * provider therefore depends on each such bean, and those beans are created before it. Which
     * of the services below are included depends on whether their declared types extend
     * PrivateService.
     */
    @Bean
    PrivateServiceProvider privateServiceProvider(Collection<PrivateService> privateServices) {
        return PrivateServiceProvider.builder()
                .privateServices(privateServices)
                .build();
    }

    /**
     * Reads and writes connector config groups, connector configs, tags and ports. settingsService
     * receives this bean by calling connectorCreateOp(), which through the configuration proxy
     * returns this same singleton.
     */
    @Bean
    ConnectorCreateOp connectorCreateOp() {
        return ConnectorCreateOpImpl.builder()
                .connectorConfigGroupRepo(repoProvider.lookup(ConnectorConfigGroupRepository.class))
                .connectorConfigRepo(repoProvider.lookup(ConnectorConfigRepository.class))
                .tagRepo(repoProvider.lookup(TagRepository.class))
                .portRepo(repoProvider.lookup(PortRepository.class))
                .build();
    }

    /**
     * Because it is returned as a bean, the container initializes it
     * (ExecutorConfigurationSupport.afterPropertiesSet) and shuts it down when the context closes.
     * An instance built elsewhere with new would need that lifecycle handled by hand.
     * settingsService is the only consumer shown, and it gets this singleton through the proxied
     * method call.
     */
    @Bean
    ThreadPoolTaskScheduler deviceOutputFlushTaskScheduler() {
        final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // With a single thread, tasks scheduled here run strictly one after another and never
        // overlap. If one flush runs long, every later scheduled task is delayed until it returns.
        scheduler.setPoolSize(1);
        // The prefix is combined with a running counter, so the one worker thread is named
        // device-output-flush-1. That name identifies it in thread dumps and logs.
        scheduler.setThreadNamePrefix("device-output-flush-");

        return scheduler;
    }

    /**
     * Has two routes for notifications. The diff senders are the shared NotificationSender beans.
     * The queued mail sender and Slack client builder are paired with their own email and Slack
     * config repositories. The backup service also gets the search engine and the Dravevan system
     * object.
     */
    @Bean
    PrivateBackupService backupService() {
        return PrivateBackupServiceImpl.builder()
                .searchEngine(this.searchEngine)
                .eventPublisher(this.appContext)
                .queuedMailSender(this.queueMailSender)
                .emailConfigRepo(repoProvider.lookup(EmailConfigRepository.class))
                .slackClientBuilder(this.slackClientBuilder)
                .slackConfigRepo(repoProvider.lookup(SlackConfigRepository.class))
                .backupRepo(repoProvider.lookup(BackupRepository.class))
                .tagRepo(repoProvider.lookup(TagRepository.class))
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .notificationConfigRepo(repoProvider.lookup(NotificationConfigRepository.class))
                .slackDiffSender(this.slackNotificationSender)
                .emailDiffSender(this.emailNotificationSender)
                .dravevan(this.dravevan)
                .build();
    }

    /**
     * The smallest service bean: an event publisher and the comment repository only.
     */
    @Bean
    PrivateCommentService commentService() {
        return PrivateCommentServiceImpl.builder()
                .eventPublisher(this.appContext)
                .commentRepo(repoProvider.lookup(CommentRepository.class))
                .build();
    }

    /**
     * tagService() returns the container's singleton tag service through the proxy. This service
     * and the schedule service therefore share one tag service with every other consumer of that
     * bean. The call also makes this bean depend on the tag bean.
     */
    @Bean
    PrivateCredentialService credentialService() {
        return PrivateCredentialServiceImpl.builder()
                .eventPublisher(this.appContext)
                .discoveryBackupService(this.discoveryBackupService)
                .privateTagService(tagService())
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .dcRepo(repoProvider.lookup(DeviceCredentialRepository.class))
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .systemSettingsRepo(repoProvider.lookup(SystemSettingsRepository.class))
                .deviceConnectionRepo(repoProvider.lookup(DeviceConnectionRepository.class))
                .enablePasswordRepo(repoProvider.lookup(EnablePasswordRepository.class))
                .build();
    }

    /**
     * Combines the core client and the internal interaction service with repositories for
     * interaction configs, output groups, interacted devices, devices and config push history.
     */
    @Bean
    PrivateDeviceInteractionService deviceInteractionService() {
        return PrivateDeviceInteractionServiceImpl.builder()
                .eventPublisher(this.appContext)
                .coreClient(this.coreClient)
                .interactionConfigRepo(repoProvider.lookup(InteractionConfigRepository.class))
                .interactionOutputGroupRepo(repoProvider.lookup(InteractionOutputGroupRepository.class))
                .interactedDeviceRepo(repoProvider.lookup(InteractedDeviceRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .internalInteractionService(this.internalInteractionService)
                .pushHistoryRepo(repoProvider.lookup(ConfigPushHistoryRepository.class))
                .build();
    }

    /**
     * The only service given the license operation lock. It also holds the licensing client and
     * the discovery backup service, plus repositories spanning devices, backups, schedules,
     * groups, accounts, connections, import history and scan history.
     */
    @Bean
    PrivateDeviceService deviceService() {
        return PrivateDeviceServiceImpl.builder()
                .eventPublisher(this.appContext)
                .discoveryBackupService(this.discoveryBackupService)
                .licensingClient(this.licensingClient)
                .lock(this.lock)
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .backupRepo(repoProvider.lookup(BackupRepository.class))
                .scheduleRepo(repoProvider.lookup(ScheduleRepository.class))
                .systemSettingsRepo(repoProvider.lookup(SystemSettingsRepository.class))
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .importJobRepo(repoProvider.lookup(ImportHistoryJobRepository.class))
                .systemAccountRepo(repoProvider.lookup(SystemAccountRepository.class))
                .deviceConnectionRepo(repoProvider.lookup(DeviceConnectionRepository.class))
                .scanHistoryRepo(repoProvider.lookup(NetworkScanHistoryRepository.class))
                .build();
    }

    /**
     * Built only from the four history repositories for device jobs, import jobs, network scans
     * and config pushes. Unlike most services here it gets no event publisher.
     */
    @Bean
    PrivateHistoryService historyService() {
        return PrivateHistoryServiceImpl.builder()
                .deviceHistoryJobRepo(repoProvider.lookup(DeviceHistoryJobRepository.class))
                .importHistoryJobRepo(repoProvider.lookup(ImportHistoryJobRepository.class))
                .scanHistoryRepository(repoProvider.lookup(NetworkScanHistoryRepository.class))
                .pushHistoryRepository(repoProvider.lookup(ConfigPushHistoryRepository.class))
                .build();
    }

    /**
     * Pairs each import service with its config repository: NetXMS, Zabbix, Powercode and PRTG.
     * The shared ImportHandler is passed in alongside them.
     */
    @Bean
    PrivateImportService importService() {
        return PrivateImportServiceImpl.builder()
                .eventPublisher(this.appContext)
                .importHandler(this.importHandler)
                .zabbixService(this.importZabbixService)
                .netxmsService(this.importNetxmsService)
                .powerCodeService(this.importPowercodeService)
                .prtgService(this.importPRTGService)
                .netxmsConfigRepo(repoProvider.lookup(NetxmsConfigRepository.class))
                .zabbixConfigRepo(repoProvider.lookup(ZabbixConfigRepository.class))
                .powerCodeRepo(repoProvider.lookup(PowercodeConfigRepository.class))
                .prtgConfigRepo(repoProvider.lookup(PRTGConfigRepository.class))
                .build();
    }

    /**
     * Joins scan target calculation, device syncing, licensing and the internal scan service with
     * the scan config, scanned device and group repositories.
     */
    @Bean
    PrivateNetworkScanService networkScanService() {
        return PrivateNetworkScanServiceImpl.builder()
                .eventPublisher(this.appContext)
                .scanTargetsCalculator(this.scanTargetsCalculator)
                .devicesSyncer(this.devicesSyncer)
                .licensingClient(this.licensingClient)
                .internalNetworkScanService(this.internalNetworkScanService)
                .networkScanConfigRepo(repoProvider.lookup(NetworkScanConfigRepository.class))
                .scannedDeviceRepo(repoProvider.lookup(ScannedDeviceRepository.class))
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .build();
    }

    /**
     * Gets all three NotificationSender beans and the notification handler, plus one config
     * repository per channel and the notification config repository. Like the history service, it
     * receives no event publisher.
     */
    @Bean
    PrivateNotificationService notificationsService() {
        return PrivateNotificationServiceImpl.builder()
                .emailNotificationSender(this.emailNotificationSender)
                .slackNotificationSender(this.slackNotificationSender)
                .pushoverNotificationSender(this.pushoverNotificationSender)
                .notificationHandler(this.notificationHandler)
                .notificationConfigRepo(repoProvider.lookup(NotificationConfigRepository.class))
                .emailConfigRepo(repoProvider.lookup(EmailConfigRepository.class))
                .slackConfigRepo(repoProvider.lookup(SlackConfigRepository.class))
                .pushoverConfigRepo(repoProvider.lookup(PushoverConfigRepository.class))
                .build();
    }

    /**
     * Has the widest set of job collaborators: deletion, discovery backup, three import services,
     * network scan and interaction. It also holds the config and retention repositories those jobs
     * read. tagService() again resolves to the shared singleton.
     */
    @Bean
    PrivateScheduleService scheduleService() {
        return PrivateScheduleServiceImpl.builder()
                .eventPublisher(this.appContext)
                .deleteBackupService(this.deleteBackupService)
                .deleteHistoryJobService(this.deleteHistoryJobService)
                .discoveryBackupService(this.discoveryBackupService)
                .importNetxmsService(this.importNetxmsService)
                .importZabbixService(this.importZabbixService)
                .importPowercodeService(this.importPowercodeService)
                .internalNetworkScanService(this.internalNetworkScanService)
                .internalInteractionService(this.internalInteractionService)
                .privateTagService(tagService())
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .scheduleRepo(repoProvider.lookup(ScheduleRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .netxmsConfigRepo(repoProvider.lookup(NetxmsConfigRepository.class))
                .zabbixConfigRepo(repoProvider.lookup(ZabbixConfigRepository.class))
                .powercodeConfigRepo(repoProvider.lookup(PowercodeConfigRepository.class))
                .prtgConfigRepo(repoProvider.lookup(PRTGConfigRepository.class))
                .networkScanConfigRepo(repoProvider.lookup(NetworkScanConfigRepository.class))
                .interactionConfigRepo(repoProvider.lookup(InteractionConfigRepository.class))
                .backupRetentionRepo(repoProvider.lookup(BackupsRetentionRepository.class))
                .historyJobRetentionRepo(repoProvider.lookup(HistoryJobsRetentionRepository.class))
                .build();
    }

    /**
     * The largest bean. Unlike the others it receives the context as appContext, not as
     * eventPublisher. Both deviceOutputFlushTaskScheduler() and connectorCreateOp() are proxied
     * calls, so this service uses the same scheduler thread and connector creator that are
     * registered as beans.
     */
    @Bean
    PrivateSettingsService settingsService() {
        return PrivateSettingsServiceImpl.builder()
                .appContext(this.appContext)
                .taskScheduler(deviceOutputFlushTaskScheduler())
                .licensingClient(this.licensingClient)
                .fileSystemProperties(this.fileSystemProperties)
                .discoveryBackupService(this.discoveryBackupService)
                .deleteBackupService(this.deleteBackupService)
                .deleteHistoryJobService(this.deleteHistoryJobService)
                .coreClient(this.coreClient)
                .deviceOutputFile(this.deviceOutputFile)
                .groupRepo(repoProvider.lookup(GroupRepository.class))
                .portRepo(repoProvider.lookup(PortRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .systemSettingsRepo(repoProvider.lookup(SystemSettingsRepository.class))
                .deviceConnectionRepo(repoProvider.lookup(DeviceConnectionRepository.class))
                .tagRepo(repoProvider.lookup(TagRepository.class))
                .connectorConfigGroupRepo(repoProvider.lookup(ConnectorConfigGroupRepository.class))
                .connectorConfigRepo(repoProvider.lookup(ConnectorConfigRepository.class))
                .searchEngine(this.searchEngine)
                .connectorCreateOp(connectorCreateOp())
                .importHistoryJobRepo(repoProvider.lookup(ImportHistoryJobRepository.class))
                .deviceHistoryJobRepo(repoProvider.lookup(DeviceHistoryJobRepository.class))
                .scanHistoryRepo(repoProvider.lookup(NetworkScanHistoryRepository.class))
                .pushHistoryRepo(repoProvider.lookup(ConfigPushHistoryRepository.class))
                .backupRepo(repoProvider.lookup(BackupRepository.class))
                .backupRetentionRepo(repoProvider.lookup(BackupsRetentionRepository.class))
                .historyJobRetentionRepo(repoProvider.lookup(HistoryJobsRetentionRepository.class))
                .build();
    }

    /**
     * Besides being a bean in its own right, this is injected directly into the credential and
     * schedule services through calls to this method. Because the configuration class is proxied,
     * those calls reuse this single instance.
     */
    @Bean
    PrivateTagService tagService() {
        return PrivateTagServiceImpl.builder()
                .eventPublisher(this.appContext)
                .discoveryBackupService(this.discoveryBackupService)
                .tagRepo(repoProvider.lookup(TagRepository.class))
                .systemAccountRepo(repoProvider.lookup(SystemAccountRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .systemAccountToTagRepo(repoProvider.lookup(SystemAccountToTagRepository.class))
                .connectorConfigGroupRepo(repoProvider.lookup(ConnectorConfigGroupRepository.class))
                .connectorConfigRepo(repoProvider.lookup(ConnectorConfigRepository.class))
                .systemSettingsRepo(repoProvider.lookup(SystemSettingsRepository.class))
                .deviceConnectionRepo(repoProvider.lookup(DeviceConnectionRepository.class))
                .build();
    }

    /**
     * The only service holding the password encoder, the RADIUS AAA provider and the token
     * factory. Their account, accounting, RADIUS config and API token repositories are passed in
     * with them.
     */
    @Bean
    PrivateUserManagementService userManagementService() {
        return PrivateUserManagementServiceImpl.builder()
                .eventPublisher(this.appContext)
                .passwordEncoder(this.passwordEncoder)
                .radiusAAAProvider(this.radiusAAAProvider)
                .tokenFactory(this.tokenFactory)
                .systemAccountRepo(repoProvider.lookup(SystemAccountRepository.class))
                .accountingRepo(repoProvider.lookup(AccountingRepository.class))
                .radiusConfigRepo(repoProvider.lookup(RadiusConfigRepository.class))
                .apiTokenRepo(repoProvider.lookup(ApiTokenRepository.class))
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .build();
    }

    /**
     * The bean name comes from the method name, so this bean is registered as
     * privateWidgetMetadataService, unlike the shorter names used for the other services. The
     * shared ObjectMapper is passed in together with the account and widget metadata repositories.
     */
    @Bean
    PrivateWidgetMetadataService privateWidgetMetadataService() {
        return PrivateWidgetMetadataServiceImpl.builder()
                .eventPublisher(this.appContext)
                .objectMapper(this.objectMapper)
                .systemAccountRepo(repoProvider.lookup(SystemAccountRepository.class))
                .widgetMetadataRepo(repoProvider.lookup(WidgetMetadataRepository.class))
                .build();
    }

}
