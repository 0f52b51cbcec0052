package net.dravevan.business.database.repository;

import net.dravevan.schema.AbstractEntity;

import org.springframework.data.querydsl.QueryDslPredicateExecutor;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

/**
 * Base repository interface extending the Spring specific Repository interface
 * to provide useful common methods initially meant for all repository classes (e.g. 'exists').
 * Also adds support for QueryDSL predication.
 */
@NoRepositoryBean
public interface BaseRepository<T extends AbstractEntity> extends Repository<T, Long>, QueryDslPredicateExecutor<T> {

	<S extends T> S save(S entity);

	/**
	 * Every repository uses Long ids. Repositories are resolved through RepositoryProvider by
	 * their interface type.
	 */
	boolean exists(Long id);
}
