/*
 * Spring Data repository for Port entities, looked up by port number or id, with a guarded bulk
 * delete.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;
import java.util.Set;

import net.dravevan.schema.Port;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PortRepository extends BaseRepository<Port> {

    Optional<Port> findByPort(Integer port);
    Port findOne(Long id);
    Set<Port> save(Iterable<Port> ports);
    void delete(Long id);
    /**
     * Derived delete that removes only ports whose number is in the list and that have no
     * connectorConfigs. It returns the count removed.
     */
    int deleteAllByPortInAndConnectorConfigsIsNull(Iterable<Integer> portNumbers);
}
