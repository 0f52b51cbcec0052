/*
 * Spring Data JPA repository for connector configs, holding the lookup of the default config per
 * connector type and bulk removals keyed by the owning group.
 */
package net.dravevan.business.database.repository.connector;

import java.util.Optional;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.shared.ConnectorType;

@Repository
@Transactional(readOnly = true)
public interface ConnectorConfigRepository extends BaseRepository<ConnectorConfig> {

    /**
     * The default config is an enabled config of the given type whose group has no tag; if several
     * rows match, the single-result lookup fails instead of picking one.
     */
    @Query("SELECT c FROM ConnectorConfig c JOIN c.connectorConfigGroup ccg WHERE ccg.tag IS NULL AND c.type = :connectorType AND c.enabled = TRUE")
    Optional<ConnectorConfig> findDefaultEnabledConnectorConfig(@Param("connectorType") ConnectorType connectorType);

    Optional<ConnectorConfig> findById(Long id);

    Iterable<ConnectorConfig> save(Iterable<ConnectorConfig> connectorConfigs);

    /**
     * Removes the configs whose group id is among the given ids, reaching the group through the
     * underscore path.
     */
    void deleteByConnectorConfigGroup_IdIsIn(Iterable<Long> ids);

    void deleteAllByConnectorConfigGroup(ConnectorConfigGroup connectorConfigGroup);

    void deleteAllByConnectorConfigGroupIsIn(Iterable<ConnectorConfigGroup> connectorConfigGroups);
}
