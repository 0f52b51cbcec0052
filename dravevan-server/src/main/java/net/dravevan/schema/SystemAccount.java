package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * A user account. The password holds the BCrypt hash of local accounts, passwordLength the length
 * of the plain password. ownDevices counts the devices owned by the account.
 */
@Entity
@Table(name = "system_account")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"username", "role", "authType"})
public class SystemAccount extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "username", nullable = false, unique = true)
    private String username;

    @Column(name = "password")
    private String password;

    @Column(name = "password_length")
    private String passwordLength;

    @Enumerated(EnumType.STRING)
    @Column(name = "role")
    private Role role;

    @Enumerated(EnumType.STRING)
    @Column(name = "auth_type")
    private AuthenticationType authType;

    @Column(name = "theme")
    private String theme;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @OneToMany(mappedBy = "account")
    private Set<SystemAccountToTag> tags = new HashSet<>();

    @Formula("(select count(*) from device d where d.owner_id = id)")
    private int ownDevices;

    public SystemAccount(String username, String password, Role role) {
        this.username = username;
        this.password = password;
        this.role = role;
    }

    /**
     * Copies the columns and the group; the tag links are shared, not loaded.
     */
    public SystemAccount copy() {
        SystemAccount copy = new SystemAccount(username, password, role);
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setPasswordLength(passwordLength);
        copy.setAuthType(authType);
        copy.setTheme(theme);
        copy.setGroup(group);
        copy.setTags(tags);
        copy.setOwnDevices(ownDevices);
        return copy;
    }

    public void addTag(SystemAccountToTag accountToTag) {
        tags.add(accountToTag);
    }

    /**
     * Drops the account's links to the tag from the loaded collection.
     */
    public void removeTag(Tag tag) {
        tags.removeIf(accountToTag -> tag.equals(accountToTag.getTag()));
    }
}
