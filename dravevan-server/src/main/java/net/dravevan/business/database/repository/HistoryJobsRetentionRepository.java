/*
 * getRetention reads the retention setting as a single result. It returns null when no row exists,
 * and Spring Data throws rather than choose when several rows are stored.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.HistoryJobsRetention;

import org.springframework.data.jpa.repository.Query;

public interface HistoryJobsRetentionRepository extends BaseRepository<HistoryJobsRetention> {

	@Query("SELECT r FROM HistoryJobsRetention r")
	HistoryJobsRetention getRetention();

}
