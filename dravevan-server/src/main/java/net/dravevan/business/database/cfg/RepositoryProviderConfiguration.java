/*
 * Gathers every Spring bean assignable to BaseRepository into one injected collection and wraps it
 * in the RepositoryProvider bean that DatabaseConfiguration uses for type-based lookup.
 */
package net.dravevan.business.database.cfg;

import java.util.Collection;

import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BaseRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RepositoryProviderConfiguration {

	private final Collection<BaseRepository<?>> repositories;

	@Bean
	RepositoryProvider repositoryProvider() {
		return RepositoryProvider.builder()
				.repositories(repositories)
				.build();
	}

	public RepositoryProviderConfiguration(Collection<BaseRepository<?>> repositories) {
		this.repositories = repositories;
	}
}
