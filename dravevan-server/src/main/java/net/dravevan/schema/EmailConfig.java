/*
 * Holds the e-mail notification settings and implements the base class's hooks: whether enough is
 * set to send, whether the record is untouched, clearing it back to that state, and copying it.
 * discard resets exactly the fields that isDefault checks, so a discarded config reports default.
 * copy has to list every field of this class, so a new field must be added to discard, isDefault
 * and copy alike.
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
 * E-mail notifications: the SMTP server and the sender and recipient addresses. The SMTP password
 * is stored encrypted.
 */
@Entity
@Table(name = "email_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"mailFrom", "mailTo", "smtpServer", "smtpPort", "smtpUsername", "authEnabled", "useTls"})
public class EmailConfig extends AbstractNotificationConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "mail_from")
    private String mailFrom;

    @Column(name = "mail_to")
    private String mailTo;

    @Column(name = "smtp_server")
    private String smtpServer;

    @Column(name = "smtp_port")
    private Integer smtpPort;

    @Column(name = "smtp_username")
    private String smtpUsername;

    @Convert(converter = StringCryptor.class)
    @Column(name = "smtp_password", length = 1024)
    private String smtpPassword;

    @Column(name = "auth_enabled")
    private boolean authEnabled;

    @Column(name = "use_tls")
    private boolean useTls;

    @Override
    public boolean isConfigured() {
        // Port and login are not required here, so a config with auth enabled but no password
        // still counts as configured.
        return hasText(smtpServer) && hasText(mailFrom) && hasText(mailTo);
    }

    @Override
    public boolean isDefault() {
        // A null enabled flag counts as not enabled. Any field that is set, even to an empty
        // string, makes the config non-default.
        return !Boolean.TRUE.equals(getEnabled()) && mailFrom == null && mailTo == null && smtpServer == null
                && smtpPort == null && smtpUsername == null && smtpPassword == null && !authEnabled && !useTls;
    }

    @Override
    public void discard() {
        // Resets every field that isDefault checks, so isDefault is true right after discard.
        setEnabled(false);
        mailFrom = null;
        mailTo = null;
        smtpServer = null;
        smtpPort = null;
        smtpUsername = null;
        smtpPassword = null;
        authEnabled = false;
        useTls = false;
    }

    @Override
    public EmailConfig copy() {
        // copyBase, given the new instance, fills the part owned by the base class; the fields of
        // this class are then copied one by one, password included.
        EmailConfig copy = copyBase(new EmailConfig());
        copy.setMailFrom(mailFrom);
        copy.setMailTo(mailTo);
        copy.setSmtpServer(smtpServer);
        copy.setSmtpPort(smtpPort);
        copy.setSmtpUsername(smtpUsername);
        copy.setSmtpPassword(smtpPassword);
        copy.setAuthEnabled(authEnabled);
        copy.setUseTls(useTls);
        return copy;
    }
}
