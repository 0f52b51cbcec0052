/*
 * Resolves a repository bean by its interface type from a collection supplied through the builder.
 * The Lombok null checks reject a missing collection when the object is built and a null class
 * when lookup is called.
 */
package net.dravevan.business.database;

import java.util.Collection;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.database.repository.BaseRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class RepositoryProvider {

	private static final Logger log = LoggerFactory.getLogger(RepositoryProvider.class);

	@NonNull
	private Collection<BaseRepository<?>> repositories;

	public <T extends BaseRepository<?>> T lookup(@NonNull Class<T> repoClass) throws IllegalArgumentException {

		log.trace("Looking-up for repository {}", repoClass.getSimpleName());
		// The lookup scans the collection in order, so if several repositories match, the
		// collection's iteration order decides which is returned; if none match, an
		// IllegalArgumentException is thrown.
		return repoClass.cast(
				repositories.stream()
						.filter(repoClass::isInstance)
						.findFirst()
						.orElseThrow(() -> new IllegalArgumentException("Repository " + repoClass.getSimpleName() + " not found!")));
	}
}
