package net.dravevan.business.database.cfg;

import net.dravevan.business.database.repository.impl.BaseRepositoryImpl;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.database.InMemoryHsqlConfig;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.hibernate5.HibernateExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Every repository interface under net.dravevan.business.database gets BaseRepositoryImpl as its
 * implementation base class.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(
		repositoryBaseClass = BaseRepositoryImpl.class,
		basePackages = "net.dravevan.business.database"
)
public class SpringDataConfiguration {

	/***
	 * Add entity package to scan for JPA.
	 */
	private static final String ENTITY_PACKAGE_TO_SCAN = "net.dravevan.schema";

	/**
	 * Internal method for exception translation.
	 * It's used to translate all the unique DB vendor exceptions to DataAccessException.
	 *
	 * @return unique exception translator
	 */
	@Bean
	PersistenceExceptionTranslator hibernateExceptionTranslator(){
		return new HibernateExceptionTranslator();
	}

	/**
	 * Responsible for committing/rolling-back transactions
	 * @return configured JPA transaction manager
	 */
	@Bean
	JpaTransactionManager transactionManager() {

		final JpaTransactionManager jpaTransactionManager = new JpaTransactionManager();
		// Allows PROPAGATION_NESTED, which runs as savepoints inside the outer transaction instead
		// of being rejected.
		jpaTransactionManager.setNestedTransactionAllowed(true);
		return jpaTransactionManager;
	}

	/**
	 * Maps the relational data to the object model (JPA) using Hibernate.
	 *
	 * @return prepared entity manager factory bean
	 */
	@Bean
	LocalContainerEntityManagerFactoryBean entityManagerFactory() {
		// The pool is not a bean, so the factory closes the pool it holds when it is destroyed.
		final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean() {
			@Override
			public void destroy() {
				try {
					super.destroy();
				} finally {
					((DataSource) getDataSource()).close(true);
				}
			}
		};

		// Entities are discovered by scanning this package, so no persistence.xml is needed.
		entityManagerFactoryBean.setPackagesToScan(ENTITY_PACKAGE_TO_SCAN);
		entityManagerFactoryBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// dataSource() is a plain private method, not a bean, so this call creates the only pool.
		entityManagerFactoryBean.setDataSource(dataSource());

		return entityManagerFactoryBean;
	}

	private DataSource dataSource(){

		// Connection settings always come from the in-memory HSQL config.
		final DatabaseConfig config = new InMemoryHsqlConfig();

		final org.apache.tomcat.jdbc.pool.DataSource dataSource = new  org.apache.tomcat.jdbc.pool.DataSource();
		dataSource.setDriverClassName(config.getDriverClassName());
		dataSource.setUrl(config.getUrl());
		dataSource.setUsername(config.getUser());
		dataSource.setPassword(config.getPassword());

		return dataSource;
	}
}
