/*
 * Reads and deletes tags through Spring Data JPA, and answers paging questions about them: which
 * tags a group or device has, which devices and accounts carry or lack a tag, and whether an
 * account or device is tagged at all. Most list methods come in pairs: a COUNT query and a query
 * taking a Pageable with the same WHERE clause, so a caller can show a total beside one page as
 * long as each pair's filters stay identical. Searchable variants take a searchText parameter that
 * is skipped when null. Accounts link to tags through SystemAccountToTag rows, while devices link
 * through a direct tags collection.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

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

/**
 * Every method here runs in a read-only transaction unless it declares its own; delete is the one
 * that does, so that it can write.
 */
@Repository
@Transactional(readOnly = true)
public interface TagRepository extends BaseGroupRepository<Tag> {

    /**
     * Ids with no matching tag yield no element, so the result can be smaller than the input.
     */
    Collection<Tag> findAll(Iterable<Long> ids);

    /**
     * Returns an empty Optional, not null, when no tag has this id.
     */
    Optional<Tag> findById(Long id);

    /**
     * Derived from the method name: true when at least one tag has exactly this name, as the
     * database compares it.
     */
    boolean existsByName(final String tagName);

    /**
     * The entity graph fetches the accounts association in the same query, so the returned tag's
     * accounts can be read after the transaction closes without a lazy-loading error.
     */
    @EntityGraph(attributePaths = "accounts")
    Tag findOne(Long id);

    @Transactional
    void delete(Tag tag);

    /**
     * Returns null when no tag has this name; Spring Data throws if more than one does.
     */
    Tag findByName(String tagName);

    /**
     * Derived count, returned as int; the searchText overload below is a hand-written query
     * returning long.
     */
    int countByGroup(Group group);

    /**
     * The names come back as a Set, so equal names collapse into one, and the ORDER BY survives
     * only if the Set type keeps insertion order.
     */
    @Query(value = "SELECT t.name FROM Tag t ORDER BY t.name ASC")
    Set<String> findAllTagNames();

    /**
     * Counts joined rows, not distinct devices: each given device adds one for every tag it shares
     * with the account. Example: D1 tagged A and B, account linked to A and B, devices {D1} gives
     * 2; a device sharing no tag adds 0.
     */
    @Query(value = "SELECT COUNT(d) FROM Device d JOIN d.tags t JOIN t.accounts sat JOIN sat.account a ON a = :account"
            + " WHERE d IN :devices")
    int countDevicesAccountHasAccessTo(@Param("account") SystemAccount account,
                                       @Param("devices") Collection<Device> devices);

    /**
     * The name is upper-cased before LIKE, so the pattern must itself be upper case to match
     * case-insensitively, and any % wildcards come from the caller; without them only the whole
     * name matches. A null searchText disables the filter.
     */
    @Query(value = "SELECT COUNT(t) FROM Tag t WHERE t.group = :theGroup AND (:searchText IS NULL OR (UPPER(t.name) LIKE :searchText))")
    long countByGroup(@Param("theGroup") Group theGroup, @Param("searchText") String searchText);

    /**
     * There is no ORDER BY, so page order comes only from the Pageable's sort; an unsorted
     * Pageable leaves the order to the database, which can shift rows between pages.
     */
    @Query(value = "SELECT t FROM Tag t WHERE t.group = :theGroup")
    List<Tag> pageTags(@Param("theGroup") Group theGroup, Pageable page);

    // @formatter:off
    @Query(value = "SELECT t FROM Tag t WHERE t.group = :theGroup AND (:searchText IS NULL OR (" +
            "UPPER(t.name) LIKE :searchText))")
    // @formatter:on
    List<Tag> pageTags(@Param("theGroup") Group theGroup, @Param("searchText") String searchText, Pageable pageable);

    /**
     * Counts devices carrying the tag that the owner may see. A device qualifies if the owner owns
     * it, or if the owner has no tag links at all, or if the device carries a tag also linked to
     * the owner. The IS NULL test keeps unowned devices from dropping out through a NULL
     * comparison. Example: an owner with no links sees all 5 devices tagged X; an owner linked to
     * Y sees its own X devices plus X devices also tagged Y. Every device query below repeats this
     * rule.
     */
    @Query(value = "SELECT COUNT(d) FROM Device d JOIN d.tags t ON t = :tag WHERE d.owner = :owner OR ((d.owner IS NULL OR (NOT " +
            "d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)")
    int countTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag);

    // @formatter:off
    @Query(value = "SELECT d FROM Device d JOIN d.tags t ON t = :tag WHERE d.owner = :owner OR ((" +
            "d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a " +
            "JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a WHERE a = :owner)")
    // @formatter:on
    List<Device> pageTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag, Pageable page);

    // @formatter:off
    @Query(value = "SELECT COUNT(d) FROM Device d JOIN d.tags t ON t = :tag WHERE (d.owner = :owner" +
            " OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a" +
            " JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND (:searchText IS NULL OR (" +
            "UPPER(d.address) LIKE :searchText OR" +
            " UPPER(d.description) LIKE :searchText OR" +
            " UPPER(d.vendor) LIKE :searchText OR" +
            " UPPER(d.type) LIKE :searchText OR" +
            " UPPER(d.model) LIKE :searchText))")
    // @formatter:on
    int countTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag,
                           @Param("searchText") String searchText);

    // @formatter:off
    @Query(value = "SELECT d FROM Device d JOIN d.tags t ON t = :tag WHERE (d.owner = :owner" +
            " OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a" +
            " JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND (:searchText IS NULL OR (" +
            "UPPER(d.address) LIKE :searchText OR" +
            " UPPER(d.description) LIKE :searchText OR" +
            " UPPER(d.vendor) LIKE :searchText OR" +
            " UPPER(d.type) LIKE :searchText OR" +
            " UPPER(d.model) LIKE :searchText))")
    // @formatter:on
    List<Device> pageTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag,
                                   @Param("searchText") String searchText, Pageable page);

    // @formatter:off
    @Query(value = "SELECT COUNT(d) FROM Device d WHERE (d.owner = :owner" +
            " OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a" +
            " JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND d.id NOT IN (SELECT dd.id FROM Device dd JOIN dd.tags t WHERE t = :tag)")
    // @formatter:on
    int countNotTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag);

    // @formatter:off
    @Query(value = "SELECT d FROM Device d WHERE (d.owner = :owner OR ((d.owner IS NULL OR " +
            "(NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a " +
            "JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND d.id NOT IN (SELECT dd.id FROM Device dd JOIN dd.tags t WHERE t = :tag)")
    // @formatter:on
    List<Device> pageNotTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag, Pageable page);

    // @formatter:off
    @Query(value = "SELECT COUNT(d) FROM Device d WHERE (d.owner = :owner" +
            " OR ((d.owner IS NULL OR (NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a" +
            " JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND d.id NOT IN (SELECT dd.id FROM Device dd JOIN dd.tags t WHERE t = :tag) AND (:searchText IS NULL OR (" +
            "UPPER(d.address) LIKE :searchText OR" +
            " UPPER(d.description) LIKE :searchText OR" +
            " UPPER(d.vendor) LIKE :searchText OR" +
            " UPPER(d.type) LIKE :searchText OR" +
            " UPPER(d.model) LIKE :searchText))")
    // @formatter:on
    int countNotTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag,
                              @Param("searchText") String searchText);

    // @formatter:off
    @Query(value = "SELECT d FROM Device d WHERE (d.owner = :owner OR ((d.owner IS NULL OR " +
            "(NOT d.owner = :owner)) AND (SELECT COUNT(t) FROM SystemAccount a " +
            "JOIN a.tags t WHERE a = :owner)=0) OR d IN (SELECT dd FROM Device dd JOIN dd.tags t JOIN t.accounts sat JOIN sat.account a" +
            " WHERE a = :owner)) AND d.id NOT IN (SELECT dd.id FROM Device dd JOIN dd.tags t WHERE t = :tag) AND (:searchText IS NULL OR (" +
            "UPPER(d.address) LIKE :searchText OR" +
            " UPPER(d.description) LIKE :searchText OR" +
            " UPPER(d.vendor) LIKE :searchText OR" +
            " UPPER(d.type) LIKE :searchText OR" +
            " UPPER(d.model) LIKE :searchText))")
    // @formatter:on
    List<Device> pageNotTaggedDevices(@Param("owner") SystemAccount owner, @Param("tag") Tag tag, @Param("searchText") String searchText,
                                      Pageable page);


    /**
     * Accounts are linked to the tag through SystemAccountToTag rows, and only the tag's group is
     * checked against theGroup, not the account's group; a tag from another group gives 0.
     */
    @Query(value = "SELECT COUNT(a) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t ON t = :tag WHERE t.group = :theGroup")
    int countTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag);

    /**
     * Pages the same accounts that countTaggedAccounts(Group, Tag) counts; the search variants
     * below also filter on the upper-cased username.
     */
    @Query(value = "SELECT a FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t ON t = :tag WHERE t.group = :theGroup")
    List<SystemAccount> pageTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, Pageable page);

    // @formatter:off
    @Query(value = "SELECT COUNT(a) FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t ON t = :tag WHERE t.group = :theGroup AND (:searchText IS NULL OR (" +
            "UPPER(a.username) LIKE :searchText))")
    // @formatter:on
    int countTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, @Param("searchText") String searchText);

    // @formatter:off
    @Query(value = "SELECT a FROM SystemAccount a JOIN a.tags sat JOIN sat.tag t ON t = :tag WHERE t.group = :theGroup AND (:searchText IS NULL OR (" +
            "UPPER(a.username) LIKE :searchText))")
    // @formatter:on
    List<SystemAccount> pageTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, @Param("searchText") String searchText,
                                           Pageable page);

    // @formatter:off
    @Query(value = "SELECT COUNT(a) FROM SystemAccount a WHERE a.group = :theGroup AND a " +
            "NOT IN (SELECT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t ON t = :tag " +
            "WHERE aa.group = :theGroup)")
    // @formatter:on
    int countNotTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag);

    // @formatter:off
    @Query(value = "SELECT COUNT(a) FROM SystemAccount a WHERE a.group = :theGroup AND a " +
            "NOT IN (SELECT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t ON t = :tag " +
            "WHERE aa.group = :theGroup)" +
            "AND (:searchText IS NULL OR (" +
            "UPPER(a.username) LIKE :searchText))")
    // @formatter:on
    int countNotTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, @Param("searchText") String searchText);

    // @formatter:off
    @Query(value = "SELECT a FROM SystemAccount a WHERE a.group = :theGroup AND a " +
            "NOT IN (SELECT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t ON t = :tag " +
            "WHERE aa.group = :theGroup)")
    // @formatter:on
    List<SystemAccount> pageNotTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, Pageable page);

    // @formatter:off
    @Query(value = "SELECT a FROM SystemAccount a WHERE a.group = :theGroup AND a " +
            "NOT IN (SELECT aa FROM SystemAccount aa JOIN aa.tags sat JOIN sat.tag t ON t = :tag " +
            "WHERE aa.group = :theGroup)" +
            "AND (:searchText IS NULL OR (" +
            "UPPER(a.username) LIKE :searchText))")
    // @formatter:on
    List<SystemAccount> pageNotTaggedAccounts(@Param("theGroup") Group theGroup, @Param("tag") Tag tag, @Param("searchText") String searchText,
                                              Pageable page);

    /**
     * True when any SystemAccountToTag row points at the account, whatever its tag or group; the
     * CASE turns the count into the boolean.
     */
    @Query(value = "SELECT CASE WHEN (COUNT(a) > 0) THEN TRUE ELSE FALSE END FROM SystemAccountToTag sat JOIN sat.account a ON a = :account ")
    boolean isAccountTagged(@Param("account") SystemAccount account);

    /**
     * True when the device is in at least one tag's devices collection.
     */
    @Query(value = "SELECT CASE WHEN (COUNT(d) > 0) THEN TRUE ELSE FALSE END FROM Tag t JOIN t.devices d ON d = :device ")
    boolean isDeviceTagged(@Param("device") Device device);

    /**
     * Uses the same join as countTags with searchText and both pageTags(Device ...) methods, so
     * totals and pages agree.
     */
    @Query(value = "SELECT COUNT(t) FROM Tag t JOIN t.devices d ON d = :device")
    int countTags(@Param("device") Device device);

    @Query(value = "SELECT COUNT(t) FROM Tag t JOIN t.devices d ON d = :device WHERE (:searchText IS NULL OR (UPPER(t.name) LIKE :searchText))")
    int countTags(@Param("device") Device device, @Param("searchText") String searchText);

    /**
     * The order is unspecified unless the Pageable sorts.
     */
    @Query(value = "SELECT t FROM Tag t JOIN t.devices d ON d = :device")
    List<Tag> pageTags(@Param("device") Device device, Pageable page);

    // @formatter:off
    @Query(value = "SELECT t FROM Tag t JOIN t.devices d ON d = :device WHERE" +
            " (:searchText IS NULL OR (UPPER(t.name) LIKE :searchText))")
    // @formatter:on
    List<Tag> pageTags(@Param("device") Device device, @Param("searchText") String searchText, Pageable page);

    /**
     * A tag matches when either its upper-cased name or its upper-cased stripSensitiveDataPolicy
     * matches the pattern; a null searchText pages over every tag, regardless of group.
     */
    @Query(value = "SELECT t FROM Tag t WHERE (:searchText IS NULL OR (" +
            "UPPER(t.name) LIKE :searchText OR UPPER(t.stripSensitiveDataPolicy) LIKE :searchText))")
    List<Tag> pageTagsIncludeStripSensitiveData(@Param("searchText") String searchText, Pageable page);

    /**
     * Gives the total for pageTagsIncludeStripSensitiveData under the same filter, as a long.
     */
    @Query(value = "SELECT COUNT(t) FROM Tag t WHERE (:searchText IS NULL OR (" +
            "UPPER(t.name) LIKE :searchText OR UPPER(t.stripSensitiveDataPolicy) LIKE :searchText))")
    long countTagsIncludeStripSensitiveData(@Param("searchText") String searchText);

    Iterable<Tag> findAllByOrderByNameAsc();

    /**
     * Returns tags that have no SystemAccountToTag row linking them to an account with this
     * username; for a username that no account has, every tag comes back.
     */
    @Query(value = "SELECT t FROM Tag t WHERE t NOT IN (SELECT tt FROM Tag tt JOIN tt.accounts sat JOIN sat.account a ON a.username = :username)")
    Collection<Tag> findAllNotBoundTagsForUsername(@Param("username") String username);

    /**
     * Counted by the database, without loading the tags.
     */
    long count();
}
