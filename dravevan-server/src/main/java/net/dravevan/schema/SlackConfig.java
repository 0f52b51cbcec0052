/*
 * Slack notification settings: adds the token and channel to the base notification config and
 * bases its configured, default, discard and copy logic on both fields.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

/**
 * Slack notifications: the app token (stored encrypted) and the channel to post to.
 */
@Entity
@Table(name = "slack_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = "channelID")
public class SlackConfig extends AbstractNotificationConfig {

    private static final long serialVersionUID = 1L;

    /**
     * toString lists only channelID, keeping the token out of its output; StringCryptor converts
     * it to and from the column.
     */
    @Convert(converter = StringCryptor.class)
    @Column(name = "app_token", length = 1024)
    private String appToken;

    @Column(name = "channel_id")
    private String channelID;

    @Override
    public boolean isConfigured() {
        // Both fields must have text; with either missing the config is unconfigured whatever the
        // enabled flag says.
        return hasText(appToken) && hasText(channelID);
    }

    @Override
    public boolean isDefault() {
        // Default needs both fields null and not enabled; a token without a channel is neither
        // default nor configured.
        return !Boolean.TRUE.equals(getEnabled()) && appToken == null && channelID == null;
    }

    @Override
    public void discard() {
        setEnabled(false);
        appToken = null;
        channelID = null;
    }

    @Override
    public SlackConfig copy() {
        // copyBase fills the inherited fields, then both Slack fields are carried over.
        SlackConfig copy = copyBase(new SlackConfig());
        copy.setAppToken(appToken);
        copy.setChannelID(channelID);
        return copy;
    }
}
