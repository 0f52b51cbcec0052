/*
 * Pages, counts, finds and deletes the output groups of an interaction config, where a group is
 * identified by the config, the raw output bytes and the error. The page methods return a List
 * with no total, so countInteractionOutputGroups with the same arguments supplies it.
 */
package net.dravevan.business.database.repository;

import java.util.List;

import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.data.api.InteractionError;

/**
 * Reads by default; only delete and deleteAllByInteractionConfig open a writable transaction.
 */
@Transactional(readOnly = true)
public interface InteractionOutputGroupRepository extends BaseRepository<InteractionOutputGroup> {

    InteractionOutputGroup findOne(long outputGroupId);

    @Transactional
    void delete(InteractionOutputGroup group);

    @Query("SELECT " +
            "COUNT(i) " +
            "FROM " +
            "InteractionOutputGroup i " +
            "WHERE " +
            "i.interactionConfig = ?1")
    int countInteractionOutputGroups(InteractionConfig config);

    /**
     * Searches only the name, upper-cased. The pattern must arrive upper-cased with wildcards, and
     * there is no null guard, so a null pattern counts nothing.
     */
    @Query("SELECT " +
            "COUNT(i) " +
            "FROM " +
            "InteractionOutputGroup i " +
            "WHERE " +
            "i.interactionConfig = ?1 " +
            "AND " +
            "(UPPER(i.name) LIKE ?2)")
    int countInteractionOutputGroups(InteractionConfig config, String searchText);

    @Query("SELECT " +
            "i " +
            "FROM " +
            "InteractionOutputGroup i " +
            "WHERE " +
            "i.interactionConfig = ?1")
    List<InteractionOutputGroup> pageInteractionOutputGroups(InteractionConfig config, Pageable pageable);

    @Query("SELECT " +
            "i " +
            "FROM " +
            "InteractionOutputGroup i " +
            "WHERE " +
            "i.interactionConfig = ?1 " +
            "AND " +
            "(UPPER(i.name) LIKE ?2)")
    List<InteractionOutputGroup> pageInteractionOutputGroups(
            InteractionConfig config, String searchText, Pageable pageable);

    /**
     * Matches the output by its byte content together with the error for one config. It returns
     * null when nothing matches, and Spring Data throws if several rows match, so at most one
     * group per combination must exist.
     */
    InteractionOutputGroup findByInteractionConfigAndOutputAndError(InteractionConfig config, byte[] output, InteractionError error);

    Iterable<InteractionOutputGroup> findAllByInteractionConfig(InteractionConfig config);

    @Transactional
    void deleteAllByInteractionConfig(InteractionConfig config);

}
