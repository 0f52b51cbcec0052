/*
 * Records one device job run and its outcome. The error logs can be set only through the builder.
 * Its build method joins the given ErrorLog names with newlines into a private column and writes
 * the info text from the device address, the lowercased task name and whether logs were given.
 * getErrorLogs splits that column back into an ordered set of names, so build and getErrorLogs are
 * the only way in and out.
 */
package net.dravevan.schema;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.ErrorLog;

/**
 * A discovery or backup run of one device. The error logs are stored by name, one per line; a
 * job without them (null) succeeded, a failed one has a non-null, possibly empty, set.
 */
@Entity
@Table(name = "device_history_job")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"jobType", "info", "errorLogs"})
public class DeviceHistoryJob extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    // Enum names hold no newline, so joining and splitting on it round-trips; build and
    // getErrorLogs must use the same separator.
    private static final String ERROR_LOGS_SEPARATOR = "\n";

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "device_id")
    private Device device;

    @Enumerated(EnumType.STRING)
    @Column(name = "job_type")
    private JobType jobType;

    @Column(name = "info", length = 512)
    private String info;

    // No generated getter or setter, so callers see only the Set view from getErrorLogs. Length
    // 4096 bounds the joined names.
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Column(name = "error_logs", length = 4096)
    private String errorLogs;

    /**
     * The error log names, or null for a successful job.
     */
    @Transient
    public Set<String> getErrorLogs() {
        // Null is passed through rather than turned into an empty set, so callers can tell success
        // from a failure that has no logs.
        if (errorLogs == null) {
            return null;
        }
        // An empty string comes from joining an empty set; splitting it would give one empty name,
        // so it maps to an empty set instead. "A\nB" gives {A, B} in stored order.
        return errorLogs.isEmpty() ? new LinkedHashSet<>()
                : new LinkedHashSet<>(Arrays.asList(errorLogs.split(ERROR_LOGS_SEPARATOR)));
    }

    public static DeviceHistoryJobBuilder builder() {
        return new DeviceHistoryJobBuilder();
    }

    /**
     * Builds the job and its info text, e.g. "10.0.0.1 backup succeeded".
     */
    public static class DeviceHistoryJobBuilder {

        private Group group;
        private Device device;
        private Set<ErrorLog> errorLogs;
        private JobType task;

        DeviceHistoryJobBuilder() {
        }

        public DeviceHistoryJobBuilder setGroup(Group group) {
            this.group = group;
            return this;
        }

        public DeviceHistoryJobBuilder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public DeviceHistoryJobBuilder setErrorLogs(Set<ErrorLog> errorLogs) {
            this.errorLogs = errorLogs;
            return this;
        }

        public DeviceHistoryJobBuilder setTask(JobType task) {
            this.task = task;
            return this;
        }

        public DeviceHistoryJob build() {
            DeviceHistoryJob job = new DeviceHistoryJob();
            job.setGroup(group);
            job.setDevice(device);
            job.setJobType(task);
            // A null set stays null and later reads as success; an empty set becomes the empty
            // string and reads as failure with no logs.
            job.errorLogs = errorLogs == null ? null : errorLogs.stream()
                    .map(ErrorLog::name)
                    .collect(Collectors.joining(ERROR_LOGS_SEPARATOR));
            // A missing device or task becomes an empty string, so a build with no device gives
            // text such as " discovery failed". An empty but non-null log set still counts as
            // failed.
            job.setInfo(String.format("%s %s %s",
                    device == null ? "" : device.getAddress(),
                    task == null ? "" : task.name().toLowerCase(),
                    errorLogs == null ? "succeeded" : "failed"));
            return job;
        }
    }
}
