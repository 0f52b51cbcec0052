/*
 * Maps a single port number to its own row so that connector configs can share it through a
 * many-to-many link; toString prints only the number.
 */
package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A TCP port number, shared by the connector configs that use it.
 */
@Entity
@Table(name = "port")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = "port")
public class Port extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "port")
    private Integer port;

    /**
     * Inverse side: the ports collection on ConnectorConfig owns the join, so adding to this set
     * alone writes nothing to the join table.
     */
    @ManyToMany(mappedBy = "ports")
    private Set<ConnectorConfig> connectorConfigs = new HashSet<>();

    public Port(Integer port) {
        this.port = port;
    }
}
