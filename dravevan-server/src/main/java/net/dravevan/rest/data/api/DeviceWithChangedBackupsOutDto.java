/*
 * Describes a device together with a list of BackupInfoOutDto summaries. It carries the same
 * device fields as DeviceOutDto except schedule and connections.
 * DeviceWithChangedBackupsOutDtoBuilder takes the scalar fields and gathers backups one by one or
 * in bulk, and build() turns them into a list that rejects changes. Only summaries travel here, so
 * no backup bytes are included; BackupOutDto is the type that carries content.
 */
package net.dravevan.rest.data.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DeviceWithChangedBackupsOutDto {
    private Long id;
    private Long createTime;
    private String address;
    private String description;
    private String vendor;
    private String type;
    private String model;
    private List<BackupInfoOutDto> backups;

    /**
     * Package-private; outside code goes through builder(). It stores each argument as given, so
     * only the builder ensures that backups is non-null and read-only.
     */
    DeviceWithChangedBackupsOutDto(Long id, Long createTime, String address, String description, String vendor, String type, String model, List<BackupInfoOutDto> backups) {
        this.id = id;
        this.createTime = createTime;
        this.address = address;
        this.description = description;
        this.vendor = vendor;
        this.type = type;
        this.model = model;
        this.backups = backups;
    }

    public static DeviceWithChangedBackupsOutDtoBuilder builder() {
        return new DeviceWithChangedBackupsOutDtoBuilder();
    }

    public Long getId() {
        return this.id;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    public String getAddress() {
        return this.address;
    }

    public String getDescription() {
        return this.description;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getType() {
        return this.type;
    }

    public String getModel() {
        return this.model;
    }

    /**
     * Returns the stored list. When built through the builder it is never null, and add, remove or
     * set on it throws UnsupportedOperationException.
     */
    public List<BackupInfoOutDto> getBackups() {
        return this.backups;
    }

    /**
     * Prints each backup through BackupInfoOutDto.toString, so the output lists ids and spans, for
     * example backups=[BackupInfoOutDto(id=7, validSince=1, validUntil=2)].
     */
    public String toString() {
        return "DeviceWithChangedBackupsOutDto(id=" + this.getId() + ", createTime=" + this.getCreateTime() + ", address=" + this.getAddress() + ", description=" + this.getDescription() + ", vendor=" + this.getVendor() + ", type=" + this.getType() + ", model=" + this.getModel() + ", backups=" + this.getBackups() + ")";
    }

    public static class DeviceWithChangedBackupsOutDtoBuilder {
        private Long id;
        private Long createTime;
        private String address;
        private String description;
        private String vendor;
        private String type;
        private String model;
        /**
         * Stays null until backup or backups first runs; build() reads null as an empty list.
         */
        private ArrayList<BackupInfoOutDto> backups;

        DeviceWithChangedBackupsOutDtoBuilder() {
        }

        public DeviceWithChangedBackupsOutDtoBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder createTime(Long createTime) {
            this.createTime = createTime;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder address(String address) {
            this.address = address;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder description(String description) {
            this.description = description;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder vendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder type(String type) {
            this.type = type;
            return this;
        }

        public DeviceWithChangedBackupsOutDtoBuilder model(String model) {
            this.model = model;
            return this;
        }

        /**
         * Appends one summary, creating the list on first use; null elements and repeats are kept.
         */
        public DeviceWithChangedBackupsOutDtoBuilder backup(BackupInfoOutDto backup) {
            if (this.backups == null) {
                this.backups = new ArrayList<BackupInfoOutDto>();
            }

            this.backups.add(backup);
            return this;
        }

        /**
         * Adds every element of the collection after those already held, so repeated calls
         * accumulate. A null argument makes addAll throw NullPointerException.
         */
        public DeviceWithChangedBackupsOutDtoBuilder backups(Collection<? extends BackupInfoOutDto> backups) {
            if (this.backups == null) {
                this.backups = new ArrayList<BackupInfoOutDto>();
            }

            this.backups.addAll(backups);
            return this;
        }

        /**
         * Empties the gathered backups but keeps the list; the scalar fields are untouched.
         */
        public DeviceWithChangedBackupsOutDtoBuilder clearBackups() {
            if (this.backups != null) {
                this.backups.clear();
            }

            return this;
        }

        public DeviceWithChangedBackupsOutDto build() {
            List<BackupInfoOutDto> backups;
            // Chooses the list by size. For example, 0 backups give the shared empty list, 1 gives
            // a singleton, and 2 or more give a read-only view of a fresh copy, so later builder
            // changes do not reach built instances.
            switch(this.backups == null ? 0 : this.backups.size()) {
                case 0:
                    backups = Collections.emptyList();
                    break;
                case 1:
                    backups = Collections.singletonList(this.backups.get(0));
                    break;
                default:
                    backups = Collections.unmodifiableList(new ArrayList<>(this.backups));
            }

            return new DeviceWithChangedBackupsOutDto(this.id, this.createTime, this.address, this.description, this.vendor, this.type, this.model, backups);
        }

        public String toString() {
            return "DeviceWithChangedBackupsOutDto.DeviceWithChangedBackupsOutDtoBuilder(id=" + this.id + ", createTime=" + this.createTime + ", address=" + this.address + ", description=" + this.description + ", vendor=" + this.vendor + ", type=" + this.type + ", model=" + this.model + ", backups=" + this.backups + ")";
        }
    }
}
