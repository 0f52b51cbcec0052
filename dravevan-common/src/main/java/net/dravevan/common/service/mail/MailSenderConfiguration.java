/*
 * Registers the queued mail sender and its settings as Spring beans unless the context already
 * defines them. The sender gets the injected JavaMailSenderImpl, the settings bound from
 * net.dravevan.mail-sender and the injected TaskScheduler. No mail server settings are passed
 * here, so its initialization skips reconfiguring the mail sender.
 */
package net.dravevan.common.service.mail;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.TaskScheduler;

@Configuration
@EnableConfigurationProperties
@RequiredArgsConstructor
public class MailSenderConfiguration {

    private final JavaMailSenderImpl javaMailSender;
    private final TaskScheduler taskScheduler;

    @Bean
    @ConditionalOnMissingBean
    public QueuedMailSender queuedMailSender() {
        QueuedMailSenderImpl queuedMailSender = new QueuedMailSenderImpl();
        queuedMailSender.setJavaMailSender(javaMailSender);
        // Through the configuration proxy, this call returns the registered settings bean.
        queuedMailSender.setSenderProperties(mailSenderProperties());
        queuedMailSender.setTaskScheduler(taskScheduler);

        return queuedMailSender;
    }

    /**
     * With ignoreUnknownFields=false, binding fails on any key under the prefix that has no
     * matching property.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConfigurationProperties(prefix = "net.dravevan.mail-sender", ignoreUnknownFields = false)
    public MailSenderProperties mailSenderProperties() {
        return new MailSenderProperties();
    }
}
