/*
 * Maps a network device, unique per group and address, with its discovery results, schedule, owner
 * and bound credential links, plus its connections, backups, tags and interaction configs. Each
 * named entity graph lists the relations to fetch together with the device. Tags and interaction
 * configs are owned by the other side through their devices sets, so a link is written only when
 * that side changes; removeTag therefore edits both. clearInfo resets only what discovery filled
 * in.
 */
package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedAttributeNode;
import javax.persistence.NamedEntityGraph;
import javax.persistence.NamedEntityGraphs;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * A network device. Vendor, type, model and the enable mode flag come from discovery. The graph
 * names list the attributes they load: sch = schedule, bdc = boundDeviceCredential,
 * bep = boundEnablePassword, conn = deviceConnections, tag = tags.
 */
@Entity
@Table(name = "device", uniqueConstraints = @UniqueConstraint(columnNames = {"group_id", "address"}))
@NamedEntityGraphs({
        // Every graph includes group, so a device loaded through any of them can read its group
        // without a separate lazy load.
        @NamedEntityGraph(name = "Device.group", attributeNodes = {
                @NamedAttributeNode("group")}),
        @NamedEntityGraph(name = "Device.group.bdc", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("boundDeviceCredential")}),
        @NamedEntityGraph(name = "Device.group.bep", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("boundEnablePassword")}),
        @NamedEntityGraph(name = "Device.group.bdc.bep", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("boundDeviceCredential"),
                @NamedAttributeNode("boundEnablePassword")}),
        @NamedEntityGraph(name = "Device.group.bdc.bep.tag", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("boundDeviceCredential"),
                @NamedAttributeNode("boundEnablePassword"),
                @NamedAttributeNode("tags")}),
        @NamedEntityGraph(name = "Device.group.sch.bdc.bep", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("schedule"),
                @NamedAttributeNode("boundDeviceCredential"),
                @NamedAttributeNode("boundEnablePassword")}),
        @NamedEntityGraph(name = "Device.group.sch.bdc.bep.conn", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("schedule"),
                @NamedAttributeNode("boundDeviceCredential"),
                @NamedAttributeNode("boundEnablePassword"),
                @NamedAttributeNode("deviceConnections")}),
        @NamedEntityGraph(name = "Device.group.sch.bdc.bep.owner", attributeNodes = {
                @NamedAttributeNode("group"),
                @NamedAttributeNode("schedule"),
                @NamedAttributeNode("boundDeviceCredential"),
                @NamedAttributeNode("boundEnablePassword"),
                @NamedAttributeNode("owner")})
})
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"address", "description", "vendor", "type", "model", "jobType", "managed"})
public class Device extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    // The column may not be null, and it is unique together with group_id, so the same address can
    // appear once per group.
    @Column(name = "address", nullable = false)
    private String address;

    @Column(name = "description")
    private String description;

    @Enumerated(EnumType.STRING)
    @Column(name = "vendor")
    private DeviceVendor vendor;

    @Enumerated(EnumType.STRING)
    @Column(name = "type")
    private DeviceType type;

    @Column(name = "model")
    private String model;

    @Enumerated(EnumType.STRING)
    @Column(name = "job_type")
    private JobType jobType = JobType.NONE;

    // A primitive, so it always holds a value; it is true for a new device.
    @Column(name = "managed")
    private boolean managed = true;

    // Boxed, unlike managed, so it can be null when read from a row without a value; new instances
    // start at false.
    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule = false;

    // Filled by discovery and reset to false by clearInfo.
    @Column(name = "has_enable_mode")
    private boolean hasEnableMode;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "owner_id")
    private SystemAccount owner;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private Schedule schedule;

    @ManyToOne
    @JoinColumn(name = "bound_device_credential_id")
    private DeviceCredential boundDeviceCredential;

    @ManyToOne
    @JoinColumn(name = "bound_enable_password_id")
    private EnablePassword boundEnablePassword;

    // Inverse sides: DeviceConnection and Backup each hold the owning device field, so adding to
    // these sets alone writes no link.
    @OneToMany(mappedBy = "device")
    private Set<DeviceConnection> deviceConnections = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<Backup> backups = new HashSet<>();

    // Owned by the devices sets of Tag and InteractionConfig; changes made only here are not
    // persisted.
    @ManyToMany(mappedBy = "devices")
    private Set<Tag> tags = new HashSet<>();

    @ManyToMany(mappedBy = "devices")
    private Set<InteractionConfig> interactionConfigs = new HashSet<>();

    // Sets only address and description. Everything else keeps its field default, for example
    // managed true and jobType NONE, until discovery or the caller fills it in.
    public Device(String address, String description) {
        this.address = address;
        this.description = description;
    }

    /**
     * Forgets what discovery found out about the device.
     */
    public void clearInfo() {
        // Address, description, schedule, credentials and tags stay as they are; only the four
        // discovery values are reset.
        this.vendor = null;
        this.type = null;
        this.model = null;
        this.hasEnableMode = false;
    }

    public boolean isTagged() {
        // Returns false for both a null and an empty set. The field starts as an empty HashSet,
        // but the generated setter can replace it with null.
        return tags != null && !tags.isEmpty();
    }

    /**
     * Removes the tag on both sides; the tag owns the link.
     */
    public void removeTag(Tag tag) {
        // Both removals are needed. The tag's devices set is the owning side that reaches the join
        // table, while removing from this set keeps the in-memory device consistent. For a tag not
        // linked to this device, both sets stay unchanged.
        tags.remove(tag);
        tag.getDevices().remove(this);
    }
}
