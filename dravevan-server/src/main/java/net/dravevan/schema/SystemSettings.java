/*
 * One group's settings row: the flags switch discovery and backup triggers, two enums choose the
 * import description and stripping policies, and preferIpv6 feeds a JVM property through
 * applyIpv6Settings. Field initializers give a new instance its starting values, and those pass
 * validate. validate enforces the one rule linking two flags, equalsTo compares setting values
 * rather than identity, and copy yields a separate instance that equalsTo the original.
 */
package net.dravevan.schema;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Global behaviour of a group: when devices are discovered and backed up, how imports treat
 * existing descriptions, the global stripping policy and the address family preference.
 */
@Entity
@Table(name = "system_settings")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "group")
public class SystemSettings extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Excluded from toString, so printing the settings does not print the group.
     */
    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    /**
     * Stored by constant name; a new instance starts at NEVER.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "imported_device_description_update_policy")
    private ImportedDeviceDescriptionUpdatePolicy importedDeviceDescriptionUpdatePolicy = ImportedDeviceDescriptionUpdatePolicy.NEVER;

    /**
     * Stored by constant name; a new instance starts at NEVER_STRIP_DATA.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "strip_sensitive_data_policy")
    private BackupStrippingPolicy stripSensitiveDataPolicy = BackupStrippingPolicy.NEVER_STRIP_DATA;

    /**
     * Of the primitive flags, only backupAllOnStart, deviceCredentialsSecured and preferIpv6 start
     * false; every other flag is initialised true.
     */
    @Column(name = "backup_all_on_start")
    private boolean backupAllOnStart;

    /**
     * Tied to discoverWhenAdded by validate.
     */
    @Column(name = "backup_when_added")
    private boolean backupWhenAdded = true;

    @Column(name = "device_credentials_secured")
    private boolean deviceCredentialsSecured;

    @Column(name = "discover_on_address_change")
    private boolean discoverOnAddressChange = true;

    @Column(name = "discover_undiscovered_on_start")
    private boolean discoverUnDiscoveredOnStart = true;

    @Column(name = "discover_undiscovered_when_connector_change")
    private boolean discoverUnDiscoveredWhenConnectorChange = true;

    @Column(name = "discover_undiscovered_when_credentials_added")
    private boolean discoverUnDiscoveredWhenCredentialsAdded = true;

    @Column(name = "discover_when_added")
    private boolean discoverWhenAdded = true;

    @Column(name = "rediscover_affected_when_connector_change")
    private boolean reDiscoverAffectedWhenConnectorChange = true;

    @Column(name = "rediscover_affected_when_credentials_removed")
    private boolean reDiscoverAffectedWhenCredentialsRemoved = true;

    @Column(name = "prefer_ipv6")
    private boolean preferIpv6;

    /**
     * Makes the JVM's name resolution prefer IPv6 addresses, or not, as set here.
     */
    public void applyIpv6Settings() {
        // Sets a system property, so the value applies to the whole JVM rather than this group,
        // and the last call wins.
        System.setProperty("java.net.preferIPv6Addresses", String.valueOf(preferIpv6));
    }

    /**
     * Backing up a device when it is added needs its discovery when added.
     *
     * @throws IllegalStateException when the settings contradict each other
     */
    public void validate() {
        // Of the four combinations only backup true with discovery false throws; the starting
        // values, both true, pass.
        if (backupWhenAdded && !discoverWhenAdded) {
            throw new IllegalStateException("Backup when added requires discovery when added");
        }
    }

    /**
     * True when both hold the same setting values.
     */
    public boolean equalsTo(SystemSettings other) {
        // Compares every setting and the group but neither id nor createTime, so a copy stays
        // equal until a setting changes; a null argument returns false.
        return other != null
                && importedDeviceDescriptionUpdatePolicy == other.importedDeviceDescriptionUpdatePolicy
                && stripSensitiveDataPolicy == other.stripSensitiveDataPolicy
                && backupAllOnStart == other.backupAllOnStart
                && backupWhenAdded == other.backupWhenAdded
                && deviceCredentialsSecured == other.deviceCredentialsSecured
                && discoverOnAddressChange == other.discoverOnAddressChange
                && discoverUnDiscoveredOnStart == other.discoverUnDiscoveredOnStart
                && discoverUnDiscoveredWhenConnectorChange == other.discoverUnDiscoveredWhenConnectorChange
                && discoverUnDiscoveredWhenCredentialsAdded == other.discoverUnDiscoveredWhenCredentialsAdded
                && discoverWhenAdded == other.discoverWhenAdded
                && reDiscoverAffectedWhenConnectorChange == other.reDiscoverAffectedWhenConnectorChange
                && reDiscoverAffectedWhenCredentialsRemoved == other.reDiscoverAffectedWhenCredentialsRemoved
                && preferIpv6 == other.preferIpv6
                && Objects.equals(group, other.group);
    }

    /**
     * Copies id, createTime, group and every setting, so copy().equalsTo(this) holds.
     */
    public SystemSettings copy() {
        SystemSettings copy = new SystemSettings();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setGroup(group);
        copy.setImportedDeviceDescriptionUpdatePolicy(importedDeviceDescriptionUpdatePolicy);
        copy.setStripSensitiveDataPolicy(stripSensitiveDataPolicy);
        copy.setBackupAllOnStart(backupAllOnStart);
        copy.setBackupWhenAdded(backupWhenAdded);
        copy.setDeviceCredentialsSecured(deviceCredentialsSecured);
        copy.setDiscoverOnAddressChange(discoverOnAddressChange);
        copy.setDiscoverUnDiscoveredOnStart(discoverUnDiscoveredOnStart);
        copy.setDiscoverUnDiscoveredWhenConnectorChange(discoverUnDiscoveredWhenConnectorChange);
        copy.setDiscoverUnDiscoveredWhenCredentialsAdded(discoverUnDiscoveredWhenCredentialsAdded);
        copy.setDiscoverWhenAdded(discoverWhenAdded);
        copy.setReDiscoverAffectedWhenConnectorChange(reDiscoverAffectedWhenConnectorChange);
        copy.setReDiscoverAffectedWhenCredentialsRemoved(reDiscoverAffectedWhenCredentialsRemoved);
        copy.setPreferIpv6(preferIpv6);
        return copy;
    }
}
