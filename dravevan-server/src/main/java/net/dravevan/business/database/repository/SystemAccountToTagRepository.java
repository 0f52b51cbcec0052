/*
 * Read-only Spring Data repository for SystemAccountToTag link rows. It pages and counts links,
 * optionally filtered by account username or tag name. Its delete methods carry their own writable
 * transactions.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface SystemAccountToTagRepository extends BaseRepository<SystemAccountToTag> {

    /**
     * A link matches when either its account's upper-cased username or its tag's upper-cased name
     * is LIKE searchText. The caller supplies upper case and wildcards.
     */
    @Query("SELECT sat FROM SystemAccountToTag sat JOIN sat.account a JOIN sat.tag t WHERE UPPER(a.username) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    Page<SystemAccountToTag> findAll(@Param("searchText") String searchText, Pageable pageable);

    Page<SystemAccountToTag> findAll(Pageable pageable);

    /**
     * Same filter as the search findAll, used for its total.
     */
    @Query("SELECT COUNT(sat) FROM SystemAccountToTag sat JOIN sat.account a JOIN sat.tag t WHERE UPPER(a.username) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    int count(@Param("searchText") String searchText);

    int count();

    @Transactional
    void deleteAllByTag(Tag tag);

    @Transactional
    void delete(Iterable<SystemAccountToTag> systemAccountToTags);
}
