/*
 * Lists and counts the import history jobs of one group, split by whether failCauseMessage is null
 * (succeeded) or set (failed), each with and without an upper-cased search over info. The page
 * methods return a List with no total, so each has a count method with the same filter. No account
 * visibility filter applies here. deleteHistoryJobOlderThan prunes jobs across all groups in one
 * bulk statement.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ImportHistoryJobRepository extends BaseGroupRepository<ImportHistoryJob> {

	/**
	 * searchText must already be upper-cased and carry wildcards; for example, %CSV% matches the
	 * info text "daily csv import". A null searchText turns the text test off.
	 */
	@Query("SELECT " +
			"h " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NULL " +
			"AND " +
			"(:searchText IS NULL OR " +
			"UPPER(h.info) LIKE :searchText)"
	)
	List<ImportHistoryJob> pageSucceedJobs(
			@Param("theGroup") Group theGroup,
			@Param("searchText") String searchText,
			Pageable pageable);

	@Query("SELECT " +
			"h " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NULL"
	)
	List<ImportHistoryJob> pageSucceedJobs(
			@Param("theGroup") Group theGroup,
			Pageable pageable);

	/**
	 * Total for the searched pageSucceedJobs. With 41 matches and pages of 20, the caller gets
	 * three pages.
	 */
	@Query("SELECT " +
			"COUNT(h) " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NULL " +
			"AND " +
			"(:searchText IS NULL OR " +
			"UPPER(h.info) LIKE :searchText)"
	)
	int countSucceedJobs(
			@Param("theGroup") Group theGroup,
			@Param("searchText") String searchText);

	@Query("SELECT " +
			"COUNT(h) " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NULL"
	)
	int countSucceedJobs(@Param("theGroup") Group theGroup);

	/**
	 * The failed and succeeded filters are complementary on failCauseMessage, so every job of the
	 * group lands in exactly one of the two lists.
	 */
	@Query("SELECT " +
			"h " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NOT NULL " +
			"AND " +
			"(:searchText IS NULL OR " +
			"UPPER(h.info) LIKE :searchText)"
	)
	List<ImportHistoryJob> pageFailedJobs(
			@Param("theGroup") Group theGroup,
			@Param("searchText") String searchText,
			Pageable pageable);

	@Query("SELECT " +
			"h " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NOT NULL"
	)
	List<ImportHistoryJob> pageFailedJobs(
			@Param("theGroup") Group theGroup,
			Pageable pageable);

	@Query("SELECT " +
			"COUNT(h) " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NOT NULL " +
			"AND " +
			"(:searchText IS NULL OR " +
			"UPPER(h.info) LIKE :searchText)"
	)
	int countFailedJobs(
			@Param("theGroup") Group theGroup,
			@Param("searchText") String searchText);

	@Query("SELECT " +
			"COUNT(h) " +
			"FROM " +
			"ImportHistoryJob h " +
			"WHERE " +
			"h.group = :theGroup " +
			"AND " +
			"h.failCauseMessage IS NOT NULL"
	)
	int countFailedJobs(
			@Param("theGroup") Group theGroup);

	/**
	 * Strict comparison on createTime; returns the number of rows removed, which go without the
	 * entities being loaded.
	 */
	@Modifying
	@Transactional
	@Query("DELETE FROM ImportHistoryJob i WHERE i.createTime < ?1")
	int deleteHistoryJobOlderThan(long createTimeLimit);

	long count();
}
