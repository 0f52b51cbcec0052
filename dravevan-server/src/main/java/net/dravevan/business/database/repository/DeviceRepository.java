package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.Port;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository managing Device entities.
 */
@Repository
@Transactional(readOnly = true)
public interface DeviceRepository extends BaseGroupRepository<Device>, DeviceRepositoryCustom, QueryDslPredicateExecutor<Device> {

    /**
     * Returns every device as a List with no entity graph, so lazy associations load only on
     * access, inside a transaction.
     */
    List<Device> findAll();

    /**
     * Loads the device with the "Device.group" graph applied as LOAD. Attributes outside the graph
     * keep their mapped fetch type. Returns null when the id is unknown.
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    Device findById(Long id);

    /**
     * Fetches tags together with the device, so they can be read outside the transaction. Returns
     * an empty Optional when no device has the id.
     */
    @EntityGraph(attributePaths = "tags")
    @Query("SELECT d FROM Device d WHERE d.id = :id")
    Optional<Device> findByIdAndFetchTags(@Param("id") long id);

    /**
     * Same lookup by id as findById, but with the "Device.group.sch.bdc.bep.conn" graph. LOAD
     * fetches the graph's attributes eagerly and leaves the rest to their mapped fetch type. The
     * graph name must match a named entity graph declared on Device. Returns null when no device
     * has the id.
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep.conn", type = EntityGraph.EntityGraphType.LOAD)
    Device getById(Long id);

    /**
     * Ids with no device are skipped silently, and repeated ids give a single device. The Set
     * return type means the input order is not kept.
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    Set<Device> findAll(Iterable<Long> ids);

    /**
     * Returns null when no device in the group has the address. If more than one matches, Spring
     * Data raises an error instead of choosing one.
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    Device findByAddressAndGroupId(String address, Long groupId);

    /**
     * Finds a list of devices within a given group.
     *
     * @param addresses devices addresses/hostnames
     * @param g the device group
     * @return list of devices inside the group
     */
    List<net.dravevan.schema.Device> findByAddressInAndGroup(List<String> addresses, net.dravevan.schema.Group g);

    /**
     * Finds all devices by backup schedule.
     *
     * @param schedule backup schedule
     * @return all devices matching given schedule
     */
    Set<Device> findAllBySchedule(Schedule schedule);

    /**
     * Finds all devices by backup schedules.
     *
     * @param schedules collection of backup schedules
     * @return all devices matching given schedule
     */
    @SuppressWarnings("squid:S1452")
    Collection<Device> findAllByScheduleIsIn(Iterable<Schedule> schedules);

    /**
     * Finds all devices bound to a device credential.
     *
     * @param deviceCredentials set of DCs to lookup devices by
     * @return set of devices that use the given set of DCs
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE dc.deviceCredential IN :dcs OR d.boundDeviceCredential IN :dcs")
    Set<Device> findAllByDeviceCredentials(@Param("dcs") Collection<DeviceCredential> deviceCredentials);

    /**
     * Finds all devices bound to enable password.
     *
     * @param enablePasswords collection of enable passwords
     * @return all devices which use any of the given enable passwords
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE dc.enablePassword IN :eps OR d.boundEnablePassword IN :eps")
    Set<Device> findAllByEnablePasswords(@Param("eps") Collection<EnablePassword> enablePasswords);

    /**
     * Finds all devices having at least one device connection.
     *
     * @return discovered device set
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d JOIN d.deviceConnections dc WHERE dc.device.id = d.id")
    Set<Device> findAllDiscoveredDevices();

    /**
     * Finds all managed devices having at least one device connection.
     *
     * @return discovered and managed device set
     */
    @EntityGraph(value = "Device.group", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT DISTINCT d FROM Device d JOIN d.deviceConnections dc WHERE d.managed = true AND dc.device.id = d.id")
    Set<Device> findAllDiscoveredAndManagedDevices();

    /**
     * See: {@link #findAllDiscoveredAndManagedDevices()}. Restricted to the given devices.
     *
     * @param devices devices to search in
     * @return collection of discovered and managed devices
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT DISTINCT d FROM Device d JOIN FETCH d.deviceConnections dc WHERE d.managed = true AND dc.device IN :devices")
    Collection<Device> findAllDiscoveredAndManagedDevices(@Param("devices") Collection<Device> devices);

    /**
     * Same rows as findAllDiscoveredAndManagedDevices(devices), but the graph also loads tags.
     * DISTINCT collapses the duplicate roots that the JOIN FETCH of deviceConnections produces,
     * one per connection. Only devices that have at least one connection and appear in the given
     * collection are returned.
     */
    @EntityGraph(value = "Device.group.bdc.bep.tag", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT DISTINCT d FROM Device d JOIN FETCH d.deviceConnections dc WHERE d.managed = true AND dc.device IN :devices")
    Collection<Device> findAllDiscoveredAndManagedDevicesFetchTags(@Param("devices") Collection<Device> devices);

    /**
     * The device must carry :tag, and the number of connector config group rows across all of its
     * tags must equal count. For example, count = 1 with two tags each holding a group does not
     * match, because the subquery yields 2. Joining on a single tag entity lists each device at
     * most once.
     */
    @Query("Select d from Device d JOIN d.tags t WHERE t = :tag AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = :count")
    List<Device> selectAllDevicesWithTagAndConnectorGroupCount(@Param("tag") Tag tag, @Param("count") Long count);

    /**
     * Same rule as the Tag overload, but matched by tag name. A device with several tags of that
     * name is listed once per such tag.
     */
    @Query("Select d from Device d JOIN d.tags t WHERE t.name = :tagName AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = :count")
    List<Device> selectAllDevicesWithTagAndConnectorGroupCount(@Param("tagName") String tagName, @Param("count") Long count);

    /**
     * Finds all devices without any device connection.
     *
     * @return undiscovered devices
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE dc.device is null")
    Set<Device> findAllUndiscoveredDevices();

    /**
     * Finds all never discovered and managed devices.
     *
     * @return undiscovered and managed devices
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = true AND dc.device is null")
    Set<Device> findAllUndiscoveredAndManagedDevices();

    /**
     * Complement of findAllUndiscoveredDevicesUsingConnectorGroupWithTag. "<> 1" takes devices
     * whose tags carry no connector config group, as well as devices whose tags carry two or more.
     * Group rows are counted per tag, without DISTINCT. Only managed devices without any device
     * connection qualify. Because the IS NULL check leaves one row per device, no DISTINCT is
     * needed here.
     */
    @Query("SELECT d from Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = TRUE AND dc.device IS NULL AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) <> 1")
    List<Device> findAllUndiscoveredDevicesUsingDefaultConnectorGroup();

    /**
     * The subquery counts connector config group rows across all of the device's tags, not only
     * :tag. "= 1" means exactly one group in total, and that group may belong to any of the
     * device's tags. COUNT is not DISTINCT, so two tags pointing at the same group count as 2. The
     * LEFT JOIN with "dc.device IS NULL" keeps only devices that have no device connection at all.
     */
    @Query("SELECT d from Device d JOIN d.tags t LEFT JOIN d.deviceConnections dc WHERE d.managed = TRUE AND dc.device IS NULL AND t = :tag AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = 1")
    List<Device> findAllUndiscoveredDevicesUsingConnectorGroupWithTag(@Param("tag") Tag tag);

    /**
     * "<> 1" selects devices whose tags carry zero or several connector config groups, counted per
     * tag. There is no DISTINCT, so a device with several connections on ports in the given
     * numbers is returned once per such connection.
     */
    @Query("SELECT d from Device d JOIN d.deviceConnections dc JOIN dc.port p WHERE d.managed = TRUE AND p.port IN :removedPortNumbers AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) <> 1")
    List<Device> findAllDiscoveredDevicesUsingDefaultConnectorGroupAndPortNumbers(@Param("removedPortNumbers")Iterable<Integer> portNumbers);

    /**
     * Same connector-group count rule as findAllUndiscoveredDevicesUsingConnectorGroupWithTag: "=
     * 1" counts groups across all of the device's tags, not only :tag. There is no DISTINCT, so a
     * device is listed once for each of its connections whose port number is in the list.
     */
    @Query("SELECT d from Device d JOIN d.tags t JOIN d.deviceConnections dc JOIN dc.port p WHERE d.managed = TRUE AND p.port IN :removedPortNumbers AND t = :tag AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = 1")
    List<Device> findAllDiscoveredDevicesUsingConnectorGroupWithTagAndPortNumbers(@Param("tag") Tag tag, @Param("removedPortNumbers")Iterable<Integer> portNumbers);

    /**
     * Finds all managed devices with given tag whose tags carry exactly the given number of connector config groups.
     *
     * @param tag                 {@link Tag}
     * @param connectorGroupCount required number of connector config groups
     * @return list of {@link Device}s
     */
    @Query("SELECT d from Device d JOIN d.tags t WHERE d.managed = TRUE AND t = :tag AND (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = :connectorGroupCount")
    List<Device> findAllDevicesUsingConnectorGroupWithTag(@Param("tag") Tag tag, @Param("connectorGroupCount") Long connectorGroupCount);
    /**
     * Finds all undiscovered and managed devices from given list.
     *
     * @param devices set of devices
     * @return filtered set
     */
    @EntityGraph(value = "Device.group.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE d.managed = true AND dc.device is null AND d IN :devices")
    Set<Device> findAllUndiscoveredAndManagedDevices(@Param("devices") Iterable<Device> devices);

    /**
     * Finds a device including its owner.
     *
     * @param id device id
     * @return {@link Device}
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep.owner", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN FETCH d.schedule WHERE d.id = ?1")
    Device findDevice(Long id);

    /**
     * Finds collection of devices including their owners.
     *
     * @param devices collection of devices
     * @return filtered set {@link Device}
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep.owner", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d WHERE d IN ?1")
    Collection<Device> findDevices(Collection<Device> devices);

    /**
     * Filters out set of unmanaged devices from all provided devices.
     *
     * @param devices all devices
     * @return all managed devices
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d WHERE d.managed = true AND d in ?1")
    Collection<Device> findAllManagedIn(Iterable<Device> devices);

    /**
     * Filters out set of managed devices from all provided devices.
     *
     * @param devices all devices
     * @return all unManaged devices
     */
    @EntityGraph(value = "Device.group.sch.bdc.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d WHERE d.managed = false AND d in ?1")
    Collection<Device> findAllUnManagedIn(Collection<Device> devices);

    /**
     * Counts all devices.
     *
     * @return total number of devices
     */
    int count();

    /**
     * Returns count of scheduled and managed devices.
     *
     * @return scheduled and managed devices count
     */
    int countByScheduleNotNullAndManagedIsTrue();

    /**
     * Gets devices count using given {@link Schedule}.
     *
     * @param schedule schedule
     * @return count of devices using given schedule
     */
    int countBySchedule(Schedule schedule);

    /**
     * Gets managed devices count using given {@link Schedule}.
     *
     * @param schedule schedule
     * @return count of managed devices using given schedule
     */
    int countAllByScheduleAndManagedIsTrue(Schedule schedule);

    /**
     * Counts devices bearing the given address/hostname.
     *
     * @param address device address/hostname
     * @return number of devices with given address/hostname
     */
    int countByAddress(String address);

    /**
     * Deletes collection of devices.
     *
     * @param devices set of devices to delete
     */
    @SuppressWarnings("NullableProblems")
    @Transactional
    void delete(Iterable<Device> devices);

    @Transactional
    @Modifying
    @Query("UPDATE Device d SET d.trackDefaultSchedule = TRUE, d.schedule = (SELECT s FROM Schedule s WHERE s.isDefault = TRUE AND s.group = ?2) WHERE d.schedule = ?1 AND d.group = ?2")
    int updateScheduleToDefault(Schedule schedule, net.dravevan.schema.Group g);

    /**
     * Counts all devices for {@link Group}.
     *
     * @param g {@link Group}
     * @return number of devices for {@link Group}
     */
    @Query("SELECT COUNT(d) FROM Device d WHERE d.group = :theGroup")
    int countDevices(@Param("theGroup") net.dravevan.schema.Group g);

    /**
     * Pages all devices for {@link Group}.
     *
     * @param g        {@link Group}
     * @param pageable {@link Pageable}
     * @return list of {@link Device}
     */
    @Query("SELECT d FROM Device d WHERE d.group = :theGroup")
    List<net.dravevan.schema.Device> pageDevices(@Param("theGroup") net.dravevan.schema.Group g,
                                               Pageable pageable);

    /**
     * Counts all devices that user is allowed to manage.
     *
     * @param owner {@link SystemAccount}
     * @return count of devices for user
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)")
    int countDevicesByTagAndByOwner(@Param("owner") SystemAccount owner);

    /**
     * Pages {@link Device}s for {@link SystemAccount}.
     *
     * @param owner    {@link SystemAccount} to get devices for
     * @param pageable {@link Pageable}
     * @return all devices from user owned tags
     */
    @Query("SELECT d FROM Device d " +
            "WHERE d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)")
    List<Device> pageDevicesByTagAndByOwner(@Param("owner") SystemAccount owner,
                                            Pageable pageable);

    /**
     * Counts all devices matching search text in address, description, vendor, type, job type or model.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @return number of counted devices
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE (d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))")
    int countDevicesByTagAndByOwnerAndByAllAttributes(@Param("owner") SystemAccount owner,
                                                      @Param("searchText") String searchText);

    /**
     * Page all {@link Device}s matching search text in address, description, vendor, type, job type or model.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @param pageable   {@link Pageable}
     * @return list of {@link Device} sorted by given {@link Pageable}
     */
    @Query("SELECT d FROM Device d " +
            "WHERE (d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.jobType) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)))")
    List<Device> pageDevicesByTagAndByOwnerAndByAllAttributes(@Param("owner") SystemAccount owner,
                                                              @Param("searchText") String searchText,
                                                              Pageable pageable);

    /**
     * Counts all {@link Device}s matching search text in address, description or vendor.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @return number of counted {@link Device}s
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE (d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))")
    int countDevicesByTagAndOwnerAndThreeAttributes(@Param("owner") SystemAccount owner,
                                                    @Param("searchText") String searchText);

    /**
     * Page all {@link Device}s matching search text in address, description or vendor.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @param pageable   {@link Pageable}
     * @return list of {@link Device}s
     */
    @Query("SELECT d FROM Device d " +
            "WHERE (d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText)))")
    List<Device> pageDevicesByTagAndByOwnerAndByThreeAttributes(@Param("owner") SystemAccount owner,
                                                                @Param("searchText") String searchText,
                                                                Pageable pageable);

    /**
     * Counts all {@link Device}s matching search text in address or description
     * and using the given {@link DeviceCredential}.
     *
     * @param owner            {@link SystemAccount}
     * @param searchText       {@link String}
     * @param deviceCredential {@link DeviceCredential}
     * @return number of {@link Device}s
     */
    @Query("SELECT COUNT(d) FROM Device d LEFT JOIN d.deviceConnections dc WHERE " +
            "((d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))) " +
            "AND (dc.deviceCredential = :dc OR d.boundDeviceCredential = :dc)")
    int countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(@Param("dc") DeviceCredential deviceCredential,
                                                                           @Param("owner") SystemAccount owner,
                                                                           @Param("searchText") String searchText);

    /**
     * Pages all {@link Device}s matching search text in address or description
     * and using the given {@link DeviceCredential}.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @param pageable   {@link Pageable}
     * @return list of {@link Device}s
     */
    @EntityGraph(value = "Device.group.bdc", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE " +
            "((d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))) " +
            "AND (dc.deviceCredential = :dc OR d.boundDeviceCredential = :dc)")
    List<Device> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(@Param("dc") DeviceCredential deviceCredential,
                                                                                   @Param("owner") SystemAccount owner,
                                                                                   @Param("searchText") String searchText,
                                                                                   Pageable pageable);

    /**
     * Counts all {@link Device}s matching search text in address or description
     * and using the given {@link EnablePassword}.
     *
     * @param owner          {@link SystemAccount}
     * @param searchText     {@link String}
     * @param enablePassword {@link EnablePassword}
     * @return number of {@link Device}s
     */
    @Query("SELECT COUNT(d) FROM Device d LEFT JOIN d.deviceConnections dc WHERE " +
            "((d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))) " +
            "AND (dc.enablePassword = :ep OR d.boundEnablePassword = :ep)")
    int countDevicesByTwoAttributesAndByTagAndByOwnerAndByEnablePassword(@Param("ep") EnablePassword enablePassword,
                                                                         @Param("owner") SystemAccount owner,
                                                                         @Param("searchText") String searchText);

    /**
     * Pages all {@link Device}s matching search text in address or description
     * and using the given {@link EnablePassword}.
     *
     * @param owner      {@link SystemAccount}
     * @param pageable   {@link Pageable}
     * @param searchText {@link String}
     * @return list of {@link Device}s
     */
    @EntityGraph(value = "Device.group.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc WHERE " +
            "((d.owner = :owner AND (:searchText IS NULL " +
            "OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0)" +
            "AND (:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))" +
            "OR (d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner) AND " +
            "(:searchText IS NULL OR (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText)))) " +
            "AND (dc.enablePassword = :ep OR d.boundEnablePassword = :ep)")
    List<Device> pageDevicesByTwoAttributesAndByTagAndByOwnerAndByEnablePassword(@Param("ep") EnablePassword enablePassword,
                                                                                 @Param("owner") SystemAccount owner,
                                                                                 @Param("searchText") String searchText,
                                                                                 Pageable pageable);

    /**
     * Visibility rule shared by the owner-scoped queries: the account sees its own devices. It
     * also sees every device carrying a tag linked to the account. An account with no tags at all
     * additionally sees every other device, including unowned ones. Wrapping the three
     * alternatives in parentheses matters, because without them the schedule filter would bind
     * only to the last OR branch. A null schedule disables the schedule filter. This WHERE clause
     * must stay identical to pageDevices(schedule, owner, pageable) so that page totals match page
     * contents.
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:schedule IS NULL OR d.schedule = :schedule)")
    int countDevices(@Param("schedule") Schedule schedule,
                     @Param("owner") SystemAccount owner);

    /**
     * Must keep the same WHERE clause as countDevices(schedule, owner) so the paging total stays
     * consistent. A null schedule returns every device visible to the account.
     */
    @Query("SELECT d FROM Device d " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (:schedule IS NULL OR d.schedule = :schedule)")
    List<Device> pageDevices(@Param("schedule") Schedule schedule,
                             @Param("owner") SystemAccount owner,
                             Pageable pageable);

    /**
     * The LEFT JOIN lets a device match either through a connection using :dc or through its bound
     * credential. COUNT(d) counts joined rows, not devices, so a device is counted once for every
     * connection row that survives the filter. For example, a device bound to :dc that has three
     * connections counts 3. pageDevicesByTagAndByOwnerAndByDeviceCredential produces the same
     * repeated rows, which keeps the count and the page aligned. The visibility clause is the same
     * as in countDevices(schedule, owner).
     */
    @Query("SELECT COUNT(d) FROM Device d LEFT JOIN d.deviceConnections dc " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner))AND (SELECT COUNT(t) " +
            "FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (dc.deviceCredential = :dc OR d.boundDeviceCredential = :dc)")
    int countDevicesByTagAndByOwnerAndByDeviceCredential(@Param("dc") DeviceCredential deviceCredential,
                                                         @Param("owner") SystemAccount owner);

    /**
     * Must keep the same WHERE clause as countDevicesByTagAndByOwnerAndByDeviceCredential. A
     * device can appear more than once, once per matching connection row. The "Device.group.bdc"
     * graph is loaded on top of the query.
     */
    @EntityGraph(value = "Device.group.bdc", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner))AND (SELECT COUNT(t) " +
            "FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (dc.deviceCredential = :dc OR d.boundDeviceCredential = :dc)")
    List<Device> pageDevicesByTagAndByOwnerAndByDeviceCredential(@Param("dc") DeviceCredential deviceCredential,
                                                                 @Param("owner") SystemAccount owner,
                                                                 Pageable pageable);

    /**
     * Enable-password counterpart of countDevicesByTagAndByOwnerAndByDeviceCredential. A device
     * matches through a connection's enable password or its bound one, and COUNT(d) counts once
     * per joined connection row.
     */
    @Query("SELECT COUNT(d) FROM Device d LEFT JOIN d.deviceConnections dc " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner))AND (SELECT COUNT(t) " +
            "FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (dc.enablePassword = :ep OR d.boundEnablePassword = :ep)")
    int countDevicesByTagAndByOwnerAndByEnablePassword(@Param("ep") EnablePassword enablePassword,
                                                       @Param("owner") SystemAccount owner);

    /**
     * Must keep the same WHERE clause as countDevicesByTagAndByOwnerAndByEnablePassword. Devices
     * may repeat once per matching connection row. The "Device.group.bep" graph is loaded.
     */
    @EntityGraph(value = "Device.group.bep", type = EntityGraph.EntityGraphType.LOAD)
    @Query("SELECT d FROM Device d LEFT JOIN d.deviceConnections dc " +
            "WHERE (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner))AND (SELECT COUNT(t) " +
            "FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d " +
            "IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (dc.enablePassword = :ep OR d.boundEnablePassword = :ep)")
    List<Device> pageDevicesByTagAndByOwnerAndByEnablePassword(@Param("ep") EnablePassword enablePassword,
                                                               @Param("owner") SystemAccount owner,
                                                               Pageable pageable);

    /**
     * Returns those of the given ids that exist as devices, each existing id once, in no
     * guaranteed order. Ids missing from the result have no device. If none exist, the list is
     * empty.
     */
    @Query("SELECT d.id FROM Device d WHERE d.id IN :ids")
    List<Long> exists(@Param("ids") Collection<Long> ids);

    /**
     * Pages all {@link Device}s not assigned to a single {@link InteractionConfig}
     *
     * @param owner             {@link SystemAccount}
     * @param interactionConfig {@link InteractionConfig}
     * @param pageable          set {@link Pageable}
     * @return List of {@link Device}s
     */
    @Query("SELECT d FROM Device d " +
            "WHERE d NOT IN (SELECT d FROM Device d JOIN d.interactionConfigs i WHERE i = :config) " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageNotBoundDevicesToInteractionConfig(@Param("owner") SystemAccount owner,
                                                        @Param("config") InteractionConfig interactionConfig,
                                                        Pageable pageable);

    /**
     * Pages all {@link Device}s not assigned to a single {@link InteractionConfig}
     *
     * @param owner             {@link SystemAccount}
     * @param interactionConfig {@link InteractionConfig}
     * @param searchText        {@link String}
     * @param pageable          {@link Pageable}
     * @return list of {@link Device}s
     */
    @Query("SELECT d FROM Device d " +
            "WHERE d NOT IN " +
            "(SELECT d FROM Device d JOIN d.interactionConfigs i " +
            "WHERE i = :config) " +
            "AND (UPPER(d.address) LIKE :searchText " +
            "OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText " +
            "OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText) " +
            "AND " +
            "(d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageNotBoundDevicesToInteractionConfig(@Param("owner") SystemAccount owner,
                                                        @Param("config") InteractionConfig interactionConfig,
                                                        @Param("searchText") String searchText,
                                                        Pageable pageable);

    /**
     * Counts all {@link Device}s not assigned to a single {@link InteractionConfig}
     *
     * @param owner             {@link SystemAccount}
     * @param interactionConfig {@link InteractionConfig}
     * @return number of {@link Device}s which are not assigned to the provided {@link InteractionConfig}
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE d NOT IN (SELECT d FROM Device d JOIN d.interactionConfigs i WHERE i = :config) " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countNotBoundDevicesToInteractionConfig(@Param("owner") SystemAccount owner,
                                                @Param("config") InteractionConfig interactionConfig);

    /**
     * Counts all {@link Device}s not assigned to a single {@link InteractionConfig}
     *
     * @param owner             {@link SystemAccount}
     * @param interactionConfig {@link InteractionConfig}
     * @param searchText        {@link String}
     * @return number of {@link Device}s which are not assigned to the provided {@link InteractionConfig}
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE d NOT IN (SELECT d FROM Device d JOIN d.interactionConfigs i WHERE i = :config) " +
            "AND (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText) " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countNotBoundDevicesToInteractionConfig(@Param("owner") SystemAccount owner,
                                                @Param("config") InteractionConfig interactionConfig,
                                                @Param("searchText") String searchText);

    /**
     * Counts all {@link Device}s assigned to a single {@link InteractionConfig}
     *
     * @param interactionConfig {@link InteractionConfig}
     * @param owner             {@link SystemAccount}
     * @return number of counted {@link Device}s
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "JOIN d.interactionConfigs i " +
            "WHERE i = :config " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countConfigDevices(@Param("config") InteractionConfig interactionConfig,
                           @Param("owner") SystemAccount owner);

    /**
     * Counts every device bound to the config and ignores owner and tag visibility. Use this where
     * the total has to cover devices the current account cannot see.
     */
    @Query("SELECT COUNT(d) FROM Device d JOIN d.interactionConfigs i " +
            "WHERE i = :config")
    int countConfigDevicesWithoutRestrictions(@Param("config") InteractionConfig interactionConfig);

    /**
     * Counts all {@link Device}s assigned to a single {@link InteractionConfig}
     *
     * @param interactionConfig {@link InteractionConfig}
     * @param searchText        {@link String}
     * @param owner             {@link SystemAccount}
     * @return number of counted {@link Device}s
     */
    @Query("SELECT COUNT(d) FROM Device d JOIN d.interactionConfigs i " +
            "WHERE i = :config " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)")
    int countConfigDevices(@Param("config") InteractionConfig interactionConfig,
                           @Param("searchText") String searchText,
                           @Param("owner") SystemAccount owner);

    /**
     * Pages set of {@link Device} assigned to single {@link InteractionConfig}.
     *
     * @param interactionConfig {@link InteractionConfig}
     * @param owner             {@link SystemAccount} to get devices for
     * @param pageable          {@link Pageable}
     * @return List of {@link Device}s
     */
    @Query("SELECT d FROM Device d JOIN d.interactionConfigs i " +
            "WHERE i = :config " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageConfigDevices(@Param("config") InteractionConfig interactionConfig,
                                   @Param("owner") SystemAccount owner,
                                   Pageable pageable);

    /**
     * Pages set of {@link Device} assigned to single
     * {@link InteractionConfig}.
     *
     * @param interactionConfig {@link InteractionConfig}
     * @param owner             {@link SystemAccount}
     * @param searchText        {@link String}
     * @param pageable          {@link Pageable}
     * @return list of {@link Device}
     */
    @Query("SELECT d FROM Device d JOIN d.interactionConfigs i " +
            "WHERE i = :config " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)) " +
            "AND (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)")
    List<Device> pageConfigDevices(@Param("config") InteractionConfig interactionConfig,
                                   @Param("searchText") String searchText,
                                   @Param("owner") SystemAccount owner,
                                   Pageable pageable);

    /**
     * Counts all devices matching search text in address, description, vendor, type or model.
     *
     * @param owner      {@link SystemAccount}
     * @param searchText {@link String}
     * @return number of counted devices
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)" +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner,
                     @Param("searchText") String searchText);

    /**
     * Devices in except are left out; otherwise the owner/tag visibility rule applies. This must
     * stay in step with pageDevices(owner, except, pageable), which uses the same WHERE clause.
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE d NOT IN :except " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner,
                     @Param("except") Set<Device> except);

    /**
     * Counts all devices, except the given ones, matching search text in address, description, vendor, type or model.
     *
     * @param owner      {@link SystemAccount}
     * @param except     {@link Device}
     * @param searchText {@link String}
     * @return number of counted devices
     */
    @Query("SELECT COUNT(d) FROM Device d " +
            "WHERE d NOT IN :except " +
            "AND (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)" +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    int countDevices(@Param("owner") SystemAccount owner,
                     @Param("searchText") String searchText,
                     @Param("except") Set<Device> except);

    /**
     * Pages all {@link Device}s for {@link SystemAccount} exempt {@link Set} of {@link Device}.
     *
     * @param owner    {@link SystemAccount} to get devices for
     * @param pageable {@link Pageable}
     * @return list of {@link Device}
     */
    @Query("SELECT d FROM Device d " +
            "WHERE d NOT IN :except " +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner,
                             @Param("except") Set<Device> except,
                             Pageable pageable);

    /**
     * Pages all devices for {@link SystemAccount}, except the given ones, matching search text in
     * address, description, vendor, type or model.
     *
     * @param owner      {@link SystemAccount} to get devices for
     * @param searchText {@link String}
     * @param except     {@link Set} of {@link Device}
     * @param pageable   {@link Pageable}
     * @return list of {@link Device}
     */
    @Query("SELECT d FROM Device d " +
            "WHERE d NOT IN :except " +
            "AND (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)" +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner,
                             @Param("searchText") String searchText,
                             @Param("except") Set<Device> except,
                             Pageable pageable);

    /**
     * Page all {@link Device}s for {@link SystemAccount} matching search text in
     * address, description, vendor, type or model.
     *
     * @param owner      {@link SystemAccount} to get devices for
     * @param searchText {@link String}
     * @param pageable   {@link Pageable}
     * @return list of {@link Device}
     */
    @Query("SELECT d FROM Device d " +
            "WHERE (UPPER(d.address) LIKE :searchText OR UPPER(d.description) LIKE :searchText " +
            "OR UPPER(d.vendor) LIKE :searchText OR UPPER(d.type) LIKE :searchText " +
            "OR UPPER(d.model) LIKE :searchText)" +
            "AND (d.owner = :owner " +
            "OR ((d.owner IS NULL OR (NOT d.owner = :owner)) " +
            "AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
            "OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))")
    List<Device> pageDevices(@Param("owner") SystemAccount owner,
                             @Param("searchText") String searchText,
                             Pageable pageable);

    /**
     * Find the specified {@link InteractionConfig} on a specific {@link Device}
     *
     * @param deviceId          {@link Device} to find
     * @param interactionConfig {@link InteractionConfig} to find
     * @return {@link Device} with {@link InteractionConfig} filled
     */
    @Query("SELECT d FROM Device d LEFT JOIN d.interactionConfigs i ON i = :interactionConfig " +
            "WHERE d.id = :deviceId")
    Device findByIdAndInteractionConfig(@Param("deviceId") Long deviceId,
                                        @Param("interactionConfig") InteractionConfig interactionConfig);

    /**
     * Finds all managed devices with specific {@link Tag}.
     *
     * @param tag {@link Tag}
     * @return filtered {@link Device}
     */
    @Query("SELECT d FROM Device d JOIN d.tags t WHERE d.managed = true AND t = :tag")
    Collection<Device> findAllByManagedIsTrueAndTagsIsIn(@Param("tag") Tag tag);

    /**
     * Sets to NULL all {@link Device} owner values which were used in removed {@link SystemAccount}
     *
     * @param accounts removed {@link SystemAccount}s
     */
    @Modifying
    @Query("UPDATE Device d set d.owner = NULL WHERE d.owner IN :accs")
    void setDeviceOwnerToNull(@Param("accs") Iterable<SystemAccount> accounts);

    /**
     * Finds a device by id, fetching its owner and tags.
     *
     * @param id device id
     * @return optional {@link Device}
     */
    @EntityGraph(attributePaths = {"owner", "tags"})
    @Query("SELECT d FROM Device d WHERE d.id = :id")
    Optional<Device> findDeviceAndFetchOwnerAndTags(@Param("id") long id);

    /**
     * Filters the provided devices down to managed ones which either have no tag
     * or whose tags carry exactly one connector config group.
     *
     * @param devices provided devices
     * @return collection of {@link Device}s matching specified criteria
     */
    @Query("SELECT d from Device d LEFT JOIN d.tags t WHERE d.managed = TRUE AND d IN :devices AND (t IS NULL OR (Select COUNT(gg) from Device dd JOIN dd.tags tt JOIN tt.connectorConfigGroup gg WHERE d=dd) = 1)")
    Collection<Device> findAllDevicesWithDefaultOrOneConnectorGroup(@Param("devices") Iterable<Device> devices);

    /**
     * Filters out collection of managed {@link Device}s which are attached to provided {@link ConnectorConfig}
     * and {@link Port}s.
     *
     * @param connectorConfig {@link ConnectorConfig}
     * @param ports           collection of {@link Port}s
     * @return collection of filtered devices
     */
    @Query("SELECT d FROM Device d JOIN d.deviceConnections dc JOIN dc.port p WHERE d.managed = true AND dc.connectorConfig = :config AND p IN :ports")
    Collection<Device> findDiscoveredDevicesWithConnectorConfigAndPort(@Param("config") ConnectorConfig connectorConfig,
                                                                       @Param("ports") Iterable<Port> ports);

    /**
     * Filters out collection of managed {@link Device}s which are attached to provided {@link ConnectorConfig}
     * and port numbers.
     *
     * @param connectorConfig {@link ConnectorConfig}
     * @param portNumbers     collection of port numbers
     * @return collection of filtered devices
     */
    @Query("SELECT d FROM Device d JOIN d.deviceConnections dc LEFT JOIN dc.port p WHERE d.managed = true AND dc.connectorConfig = :config and p.port IN :portNumbers")
    Collection<Device> findDiscoveredDevicesWithConnectorConfigAndPortNumbers(@Param("config") ConnectorConfig connectorConfig,
                                                                              @Param("portNumbers") Iterable<Integer> portNumbers);
}
