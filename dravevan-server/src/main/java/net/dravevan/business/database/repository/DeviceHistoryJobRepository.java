/*
 * Lists and counts the device history jobs of one group, split into succeeded jobs (errorLogs
 * null) and failed jobs (errorLogs set), each with and without a search filter. Every query
 * repeats the same visibility condition for the given account, so a page and its count agree only
 * while all copies of that condition stay identical. The page methods return a List, so Spring
 * Data applies the Pageable offset and limit without computing a total. Callers take the total
 * from the count method with the same arguments. deleteHistoryJobOlderThan prunes jobs by creation
 * time in one bulk statement.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface DeviceHistoryJobRepository extends BaseRepository<DeviceHistoryJob> {

    /**
     * A job is visible when its device passes one of three branches. The explicit d.owner IS NULL
     * test is needed because NOT d.owner = :owner is unknown for an unowned device and would drop
     * it. Example: account A carries tag t1. A device owned by B and tagged t1 shows through the
     * tag branch. A device owned by B without t1 is hidden, because A has tags. An unowned,
     * untagged device shows only to accounts with no tags. searchText must be upper-cased with
     * wildcards, e.g. %SWITCH%, and null disables the text test.
     */
    @Query("SELECT " +
            "h " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NULL " +
            "AND " +
            "(:searchText IS NULL OR " +
            "UPPER(h.info) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText) " +
            "AND " +
            "(d.owner = :owner " + // device owned by me
            "OR " +
            "((d.owner IS NULL " +
            "OR " +
            "(NOT d.owner = :owner)) " + // device unowned or owned by another account
            "AND " +
            "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
            "OR " +
            "d IN " +
            "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    List<DeviceHistoryJob> pageSucceedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            @Param(value = "searchText") String searchText,
            Pageable pageable);

    /**
     * Lets a caller without search text skip the text test instead of passing null. The rest of
     * the filter must stay identical to the searched overload above.
     */
    @Query("SELECT " +
            "h " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NULL " +
            "AND " +
            "(d.owner = :owner " + // device owned by me
            "OR " +
            "((d.owner IS NULL " +
            "OR " +
            "(NOT d.owner = :owner)) " + // device unowned or owned by another account
            "AND " +
            "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
            "OR " +
            "d IN " +
            "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    List<DeviceHistoryJob> pageSucceedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            Pageable pageable);

    /**
     * Counts what the searched pageSucceedJobs returns for the same group, account and text, which
     * gives the total for paging. For example, 45 matches at a page size of 20 give pages of 20,
     * 20 and 5.
     */
    @Query("SELECT " +
            "count(h) " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NULL " +
            "AND " +
            "(:searchText IS NULL OR " +
            "UPPER(h.info) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText) " +
            "AND " +
            "(d.owner = :owner " + // device owned by me
            "OR " +
            "((d.owner IS NULL " +
            "OR " +
            "(NOT d.owner = :owner)) " + // device unowned or owned by another account
            "AND " +
            "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
            "OR " +
            "d IN " +
            "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    int countSucceedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            @Param(value = "searchText") String searchText);

    /**
     * Total for the unsearched pageSucceedJobs. Any change to the visibility condition has to be
     * made in this copy as well as in the page query.
     */
    @Query("SELECT " +
            "count(h) " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NULL " +
            "AND " +
            "(d.owner = :owner " + // device owned by me
            "OR " +
            "((d.owner IS NULL " +
            "OR " +
            "(NOT d.owner = :owner)) " + // device unowned or owned by another account
            "AND " +
            "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
            "OR " +
            "d IN " +
            "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    int countSucceedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account);

    /**
     * Failed jobs are those whose errorLogs is set; otherwise the filter matches the succeeded
     * queries clause for clause. A job therefore never appears in both lists, and the succeeded
     * and failed counts under the same search add up to all visible jobs of the group.
     */
    @Query("SELECT " +
            "h " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NOT NULL " +
            "AND " +
            "(:searchText IS NULL OR " +
            "UPPER(h.info) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText) " +
            "AND " +
           "(d.owner = :owner " + // device owned by me
           "OR " +
           "((d.owner IS NULL " +
           "OR " +
           "(NOT d.owner = :owner)) " + // device unowned or owned by another account
           "AND " +
           "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
           "OR " +
           "d IN " +
           "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    List<DeviceHistoryJob> pageFailedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            @Param(value = "searchText") String searchText, Pageable pageable);

    /**
     * Unsearched failed-job page; its total comes from the two-argument countFailedJobs.
     */
    @Query("SELECT " +
            "h " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NOT NULL " +
            "AND " +
           "(d.owner = :owner " + // device owned by me
           "OR " +
           "((d.owner IS NULL " +
           "OR " +
           "(NOT d.owner = :owner)) " + // device unowned or owned by another account
           "AND " +
           "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
           "OR " +
           "d IN " +
           "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    List<DeviceHistoryJob> pageFailedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            Pageable pageable);


    /**
     * Total for the searched pageFailedJobs, given the same upper-cased pattern, or null.
     */
    @Query("SELECT " +
            "count(h) " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NOT NULL " +
            "AND " +
            "(:searchText IS NULL OR " +
            "UPPER(h.info) LIKE :searchText OR " +
            "UPPER(d.description) LIKE :searchText) " +
            "AND " +
           "(d.owner = :owner " + // device owned by me
           "OR " +
           "((d.owner IS NULL " +
           "OR " +
           "(NOT d.owner = :owner)) " + // device unowned or owned by another account
           "AND " +
           "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
           "OR " +
           "d IN " +
           "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    int countFailedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account,
            @Param(value = "searchText") String searchText);

    /**
     * Total for the unsearched pageFailedJobs with the same group and account.
     */
    @Query("SELECT " +
            "count(h) " +
            "FROM " +
            "DeviceHistoryJob h " +
            "JOIN " +
            "h.device d " +
            "WHERE " +
            "h.group = :theGroup " +
            "AND " +
            "h.errorLogs IS NOT NULL " +
            "AND " +
           "(d.owner = :owner " + // device owned by me
           "OR " +
           "((d.owner IS NULL " +
           "OR " +
           "(NOT d.owner = :owner)) " + // device unowned or owned by another account
           "AND " +
           "(SELECT COUNT(t) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE a = :owner)=0) " + // not a tag-restricted account
           "OR " +
           "d IN " +
           "(SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner))" // device has one of account's tags
    )
    int countFailedJobs(
            @Param(value = "theGroup") Group group,
            @Param(value = "owner") SystemAccount account);

    /**
     * Bulk delete across every group and account with no visibility filter. The comparison is
     * strict, so with a limit of 1000 a job created at 999 is removed and one created at 1000
     * stays. It returns the number of rows removed, and as a JPQL bulk statement it bypasses
     * entities already loaded in the persistence context.
     */
    @Modifying
    @Transactional
    @Query("DELETE FROM DeviceHistoryJob d WHERE d.createTime < ?1")
    int deleteHistoryJobOlderThan(long createTimeLimit);

	long count();

}
