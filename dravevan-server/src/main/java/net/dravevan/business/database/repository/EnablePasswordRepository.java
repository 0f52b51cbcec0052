/*
 * Reads enable passwords as a whole collection, by id or one page at a time, and its only declared
 * write is deleting several at once. The read-only default covers the other methods, and count
 * answers as an int.
 */
package net.dravevan.business.database.repository;

import java.util.Collection;

import net.dravevan.schema.EnablePassword;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface EnablePasswordRepository extends BaseRepository<EnablePassword> {

    Collection<EnablePassword> findAll();

    EnablePassword findOne(Long id);

    @Transactional
    void delete(Iterable<EnablePassword> enablePasswords);

    Page<EnablePassword> findAll(Pageable pageable);

    int count();
}
