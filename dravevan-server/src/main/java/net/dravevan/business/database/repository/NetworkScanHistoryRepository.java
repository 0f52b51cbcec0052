/*
 * Pages and counts scan history jobs over all groups, with an optional upper-cased search on
 * description and name, and prunes old ones. The List-returning page methods carry no total, so
 * each pairs with the countScanJobs overload that takes the same arguments.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.ScanHistoryJob;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface NetworkScanHistoryRepository extends BaseRepository<ScanHistoryJob> {


	@Query("SELECT " +
			"h " +
			"FROM " +
			"ScanHistoryJob h " +
			"WHERE " +
			"(:searchText IS NULL OR " +
			"UPPER(h.description) LIKE :searchText OR " +
			"UPPER(h.name) LIKE :searchText)")
	List<ScanHistoryJob> pageScanJobs(@Param(value = "searchText") String searchText, Pageable pageable);

	@Query("SELECT h FROM ScanHistoryJob h")
	List<ScanHistoryJob> pageScanJobs(Pageable pageable);

	@Query("SELECT " +
			"COUNT(h) " +
			"FROM " +
			"ScanHistoryJob h " +
			"WHERE " +
			"(:searchText IS NULL OR " +
			"UPPER(h.description) LIKE :searchText OR " +
			"UPPER(h.name) LIKE :searchText)")
	int countScanJobs(@Param(value = "searchText") String searchText);

	@Query("SELECT COUNT(h) FROM ScanHistoryJob h")
	int countScanJobs();

	/**
	 * Strict cut on createTime that returns the number of rows removed. It declares its own
	 * transaction because the interface sets none.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM ScanHistoryJob h WHERE h.createTime < ?1")
	int deleteHistoryJobOlderThan(long createTimeLimit);
}
