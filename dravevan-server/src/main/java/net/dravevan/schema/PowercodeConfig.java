/*
 * Adds the Powercode server URL, token and certificate-check switch to the shared scheduled
 * importer settings, and duplicates all of them in copy.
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
 * Powercode importer: the server and its API token, stored encrypted.
 */
@Entity
@Table(name = "powercode_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"serverUrl", "skipCertificateCheck"})
public class PowercodeConfig extends AbstractScheduledNmsImporterConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "server_url")
    private String serverUrl;

    // StringCryptor converts the value on its way to and from the column, so the 1024 length
    // bounds the converted form, not the token as held in memory.
    @Convert(converter = StringCryptor.class)
    @Column(name = "token", length = 1024)
    private String token;

    // toString lists only serverUrl and this flag, so the token is kept out of its output.
    @Column(name = "skip_certificate_check")
    private boolean skipCertificateCheck;

    @Override
    public PowercodeConfig copy() {
        // copyBase fills the inherited importer fields first; the three fields of this class
        // follow.
        PowercodeConfig copy = copyBase(new PowercodeConfig());
        copy.setServerUrl(serverUrl);
        copy.setToken(token);
        copy.setSkipCertificateCheck(skipCertificateCheck);
        return copy;
    }
}
