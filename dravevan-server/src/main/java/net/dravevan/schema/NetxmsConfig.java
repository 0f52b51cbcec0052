/*
 * Persists the NetXMS importer settings on top of the scheduled importer base: the server address
 * and port, plus a set of container names kept in their own table and loaded together with the
 * config. copy fills the inherited part through copyBase and then adds these fields.
 */
package net.dravevan.schema;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * NetXMS importer: the server and the containers whose nodes are imported.
 */
@Entity
@Table(name = "netxms_config")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"serverAddress", "serverPort", "containers"})
public class NetxmsConfig extends AbstractScheduledNmsImporterConfig {

    private static final long serialVersionUID = 1L;

    @Column(name = "server_address")
    private String serverAddress;

    @Column(name = "server_port")
    private Integer serverPort;

    // Eager, so the names are loaded with the config. Order is kept in memory only, since the
    // table declares no order column.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "netxms_config_container", joinColumns = @JoinColumn(name = "netxms_config_id"))
    @Column(name = "container")
    private Set<String> containers = new LinkedHashSet<>();

    @Override
    public NetxmsConfig copy() {
        NetxmsConfig copy = copyBase(new NetxmsConfig());
        copy.setServerAddress(serverAddress);
        copy.setServerPort(serverPort);
        // A new set, so edits to the copy's containers do not reach the original; null stays null.
        copy.setContainers(containers == null ? null : new LinkedHashSet<>(containers));
        return copy;
    }
}
