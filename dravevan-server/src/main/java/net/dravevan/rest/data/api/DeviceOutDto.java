/*
 * Describes one device for output: its id, creation time, address, description, schedule, vendor,
 * type, model and a list of DeviceConnection objects. DeviceOutDtoBuilder gathers the fields and
 * connections, and build() turns the connections into a list that rejects changes before calling
 * the package-private constructor. Each DeviceConnection carries its own credential list of that
 * kind, so a built DeviceOutDto exposes nested Credential data through getConnections. The class
 * offers only getters; only the connections field can be reassigned, and only from within the
 * package.
 */
package net.dravevan.rest.data.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.dravevan.rest.data.DeviceConnection;

public class DeviceOutDto {
    private Long id;
    private Long createTime;
    private String address;
    private String description;
    private ScheduleOutDto schedule;
    private String vendor;
    private String type;
    private String model;
    /**
     * Package-private, unlike the other fields. Code in net.dravevan.rest.data.api can read or
     * reassign it directly, and getConnections returns this same reference.
     */
    List<DeviceConnection> connections;

    /**
     * Stores every argument as given. Only build() ensures that connections is non-null and
     * rejects changes; a direct call from within the package may pass any list or null.
     */
    DeviceOutDto(Long id, Long createTime, String address, String description, ScheduleOutDto schedule, String vendor, String type, String model, List<DeviceConnection> connections) {
        this.id = id;
        this.createTime = createTime;
        this.address = address;
        this.description = description;
        this.schedule = schedule;
        this.vendor = vendor;
        this.type = type;
        this.model = model;
        this.connections = connections;
    }

    public static DeviceOutDtoBuilder builder() {
        return new DeviceOutDtoBuilder();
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

    public ScheduleOutDto getSchedule() {
        return this.schedule;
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
     * Returns the stored list itself. When built through the builder it is never null and rejects
     * add and remove, but the DeviceConnection objects inside are shared with the builder's
     * caller.
     */
    public List<DeviceConnection> getConnections() {
        return this.connections;
    }

    /**
     * Prints through the getters. Each connection shows as Object's default toString because
     * DeviceConnection defines none, so credentials and passwords inside connections do not appear
     * in this output.
     */
    public String toString() {
        return "DeviceOutDto(id=" + this.getId() + ", createTime=" + this.getCreateTime() + ", address=" + this.getAddress() + ", description=" + this.getDescription() + ", schedule=" + this.getSchedule() + ", vendor=" + this.getVendor() + ", type=" + this.getType() + ", model=" + this.getModel() + ", connections=" + this.getConnections() + ")";
    }

    public static class DeviceOutDtoBuilder {
        private Long id;
        private Long createTime;
        private String address;
        private String description;
        private ScheduleOutDto schedule;
        private String vendor;
        private String type;
        private String model;
        /**
         * Null until connection or connections first runs; build() reads null as no connections.
         */
        private ArrayList<DeviceConnection> connections;

        DeviceOutDtoBuilder() {
        }

        public DeviceOutDtoBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public DeviceOutDtoBuilder createTime(Long createTime) {
            this.createTime = createTime;
            return this;
        }

        public DeviceOutDtoBuilder address(String address) {
            this.address = address;
            return this;
        }

        public DeviceOutDtoBuilder description(String description) {
            this.description = description;
            return this;
        }

        public DeviceOutDtoBuilder schedule(ScheduleOutDto schedule) {
            this.schedule = schedule;
            return this;
        }

        public DeviceOutDtoBuilder vendor(String vendor) {
            this.vendor = vendor;
            return this;
        }

        public DeviceOutDtoBuilder type(String type) {
            this.type = type;
            return this;
        }

        public DeviceOutDtoBuilder model(String model) {
            this.model = model;
            return this;
        }

        /**
         * Appends one connection, creating the list on first use; null elements and duplicates are
         * kept as given.
         */
        public DeviceOutDtoBuilder connection(DeviceConnection connection) {
            if (this.connections == null) {
                this.connections = new ArrayList<DeviceConnection>();
            }

            this.connections.add(connection);
            return this;
        }

        /**
         * Adds the collection's elements in iteration order after those already held, so calls
         * accumulate rather than replace. A null argument makes addAll throw NullPointerException.
         */
        public DeviceOutDtoBuilder connections(Collection<? extends DeviceConnection> connections) {
            if (this.connections == null) {
                this.connections = new ArrayList<DeviceConnection>();
            }

            this.connections.addAll(connections);
            return this;
        }

        /**
         * Removes the held connections without dropping the list; the scalar fields keep their
         * values.
         */
        public DeviceOutDtoBuilder clearConnections() {
            if (this.connections != null) {
                this.connections.clear();
            }

            return this;
        }

        public DeviceOutDto build() {
            List<DeviceConnection> connections;
            // Picks the list by size. With no connections it is the shared empty list and with one
            // a singleton; 4 connections become a read-only view of a new ArrayList copy.
            // Connection calls made on the builder after build() therefore leave earlier results
            // unchanged.
            switch(this.connections == null ? 0 : this.connections.size()) {
                case 0:
                    connections = Collections.emptyList();
                    break;
                case 1:
                    connections = Collections.singletonList(this.connections.get(0));
                    break;
                default:
                    connections = Collections.unmodifiableList(new ArrayList<>(this.connections));
            }

            return new DeviceOutDto(this.id, this.createTime, this.address, this.description, this.schedule, this.vendor, this.type, this.model, connections);
        }

        public String toString() {
            return "DeviceOutDto.DeviceOutDtoBuilder(id=" + this.id + ", createTime=" + this.createTime + ", address=" + this.address + ", description=" + this.description + ", schedule=" + this.schedule + ", vendor=" + this.vendor + ", type=" + this.type + ", model=" + this.model + ", connections=" + this.connections + ")";
        }
    }
}
