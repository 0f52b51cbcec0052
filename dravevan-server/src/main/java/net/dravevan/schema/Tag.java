/*
 * Maps a device tag of a group, with its own stripping policy and links to devices, accounts and a
 * connector config group. The device_tag join table is owned here, while the account links and the
 * connector config group are inverse sides mapped from the other entities. The two counts are
 * computed by subqueries when the tag is loaded.
 */
package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * A device tag. The tag owns the device links (the services tag devices through
 * {@link #getDevices()}); devicesCount and accountsCount are counted in the database.
 */
@Entity
@Table(name = "tag")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "stripSensitiveDataPolicy"})
public class Tag extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name", nullable = false)
    private String name;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @Enumerated(EnumType.STRING)
    @Column(name = "strip_sensitive_data_policy")
    private BackupStrippingPolicy stripSensitiveDataPolicy = BackupStrippingPolicy.DEFAULT;

    // Owning side of device_tag: adding or removing devices in this set is what changes the join
    // rows.
    @ManyToMany
    @JoinTable(name = "device_tag",
            joinColumns = @JoinColumn(name = "tag_id"),
            inverseJoinColumns = @JoinColumn(name = "device_id"))
    private Set<Device> devices = new HashSet<>();

    // Inverse side; each link is its own SystemAccountToTag row.
    @OneToMany(mappedBy = "tag")
    private Set<SystemAccountToTag> accounts = new HashSet<>();

    @OneToOne(mappedBy = "tag")
    private ConnectorConfigGroup connectorConfigGroup;

    // Joins device so that only links to existing device rows are counted.
    @Formula("(select count(*) from device_tag dt join device d on d.id = dt.device_id where dt.tag_id = id)")
    private int devicesCount;

    @Formula("(select count(*) from account_to_tag t where t.tag_id = id)")
    private int accountsCount;

    // Adds to the loaded inverse set only; the link reaches the database through its own
    // SystemAccountToTag row.
    public void add(SystemAccountToTag accountToTag) {
        accounts.add(accountToTag);
    }
}
