/*
 * Wires the notification stack. Bound properties feed a mail scheduler, a queued mail sender, a
 * Pushover client and a Slack client builder, and these back the email, Pushover and Slack
 * senders, which are all handed to one NotificationHandlerImpl. The handler and each sender also
 * get the application context and a repository looked up from the RepositoryProvider. Because the
 * class is a @Configuration, calls between its @Bean methods return the container's shared
 * instance, so every bean reads the same bound NotificationProperties and the handler's senders
 * are the same objects registered as beans.
 */
package net.dravevan.business.notifications;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.notifications.client.PushoverRestClient;
import net.dravevan.business.notifications.handlers.NotificationHandlerImpl;
import net.dravevan.business.notifications.senders.EmailNotificationSender;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.PushoverNotificationSender;
import net.dravevan.business.notifications.senders.SlackClientBuilder;
import net.dravevan.business.notifications.senders.SlackNotificationSender;
import net.dravevan.common.service.mail.MailSenderProperties;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.QueuedMailSenderImpl;
import net.dravevan.common.support.html.HtmlTemplateProcessor;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.system.Dravevan;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactoryBean;

@Configuration
@EnableConfigurationProperties
@AllArgsConstructor
public class NotificationConfiguration {

    //application token sent along the pushover message
    private static final String PUSHOVER_API_TOKEN = "PUSHOVER_API_TOKEN_PLACEHOLDER";

    /**
     * The Lombok constructor fills these three fields. The context and the Dravevan instance are
     * passed on to the handler and the senders, while the provider only serves repository lookups.
     */
    private final ApplicationContext appContext;
    private final Dravevan dravevan;
    private final RepositoryProvider repositoryProvider;

    /**
     * Binds the dravevan.server.notifications.* keys through the setters. Keys left unset keep 0 or
     * false.
     */
    @Bean
    @ConfigurationProperties(value = "dravevan.server.notifications")
    NotificationProperties notificationProperties() {
        return new NotificationProperties();
    }

    @Bean
    ThreadPoolTaskScheduler mailTaskScheduler() {
        final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // The size comes from the shared bound properties instance, so it follows the
        // mailSchedulerPoolSize key. An unset key leaves it at 0.
        scheduler.setPoolSize(notificationProperties().getMailSchedulerPoolSize());

        return scheduler;
    }

    @Bean
    TaskExecutor asyncNotificationTaskExecutor() {
        // SimpleAsyncTaskExecutor starts a new thread per task rather than pooling. Its threads
        // carry this name prefix and run at the lowest Java thread priority.
        SimpleAsyncTaskExecutor executor = new SimpleAsyncTaskExecutor("async-notification-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);

        return executor;
    }

    @Bean
    NotificationHandlerImpl instantNotificationHandler() {
        // The handler takes only the notification config repository in its constructor. Its
        // senders are attached afterwards through the setter.
        final NotificationHandlerImpl inhi = new NotificationHandlerImpl(appContext,
                                                                         dravevan,
                                                                         repositoryProvider.lookup(NotificationConfigRepository.class));
        // Each sender call returns the registered singleton, so the handler and the container
        // share the same three sender objects, in the order email, Pushover, Slack.
        inhi.setSenders(Arrays.asList(emailNotificationSender(),
                                      pushoverNotificationSender(),
                                      slackNotificationSender()));

        return inhi;
    }

    @Bean
    FreeMarkerConfigurationFactoryBean freemarkerConfiguration() {
        FreeMarkerConfigurationFactoryBean bean = new FreeMarkerConfigurationFactoryBean();
        // Templates are resolved from the fmtemplates folder on the classpath.
        bean.setTemplateLoaderPath("classpath:/fmtemplates/");

        return bean;
    }

    @Bean
    HtmlTemplateProcessor htmlProcessor() {
        // The processor is built from the FreeMarker Configuration the factory bean produces, so
        // it sees templates under that path.
        return new HtmlTemplateProcessor(this.freemarkerConfiguration().getObject());
    }

    @Bean
    NotificationSender<EmailConfig> emailNotificationSender() {
        // The email sender gets the shared queued mail sender and template processor, its own
        // config repository and the connection timeout from the bound properties, which is 0 when
        // the key is unset.
        return new EmailNotificationSender(appContext,
                                           dravevan,
                                           queuedMailSender(),
                                           htmlProcessor(),
                                           repositoryProvider.lookup(EmailConfigRepository.class),
                                           notificationProperties().getMailConnectionTimeout());
    }

    @Bean
    NotificationSender<PushoverConfig> pushoverNotificationSender() {
        // Pushover delivery goes through the shared REST client, with settings read from the
        // Pushover config repository.
        return new PushoverNotificationSender(appContext,
                                              pushoverRestClient(),
                                              repositoryProvider.lookup(PushoverConfigRepository.class));
    }

    @Bean
    NotificationSender<SlackConfig> slackNotificationSender(){
        // The Slack sender gets clients from the shared builder, which carries the configured API
        // address.
        return new SlackNotificationSender(appContext,
                slackClientBuilder(),
                repositoryProvider.lookup(SlackConfigRepository.class));
    }

    @Bean
    PushoverRestClient pushoverRestClient() {
        // The client gets the fixed application token plus the messages address from the
        // properties. If that key is unset, the address is null.
        return new PushoverRestClient(PUSHOVER_API_TOKEN, notificationProperties().getPushoverMessagesUrl());
    }

    @Bean
    SlackClientBuilder slackClientBuilder(){
        // The Slack API base address comes from the properties and is null when unset.
        return new SlackClientBuilder(notificationProperties().getSlackApiUrl());
    }

    @Bean
    public QueuedMailSender queuedMailSender() {
        QueuedMailSenderImpl queuedMailSender = new QueuedMailSenderImpl();
        // The JavaMailSenderImpl is created here with no settings applied. Scheduling uses the
        // same mailTaskScheduler singleton that the pool-size property sizes.
        queuedMailSender.setJavaMailSender(new JavaMailSenderImpl());
        queuedMailSender.setTaskScheduler(mailTaskScheduler());

        // Queue timing copies three properties: send periodicity, whether queued mail expires, and
        // the expiry time. Unset keys arrive as 0 or false.
        MailSenderProperties senderProperties = new MailSenderProperties();
        senderProperties.setSendPeriodicity(notificationProperties().getMailSendPeriodicity());
        senderProperties.setQueueExpire(notificationProperties().isMailQueueExpire());
        senderProperties.setQueueExpireTime(notificationProperties().getMailQueueExpireTime());
        queuedMailSender.setSenderProperties(senderProperties);

        return queuedMailSender;
    }

}
