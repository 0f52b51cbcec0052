/*
 * Shared contract for entities looked up by their owning group. NoRepositoryBean stops Spring Data
 * from creating a bean for it, and its methods run in writable transactions.
 */
package net.dravevan.business.database.repository;

import java.util.Set;

import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Group;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.transaction.annotation.Transactional;

@NoRepositoryBean
@Transactional
public interface BaseGroupRepository<T extends AbstractEntity> extends BaseRepository<T> {

	T findByGroup(Group group);

	Set<T> findAllByGroup(Group group);

	<S extends T> Set<S> save(Iterable<S> entities);

	@Deprecated
	void delete(Long id);
}
