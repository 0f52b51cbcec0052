/*
 * Persists one working way of reaching a device as a row of links: the group and device it belongs
 * to, and the credential, enable password, connector config and port that were used together. The
 * usage counts in the credential and enable password entities are computed from the device_id and
 * link columns of this table.
 */
package net.dravevan.schema;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A way discovery found to reach a device: connector config, port, credential and the optional
 * enable password.
 */
@Entity
@Table(name = "device_connection")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"connectorConfig", "port"})
public class DeviceConnection extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "device_id")
    private Device device;

    @ManyToOne
    @JoinColumn(name = "device_credential_id")
    private DeviceCredential deviceCredential;

    @ManyToOne
    @JoinColumn(name = "enable_password_id")
    private EnablePassword enablePassword;

    @ManyToOne
    @JoinColumn(name = "connector_config_id")
    private ConnectorConfig connectorConfig;

    @ManyToOne
    @JoinColumn(name = "port_id")
    private Port port;
}
