/*
 * Queries and bulk deletions for backups, read-only by default, with each write method declaring
 * its own writable transaction. Several finders load the device together with the backup through
 * an entity graph. Two owner-scoped queries share one visibility rule.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface BackupRepository extends BaseRepository<Backup> {

	@EntityGraph(attributePaths = {"device"})
	Backup findById(Long id);

	/**
	 * Bulk JPQL delete of backups created before the given time whose lastValidTime is null. It
	 * bypasses cascades, leaves already-loaded entities untouched, and returns the number of rows
	 * removed.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM Backup b WHERE b.createTime < ?1 AND b.lastValidTime IS NULL")
	int deleteUniqueBackupsOlderThan(Long time);

	/**
	 * Complements the previous delete: it removes only backups that have a lastValidTime, and
	 * compares that time instead of createTime.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM Backup b WHERE b.lastValidTime IS NOT NULL AND b.lastValidTime < ?1")
	int deleteRepeatedBackupsOlderThan(Long time);

	/**
	 * Native SQL over the backup, device and the_group tables; the group filter sits in the join
	 * condition.
	 */
	@Query(nativeQuery = true, value = "SELECT COUNT(*) FROM backup b INNER JOIN device d ON d.id = b.device_id INNER JOIN the_group g ON g.id = d.group_id AND g.id = ?1")
	Long countByGroupId(Long groupId);

	List<Backup> findAll(Iterable<Long> ids);

	/**
	 * Returns a List, so the Pageable applies without a count query; countBackupsByDeviceIsIn
	 * supplies the total.
	 */
	@EntityGraph(attributePaths = {"device"})
	List<Backup> findByDeviceIsIn(Iterable<Device> devices, Pageable page);

	List<Backup> findByDevice(Device device);

	int countBackupsByDeviceIsIn(Iterable<Device> devices);

	/**
	 * Finds the latest backup per device, meaning a createTime equal to that device's maximum, so
	 * ties yield several rows. A device is visible to the owner if the owner owns it, if the owner
	 * has no tags at all, or if it shares a tag with the owner. For example, an account with zero
	 * tags sees the newest backup of every device.
	 */
	@SuppressWarnings("useSystemAccountRepository")
	@Query("SELECT b FROM Backup b JOIN b.device d WHERE b.createTime = (SELECT max(bb.createTime) FROM Backup bb WHERE bb.device = b.device) " +
			"AND (d.owner = :owner " +
			"OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
			"OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))"
	)
	@EntityGraph(attributePaths = {"device"})
	List<Backup> findLatestBackups(@Param("owner")SystemAccount owner);

	int count();

	Backup findFirstByDevice_IdOrderByCreateTimeDesc(Long deviceId);

	/**
	 * The explicit query overrides the method name, and a Page return adds a count query for the
	 * total.
	 */
	@Query("SELECT b FROM Backup b where b.device.id=:deviceId order by b.createTime DESC ")
	Page<Backup> findAllByDevice_IdAndOrderByCreateTimeDesc(@Param("deviceId") Long deviceId, Pageable page);

	@Query("SELECT b FROM Backup b WHERE b.createTime = (SELECT max(bb.createTime) FROM Backup bb WHERE bb.device = b.device)")
	@EntityGraph(attributePaths = {"device"})
	Page<Backup> findLatestBackups(Pageable page);

	@Query("SELECT b FROM Backup b WHERE b.createTime = (SELECT max(bb.createTime) FROM Backup bb WHERE bb.device = b.device) AND b.device.id IN :deviceIds")
	@EntityGraph(attributePaths = {"device"})
	Page<Backup> findLatestBackups(@Param("deviceIds") Iterable<Long> ids, Pageable page);

	@Transactional
	void delete(Backup backup);

	@Modifying
	@Transactional
	@Query("DELETE FROM Backup b WHERE b IN :backups")
	void deleteAll(@Param("backups") Collection<Backup> backups);

	/**
	 * Returns the earliest createTime among devices visible under the same rule as
	 * findLatestBackups(owner). MIN over no rows yields null, which comes back as an empty
	 * Optional.
	 */
	@SuppressWarnings("useSystemAccountRepository")
	@Query("SELECT MIN(b.createTime) FROM Backup b WHERE b.device IN (SELECT d FROM Device d WHERE d.owner = :owner " +
			"OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " +
			"OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))"
	)
	Optional<Long> getFirstBackupCreateTime(@Param("owner")SystemAccount owner);

	Backup findFirstByDeviceOrderByIdDesc(Device device);
}
