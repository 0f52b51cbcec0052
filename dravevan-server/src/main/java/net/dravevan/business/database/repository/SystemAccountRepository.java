/*
 * Read-only Spring Data repository for SystemAccount entities. It covers username and id lookups,
 * tag-based lookups, and paging of the accounts that apply to a device, each with a matching count
 * query. Entity graphs choose which associations (group or tags) are fetched with the account.
 * delete carries its own transaction so it can write.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;

import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface SystemAccountRepository extends BaseRepository<SystemAccount> {

    Collection<SystemAccount> findAll();

    long count();

    /**
     * The entity graph fetches group together with the account.
     */
    @EntityGraph(attributePaths = {"group"})
    SystemAccount findByUsername(String username);

    SystemAccount findByUsernameAndGroup(String username, Group group);

    @Transactional
    void delete(Iterable<? extends SystemAccount> accounts);

    @Query("SELECT s FROM SystemAccount s WHERE s.group = :theGroup")
    List<SystemAccount> pageSystemAccounts(@Param("theGroup") Group theGroup, Pageable pageable);

    @Query("SELECT COUNT(s) FROM SystemAccount s WHERE s.group = :theGroup")
    int countSystemAccounts(@Param("theGroup") Group theGroup);

    /**
     * Follows the SystemAccountToTag link rows to find each account that carries the given tag.
     */
    @Query("SELECT a FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t WHERE t = :tag")
    Collection<SystemAccount> findAllByTagsIsIn(@Param("tag") Tag tag);

    /**
     * The entity graph fetches tags with the account.
     */
    @EntityGraph(attributePaths = {"tags"})
    SystemAccount findById(Long id);

    /**
     * Three cases make an account apply to the device: one of its tags lists the device among that
     * tag's devices, it is the device's owner, or it has no tags. For example, an untagged account
     * appears for every device. Returns one Pageable page as a List.
     */
    @Query("SELECT a FROM SystemAccount a WHERE a IN " +
            "(SELECT DISTINCT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t JOIN t.devices d ON d = :device) " +
            "OR a = (SELECT d.owner FROM Device d WHERE d = :device) " +
            "OR a.tags IS EMPTY")
    List<SystemAccount> pageAccounts(@Param("device") final Device device, Pageable pageable);

    /**
     * Same three conditions as the unfiltered pageAccounts, also requiring the upper-cased
     * username to match searchText (caller supplies upper case and wildcards); tags are fetched
     * with each account.
     */
    @EntityGraph(attributePaths = {"tags"})
    @Query("SELECT a FROM SystemAccount a WHERE (a IN " +
            "(SELECT DISTINCT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t JOIN t.devices d ON d = :device) " +
            "OR a = (SELECT d.owner FROM Device d WHERE d = :device) " +
            "OR a.tags IS EMPTY) AND UPPER(a.username) LIKE :searchText")
    List<SystemAccount> pageAccounts(@Param("device") final Device device,
                                     @Param("searchText") String searchText,
                                     Pageable pageable);

    /**
     * Repeats the pageAccounts conditions to give the total; change both together.
     */
    @Query("SELECT COUNT(a) FROM SystemAccount a WHERE a IN " +
            "(SELECT DISTINCT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t JOIN t.devices d ON d = :device) " +
            "OR a = (SELECT d.owner FROM Device d WHERE d = :device) " +
            "OR a.tags IS EMPTY")
    int countAccounts(@Param("device") final Device device);

    /**
     * Count for the filtered pageAccounts; its conditions and username filter must stay identical
     * to that query.
     */
    @Query("SELECT COUNT(a) FROM SystemAccount a WHERE (a IN " +
            "(SELECT DISTINCT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t JOIN t.devices d ON d = :device) " +
            "OR a = (SELECT d.owner FROM Device d WHERE d = :device) " +
            "OR a.tags IS EMPTY) AND UPPER(a.username) LIKE :searchText")
    int countAccounts(@Param("device") final Device device, @Param("searchText") String searchText);
}
