/*
 * Persists a network scan preset: its group, schedule, last scan time, whether found devices are
 * added, and the devices it has scanned. The target set and its text column agree only right after
 * a load or right before a write. Between those points, editing one is not seen in the other.
 */
package net.dravevan.schema;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A network scan preset. The scan targets are kept as a set and stored one per line in the
 * subnets_new column: {@link #onPrePersist()} writes the column, {@link #onPostLoad()} reads it
 * back. Both also run as JPA callbacks.
 */
@Entity
@Table(name = "network_scan_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "description", "subnets", "lastScanTimestamp"})
public class NetworkScanConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    // Targets must not contain a newline, or a target would be split in two on the next load.
    private static final String SUBNETS_SEPARATOR = "\n";

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    // Insertion-ordered, so targets are written back in the order given, and duplicates collapse
    // into one.
    @Transient
    private Set<String> subnets = new LinkedHashSet<>();

    @Column(name = "subnets_new", length = 1048576)
    private String subnetsText;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private Schedule schedule;

    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule = false;

    @Column(name = "last_scan_timestamp")
    private Long lastScanTimestamp;

    @Column(name = "add_discovered_devices")
    private boolean addDiscoveredDevices;

    @OneToMany(mappedBy = "scanConfig")
    private Set<ScannedDevice> scannedDevices = new HashSet<>();

    @PrePersist
    @PreUpdate
    public void onPrePersist() {
        subnetsText = subnets == null ? null : String.join(SUBNETS_SEPARATOR, subnets);
    }

    @PostLoad
    public void onPostLoad() {
        // Replaces the set wholesale, so any targets set before the load are dropped.
        subnets = new LinkedHashSet<>();
        // Skipping the empty string avoids split returning a single empty target.
        if (subnetsText != null && !subnetsText.isEmpty()) {
            subnets.addAll(Arrays.asList(subnetsText.split(SUBNETS_SEPARATOR)));
        }
    }

    /**
     * Copies the columns and the targets; the scanned devices are shared, not loaded.
     */
    public NetworkScanConfig copy() {
        NetworkScanConfig copy = new NetworkScanConfig();
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setName(name);
        copy.setDescription(description);
        // The target set is copied, so editing the copy's targets leaves the original alone,
        // unlike the scanned devices.
        copy.setSubnets(subnets == null ? null : new LinkedHashSet<>(subnets));
        copy.setSubnetsText(subnetsText);
        copy.setGroup(group);
        copy.setSchedule(schedule);
        copy.setTrackDefaultSchedule(trackDefaultSchedule);
        copy.setLastScanTimestamp(lastScanTimestamp);
        copy.setAddDiscoveredDevices(addDiscoveredDevices);
        // Same Set reference as the original. This is the mappedBy side, so changing it does not
        // alter the scan config links stored in the database.
        copy.setScannedDevices(scannedDevices);
        return copy;
    }
}
