/*
 * Maps one connector of a connector config group: its type stored by enum name, an enabled flag
 * and its ports, which are linked through the connector_config_to_port join table. Ports are
 * fetched eagerly, so they are still readable once the session has closed. addPorts merges into
 * the existing set, and copy builds a detached duplicate.
 */
package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * One connector (SSH, Telnet, HTTP or HTTPS) of a connector config group with its ports.
 */
@Entity
@Table(name = "connector_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"type", "enabled", "ports"})
public class ConnectorConfig extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Enumerated(EnumType.STRING)
    @Column(name = "type")
    private ConnectorType type;

    // Boxed, so it may be null as well as true or false.
    @Column(name = "enabled")
    private Boolean enabled;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "connector_config_to_port",
            joinColumns = @JoinColumn(name = "connector_config_id"),
            inverseJoinColumns = @JoinColumn(name = "port_id"))
    private Set<Port> ports = new HashSet<>();

    @ManyToOne
    @JoinColumn(name = "connector_config_group_id")
    private ConnectorConfigGroup connectorConfigGroup;

    public void addPorts(Set<Port> ports) {
        // Adds to the current set rather than replacing it. A port already present stays once, as
        // the set's equality rule decides.
        this.ports.addAll(ports);
    }

    public ConnectorConfig copy() {
        ConnectorConfig copy = new ConnectorConfig();
        // Id and create time are carried over, so when the id is set the copy counts as equal to
        // this entity under AbstractEntity.equals.
        copy.setId(getId());
        copy.setCreateTime(getCreateTime());
        copy.setType(type);
        copy.setEnabled(enabled);
        // The port set goes into a new HashSet, so adding or removing ports on the copy leaves
        // this entity's set untouched. The Port objects themselves are shared, as is the group.
        copy.setPorts(ports == null ? null : new HashSet<>(ports));
        copy.setConnectorConfigGroup(connectorConfigGroup);
        return copy;
    }
}
