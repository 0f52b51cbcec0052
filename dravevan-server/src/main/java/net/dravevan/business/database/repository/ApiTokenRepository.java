/*
 * Read-only by default. delete opts back into a writable transaction, and findByToken fetches a
 * token by its value.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.ApiToken;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface ApiTokenRepository extends BaseRepository<ApiToken> {

	int count();

	Page<ApiToken> findAll(Pageable pageable);

	@Transactional
	void delete(Iterable<ApiToken> tokens);

	ApiToken findByToken(String token);
}
