/*
 * Stores and removes DeviceConnection rows, which link a device, a port and a connector config.
 * The interface defaults to read-only transactions, and each delete marked @Transactional opens
 * its own writable one. Deletes without @Query, such as deleteAllByDevice, are built by Spring
 * Data from the method name. The two @Query deletes run as JPQL bulk statements, which remove rows
 * without loading the entities first.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.Port;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface DeviceConnectionRepository extends BaseRepository<DeviceConnection> {

	/**
	 * JPQL bulk DELETE cannot join, so a subquery picks the connections that match the config and
	 * port numbers, and the outer statement removes them by identity. For example, config C with
	 * port numbers 22 and 23 removes every connection of C on either port.
	 */
	@Query("" +
			"DELETE FROM " +
			"DeviceConnection d " +
			"WHERE " +
			"d IN (SELECT dc FROM DeviceConnection dc JOIN dc.connectorConfig cc JOIN dc.port p WHERE cc = :config AND p.port IN (:portNumbers))")
	@Modifying
	@Transactional
	void deleteAllByConnectorConfigAndPortNumbers(@Param("config") ConnectorConfig connectorConfig, @Param("portNumbers") Iterable<Integer> portNumbers);

	@Transactional
	void deleteAllByConnectorConfigIsIn(Collection<ConnectorConfig> connectorConfigs);

    @Transactional
    void deleteAllByDevice(Device device);

	@Query("DELETE FROM DeviceConnection dc WHERE dc.device IN :devices")
	@Modifying
	@Transactional
	void deleteAllByDeviceIsIn(@Param("devices") Iterable<Device> devices);

    @Transactional
    void delete(Iterable<DeviceConnection> connections);

    Collection<DeviceConnection> findAllByDeviceIsIn(Collection<Device> devices);

    Collection<DeviceConnection> findAllByPort(Port port);

    Collection<DeviceConnection> findAllByDevice(Device device);

    Collection<DeviceConnection> findAllByPortIsIn(Iterable<Port> port);

    void deleteAllByConnectorConfigIn(Iterable<ConnectorConfig> configs);
}
