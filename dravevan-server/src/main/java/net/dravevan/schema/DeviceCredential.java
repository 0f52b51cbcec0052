package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.crypto.StringCryptor;

import org.hibernate.annotations.Formula;

import software.pritanor.core_api.shared.AuthMethod;

/**
 * Login credentials for devices: a password or an SSH key, both stored encrypted. usedByCount
 * counts the devices discovered with the credential, boundCount the devices bound to it. Equality
 * compares the username, password and SSH key, so the same login added twice is found.
 */
@Entity
@Table(name = "device_credential")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, of = {"username", "password", "sshKey"})
@ToString(callSuper = true, of = {"username", "description", "secured"})
public class DeviceCredential extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "username")
    private String username;

    @Convert(converter = StringCryptor.class)
    @Column(name = "password", length = 1024)
    private String password;

    @Convert(converter = StringCryptor.class)
    @Column(name = "ssh_key", length = 1048576)
    private String sshKey;

    @Column(name = "description")
    private String description;

    @Column(name = "secured")
    private boolean secured;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Formula("(select count(distinct c.device_id) from device_connection c where c.device_credential_id = id)")
    private int usedByCount;

    @Formula("(select count(*) from device d where d.bound_device_credential_id = id)")
    private int boundCount;

    /**
     * SSH_KEY when a key is stored, PASSWORD otherwise.
     */
    @Transient
    public AuthMethod getAuthMethod() {
        return sshKey != null && !sshKey.isEmpty() ? AuthMethod.SSH_KEY : AuthMethod.PASSWORD;
    }

    public DeviceCredential copy() {
        DeviceCredential copy = new DeviceCredential();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setUsername(username);
        copy.setPassword(password);
        copy.setSshKey(sshKey);
        copy.setDescription(description);
        copy.setSecured(secured);
        copy.setGroup(group);
        copy.setUsedByCount(usedByCount);
        copy.setBoundCount(boundCount);
        return copy;
    }
}
