package net.dravevan.schema;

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

import software.pritanor.core_api.shared.BackupType;

/**
 * A configuration backup of a device. lastValidTime is set when a later backup was identical and
 * only this one was kept; null means the content was seen once.
 */
@Entity
@Table(name = "backup")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"type", "lastValidTime"})
public class Backup extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "bytes_backup", length = 16777215)
    private byte[] bytesBackup;

    @Column(name = "last_valid_time")
    private Long lastValidTime;

    @Enumerated(EnumType.STRING)
    @Column(name = "type")
    private BackupType type;

    @ManyToOne
    @JoinColumn(name = "device_id")
    private Device device;
}
