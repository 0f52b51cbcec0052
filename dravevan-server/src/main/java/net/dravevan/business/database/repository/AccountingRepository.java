/*
 * Read-only queries over accounting records, each scoped to one group.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.Group;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface AccountingRepository extends BaseRepository<AccountingRecord> {

	/**
	 * Derived query that returns null when nothing matches and fails when more than one record
	 * matches.
	 */
	AccountingRecord findBySessionIdAndGroup(String sessionId, Group group);

	/**
	 * Returns a List, so the Pageable applies only an offset and limit, with no count. Pair it
	 * with countAccountingRecords; for example, page 2 with size 20 yields rows 40 to 59.
	 */
	@Query("SELECT a FROM AccountingRecord a WHERE a.group = :theGroup")
	List<AccountingRecord> pageAccountingRecords(@Param("theGroup") Group group, Pageable pageable);

	@Query("SELECT COUNT(a) FROM AccountingRecord a WHERE a.group = :theGroup")
	int countAccountingRecords(@Param("theGroup") Group group);
}
