/*
 * Reads and deletes network scan configs, each call in a writable transaction. Configs are found
 * by id, by group for default-schedule tracking, or by schedule.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.Set;

import net.dravevan.schema.Group;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.Schedule;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface NetworkScanConfigRepository extends BaseGroupRepository<NetworkScanConfig> {

	/**
	 * The CASE turns the count into TRUE or FALSE inside the query, so the result maps directly to
	 * the boolean return for the given group.
	 */
	@Query("SELECT CASE WHEN (COUNT(n) > 0) THEN TRUE ELSE FALSE END FROM NetworkScanConfig n WHERE n.group = ?1 AND n.schedule <> NULL")
	boolean isAtLeastOneScheduled(Group group);

	@Query("SELECT " +
			"n " +
			"FROM " +
			"NetworkScanConfig n " +
			"WHERE " +
			"n.group = ?1 " +
			"AND " +
			"n.trackDefaultSchedule = TRUE")
	Set<NetworkScanConfig> findDefaultScheduleTrackingConfigs(Group group);

	Set<NetworkScanConfig> findBySchedule(Schedule schedule);

	void delete(NetworkScanConfig config);

	NetworkScanConfig findOne(Long id);

	/**
	 * Fetches each config's schedule in the same query, so it can be read without further loads.
	 */
	@EntityGraph(attributePaths = "schedule")
	Collection<NetworkScanConfig> findAllByScheduleIsNotNull();

	int countAllBySchedule(Schedule schedule);

}
