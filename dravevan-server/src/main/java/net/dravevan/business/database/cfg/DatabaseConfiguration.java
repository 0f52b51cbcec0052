/*
 * Builds the central Database bean and its helpers from the JPA infrastructure and repository
 * lookup supplied by the two imported configurations. Collaborators arrive through the
 * constructor, and the bean methods call one another directly. Because the class is a proxied
 * @Configuration, those calls return the single container-managed instance rather than a new
 * object. As a result, Database and DatabaseReachabilityHandler share the same properties,
 * translator and encoder beans. @EnableAsync also turns on @Async processing for the whole
 * context.
 */
package net.dravevan.business.database.cfg;

import com.querydsl.jpa.HQLTemplates;
import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseProperties;
import net.dravevan.business.database.DatabaseReachabilityHandler;
import net.dravevan.business.database.ExceptionTranslator;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.EmailConfigRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NotificationConfigRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.PushoverConfigRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SlackConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.business.database.search.QueryDslJpaSearchEngine;
import net.dravevan.business.database.search.SearchEngine;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@EnableAsync
@Configuration
@EnableConfigurationProperties
@Import({SpringDataConfiguration.class, RepositoryProviderConfiguration.class})
public class DatabaseConfiguration {

	// These are held only to be passed into the beans built below.
	private final ApplicationContext appContext;
	private final PersistenceExceptionTranslator hibernateExceptionTranslator;
	private final JpaTransactionManager jpaTransactionManager;
	private final LocalContainerEntityManagerFactoryBean entityManagerFactory;
	private final EntityManager entityManager;
	private final RepositoryProvider repositoryProvider;

	@Bean
	PasswordEncoder passwordEncoder() {
		// Uses BCrypt at the library's default strength; each BCrypt hash records its own salt and
		// cost, so hashes made at an older strength still verify after the strength changes.
		return new BCryptPasswordEncoder();
	}

	@Bean
	SearchEngine queryDslJpaSearchEngine() {
		// QueryDSL queries are rendered with Hibernate query language templates and run against
		// the injected EntityManager.
		return QueryDslJpaSearchEngine.builder()
				.queryFactory(new JPAQueryFactory(new HQLTemplates(), entityManager))
				.build();
	}

	@Bean
	Database database() {

		// Each repository is fetched by interface type; if any one is absent, lookup throws
		// IllegalArgumentException and context startup fails. The calls to databaseProperties(),
		// exceptionTranslator() and passwordEncoder() resolve to the shared beans, not fresh
		// instances.
		return Database.builder()
				.appContext(appContext)
				.databaseProperties(databaseProperties())
				.exceptionTranslator(exceptionTranslator())
				.passwordEncoder(passwordEncoder())
				.jpaTransactionManager(jpaTransactionManager)
				.entityManagerFactoryBean(entityManagerFactory)
				.groupRepo(repositoryProvider.lookup(GroupRepository.class))
				.sysAccRepo(repositoryProvider.lookup(SystemAccountRepository.class))
				.dcRepo(repositoryProvider.lookup(DeviceCredentialRepository.class))
				.portRepo(repositoryProvider.lookup(PortRepository.class))
				.connectorConfigGroupRepo(repositoryProvider.lookup(ConnectorConfigGroupRepository.class))
				.connectorConfigRepo(repositoryProvider.lookup(ConnectorConfigRepository.class))
				.scheduleRepo(repositoryProvider.lookup(ScheduleRepository.class))
				.radiusConfigRepo(repositoryProvider.lookup(RadiusConfigRepository.class))
				.emailConfigRepo(repositoryProvider.lookup(EmailConfigRepository.class))
				.slackConfigRepository(repositoryProvider.lookup(SlackConfigRepository.class))
				.pushoverConfigRepo(repositoryProvider.lookup(PushoverConfigRepository.class))
				.notificationConfigRepo(repositoryProvider.lookup(NotificationConfigRepository.class))
				.systemSettingsRepo(repositoryProvider.lookup(SystemSettingsRepository.class))
				.patchesUsageRepo(repositoryProvider.lookup(PatchesUsageRepository.class))
				.backupsRetentionRepo(repositoryProvider.lookup(BackupsRetentionRepository.class))
				.historyJobsRetentionRepo(repositoryProvider.lookup(HistoryJobsRetentionRepository.class))
				.build();
	}

	@Bean
	@ConfigurationProperties("dravevan.server.database")
	DatabaseProperties databaseProperties() {
		// Spring Boot binds properties under the dravevan.server.database prefix onto this object
		// after it is constructed, so any field read inside this method would still hold its
		// default.
		return new DatabaseProperties();
	}

	@Bean
	ExceptionTranslator exceptionTranslator() {
		// Wraps the Hibernate exception translator declared in SpringDataConfiguration.
		return new ExceptionTranslator(hibernateExceptionTranslator);
	}

	@Bean
	DatabaseReachabilityHandler databaseReachabilityHandler() {
		// Receives the same Database singleton that the database() bean exposes.
		return new DatabaseReachabilityHandler(database());
	}

	// With constructor injection, this configuration cannot be created until all six
	// collaborators, including the repository provider, are available.
	public DatabaseConfiguration(
			ApplicationContext appContext,
			PersistenceExceptionTranslator hibernateExceptionTranslator,
			JpaTransactionManager jpaTransactionManager,
			LocalContainerEntityManagerFactoryBean entityManagerFactory,
			EntityManager entityManager,
			RepositoryProvider repositoryProvider
	) {
		this.appContext = appContext;
		this.hibernateExceptionTranslator = hibernateExceptionTranslator;
		this.jpaTransactionManager = jpaTransactionManager;
		this.entityManagerFactory = entityManagerFactory;
		this.entityManager = entityManager;
		this.repositoryProvider = repositoryProvider;
	}
}
