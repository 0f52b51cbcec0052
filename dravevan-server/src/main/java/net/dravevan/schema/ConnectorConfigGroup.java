package net.dravevan.schema;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A set of connector configs. The group without a tag (named "dravevan") is the default one; a
 * tagged group applies to the devices carrying its tag.
 */
@Entity
@Table(name = "connector_config_group")
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, of = {"name", "description"})
public class ConnectorConfigGroup extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @OneToOne
    @JoinColumn(name = "tag_id")
    private Tag tag;

    @OneToMany(mappedBy = "connectorConfigGroup", fetch = FetchType.EAGER)
    private Set<ConnectorConfig> connectorConfigs = new HashSet<>();

    public void addConnector(ConnectorConfig connectorConfig) {
        connectorConfigs.add(connectorConfig);
    }
}
