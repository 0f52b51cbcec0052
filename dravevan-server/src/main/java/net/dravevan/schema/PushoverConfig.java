/*
 * Pushover settings with one delivery key, using the enabled flag and copy helper of the base
 * notification config.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Pushover notifications, sent to the delivery (user or group) key.
 */
@Entity
@Table(name = "pushover_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class PushoverConfig extends AbstractNotificationConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "pushover_delivery_key")
    private String pushoverDeliveryKey;

    @Override
    public boolean isConfigured() {
        // Only a key with text counts; the enabled flag is not checked here.
        return hasText(pushoverDeliveryKey);
    }

    @Override
    public boolean isDefault() {
        // Default means not enabled and a null key; an empty-string key is therefore neither
        // default nor configured.
        return !Boolean.TRUE.equals(getEnabled()) && pushoverDeliveryKey == null;
    }

    @Override
    public void discard() {
        setEnabled(false);
        pushoverDeliveryKey = null;
    }

    @Override
    public PushoverConfig copy() {
        // copyBase fills the inherited fields, then the key is carried over.
        PushoverConfig copy = copyBase(new PushoverConfig());
        copy.setPushoverDeliveryKey(pushoverDeliveryKey);
        return copy;
    }
}
