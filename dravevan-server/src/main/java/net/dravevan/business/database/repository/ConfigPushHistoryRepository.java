/*
 * Pages, counts and purges push history jobs, optionally filtered by text.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.PushHistoryJob;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface ConfigPushHistoryRepository extends BaseRepository<PushHistoryJob> {

	/**
	 * A null searchText turns the filter off. Otherwise the text is matched with LIKE against the
	 * upper-cased description and name, but the text itself is not upper-cased here, so a caller
	 * passes, for example, '%CORE%' to match 'core switch'.
	 */
	@Query("SELECT h FROM PushHistoryJob h " +
			"WHERE (:searchText IS NULL OR UPPER(h.description) LIKE :searchText OR UPPER(h.name) LIKE :searchText)")
	List<PushHistoryJob> pagePushJobs(@Param("searchText") String searchText, Pageable pageable);

	@Query("SELECT h FROM PushHistoryJob h")
	List<PushHistoryJob> pagePushJobs(Pageable pageable);

	@Query("SELECT COUNT(h) FROM PushHistoryJob h " +
			"WHERE (:searchText IS NULL OR UPPER(h.description) LIKE :searchText OR UPPER(h.name) LIKE :searchText)")
	int countPushJobs(@Param("searchText") String searchText);
	@Query("SELECT COUNT(h) FROM PushHistoryJob h")
	int countPushJobs();

	/**
	 * Bulk delete of jobs created before the given time, returning the number of rows removed.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM PushHistoryJob h WHERE h.createTime < ?1")
	int deleteHistoryJobOlderThan(long createTime);
}
