/*
 * Spring Data JPA repository for connector config groups, with every method running in a read-only
 * transaction set on the interface. Most lookups are derived from the method names, while the
 * tag-set and text-search queries are written in JPQL. The search queries upper-case the name,
 * description and tag name before the LIKE, and no wildcard is added here, so callers pass an
 * upper-case pattern that carries its own wildcards.
 */
package net.dravevan.business.database.repository.connector;

import java.util.Collection;
import java.util.Optional;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Tag;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public interface ConnectorConfigGroupRepository extends BaseRepository<ConnectorConfigGroup> {

    /**
     * Counts the groups whose tag is one of the given tags.
     */
    long countAllByTagIsIn(Iterable<Tag> tags);

    ConnectorConfigGroup findByTag(Tag tag);

    Optional<ConnectorConfigGroup> findByName(String name);

    @Query("SELECT g FROM ConnectorConfigGroup g WHERE g.tag IN :tags")
    Iterable<ConnectorConfigGroup> findConnectorGroupByTags(@Param("tags") Collection<Tag> tags);

    Optional<ConnectorConfigGroup> findById(Long id);

    boolean existsByName(String name);

    /**
     * The underscore walks from the group's tag to that tag's name.
     */
    boolean existsByTag_Name(String name);

    @Query("SELECT count(c) FROM ConnectorConfigGroup c JOIN c.tag t WHERE UPPER(c.name) LIKE :searchText OR UPPER(c.description) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    long count(@Param("searchText") String searchText);

    /**
     * The inner join on tag leaves out groups without a tag, here and in both search queries.
     */
    @Query("SELECT c FROM ConnectorConfigGroup c JOIN c.tag t")
    Page<ConnectorConfigGroup> pageAll(Pageable pageable);

    @Query("SELECT c FROM ConnectorConfigGroup c JOIN c.tag t WHERE UPPER(c.name) LIKE :searchText OR UPPER(c.description) LIKE :searchText OR UPPER(t.name) LIKE :searchText")
    Page<ConnectorConfigGroup> pageAll(@Param("searchText") String searchText, Pageable pageable);

    void delete(Iterable<ConnectorConfigGroup> groups);

    void delete(ConnectorConfigGroup group);

}
