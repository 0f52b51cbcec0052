/*
 * Holds one group's RADIUS server settings with three helpers that work together: isDefault tests
 * for the starting values, discard restores them, and copy duplicates every field including id and
 * group. Because Lombok equality skips the inherited id and creation time, two rows with identical
 * settings and group compare equal. toString lists neither the shared secret nor the group.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

/**
 * RADIUS authentication settings of a group; the shared secret is stored encrypted. Equality
 * compares the values, so an edited copy differs from its origin.
 */
@Entity
@Table(name = "radius_config")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true, of = {"enabled", "serverAddress", "authPort", "acctPort", "authProtocol"})
public class RadiusConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Column(name = "enabled")
    private Boolean enabled = false;

    @Column(name = "server_address")
    private String serverAddress;

    @Column(name = "auth_port")
    private Integer authPort;

    @Column(name = "acct_port")
    private Integer acctPort;

    @Convert(converter = StringCryptor.class)
    @Column(name = "shared_secret", length = 1024)
    private String sharedSecret;

    @Enumerated(EnumType.STRING)
    @Column(name = "auth_protocol")
    private RadiusAuthProtocol authProtocol = RadiusAuthProtocol.CHAP;

    /**
     * True for the state a new config starts in: disabled, empty, CHAP.
     */
    public boolean isDefault() {
        // Any port set, even 0, an empty address string, or PAP makes the config non-default;
        // enabled may be false or null.
        return !Boolean.TRUE.equals(enabled) && serverAddress == null && authPort == null && acctPort == null
                && sharedSecret == null && authProtocol == RadiusAuthProtocol.CHAP;
    }

    /**
     * Resets the values to the default state, keeping id and group.
     */
    public void discard() {
        // After these assignments isDefault returns true.
        enabled = false;
        serverAddress = null;
        authPort = null;
        acctPort = null;
        sharedSecret = null;
        authProtocol = RadiusAuthProtocol.CHAP;
    }

    // Copies id, createTime and group as well, so the copy stands for the same row and equals the
    // original until a value is changed.
    public RadiusConfig copy() {
        RadiusConfig copy = new RadiusConfig();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setGroup(group);
        copy.setEnabled(enabled);
        copy.setServerAddress(serverAddress);
        copy.setAuthPort(authPort);
        copy.setAcctPort(acctPort);
        copy.setSharedSecret(sharedSecret);
        copy.setAuthProtocol(authProtocol);
        return copy;
    }
}
