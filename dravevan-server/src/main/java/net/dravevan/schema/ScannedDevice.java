/*
 * Maps one scan result row: an address, its reverse DNS name and the outcome of three probes,
 * linked to the scan config that produced it; toString leaves the scan config out.
 */
package net.dravevan.schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * An address found by a network scan; present marks one that was added as a device.
 */
@Entity
@Table(name = "scanned_device")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"address", "reverseDns", "pingAvailable", "sshAvailable", "telnetAvailable", "present"})
public class ScannedDevice extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "address")
    private String address;

    @Column(name = "reverse_dns")
    private String reverseDns;

    // The three probe fields are boxed Booleans, so null stays distinct from false.
    @Column(name = "ping_available")
    private Boolean pingAvailable;

    @Column(name = "ssh_available")
    private Boolean sshAvailable;

    @Column(name = "telnet_available")
    private Boolean telnetAvailable;

    // Primitive, so a new result starts as false.
    @Column(name = "present")
    private boolean present;

    // Many results may point at one NetworkScanConfig through scan_config_id.
    @ManyToOne
    @JoinColumn(name = "scan_config_id")
    private NetworkScanConfig scanConfig;
}
