/*
 * Builds a Slack client from a SlackConfig, using the API base address given at construction and
 * taking the token from the config. Each build call creates a new factory and a new client.
 */
package net.dravevan.business.notifications.senders;

import com.hubspot.slack.client.SlackClient;
import com.hubspot.slack.client.SlackClientFactory;
import com.hubspot.slack.client.SlackClientRuntimeConfig;

import net.dravevan.schema.SlackConfig;

import org.springframework.util.Assert;

public class SlackClientBuilder {

    private final String slackApiUrl;

    /**
     * @param slackApiUrl base address of the Slack Web API, e.g. https://slack.com/api
     */
    public SlackClientBuilder(String slackApiUrl) {
        this.slackApiUrl = slackApiUrl;
    }

    public SlackClient build(SlackConfig slackConfig) {
        SlackClientFactory clientFactory = new SlackClientFactory.DefaultSlackClientFactory();

        // This check runs before slackConfig::getAppToken below is evaluated. A null config
        // therefore fails here with this message, not with a bare NullPointerException from
        // binding the method reference.
        Assert.notNull(slackConfig, "SlackConfig cannot be null");

        return clientFactory.build(SlackClientRuntimeConfig.builder()
                .setTokenSupplier(slackConfig::getAppToken)
                .setSlackApiBasePath(() -> slackApiUrl)
                .build());
    }
}
