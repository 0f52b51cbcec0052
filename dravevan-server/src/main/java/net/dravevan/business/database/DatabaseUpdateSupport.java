/*
 * Runs a Liquibase schema update against a given data source on demand, choosing the master change
 * log by database type. The update method sets the change log, borrows a connection, and applies
 * the global lock-wait time and changelog parameters. It then builds the Liquibase instance with a
 * change listener bound to the same data source, runs it, and closes the Liquibase database
 * whether or not the run succeeded. The inherited startup hook is emptied, so nothing runs until a
 * subclass calls update.
 */
package net.dravevan.business.database;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.configuration.GlobalConfiguration;
import liquibase.configuration.LiquibaseConfiguration;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;

import net.dravevan.database.DatabaseType;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Wrapper for Liquibase class, which sets up update process and hooks for update listening.
 */
abstract class DatabaseUpdateSupport extends SpringLiquibase {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdateSupport.class);
    private static final String HSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/hsql/db.changelog-master-hsql.xml";
    private static final String MYSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/mysql/db.changelog-master-mysql.xml";
    private static final String POSTGRESQL_CHANGE_LOG_FILE = "classpath:/db/changelog/postgresql/db.changelog-master-postgresql.xml";

    /**
     * Overridden with an empty body so Spring's bean initialisation does not trigger the update
     * SpringLiquibase would otherwise run; updates happen only through update.
     */
    @Override
    public void afterPropertiesSet() throws LiquibaseException {
    }

    protected void update(DataSource dataSource, DatabaseType type, DatabaseProperties databaseProperties) throws DatabaseException, CannotGetJdbcConnectionException {
        setChangeLog(type);
        liquibase.database.Database database = null;
        Liquibase liquibaseInstance = null;
        // Obtained outside the try, so a failure here reaches the caller as
        // CannotGetJdbcConnectionException rather than being wrapped as DB_UPDATE_FAILURE.
        Connection cn = DataSourceUtils.getConnection(dataSource);

        try {
            configureLiquibase(databaseProperties);
            liquibaseInstance = createLiquibase(cn);
            liquibaseInstance.setChangeExecListener(new LiquibaseChangeExecListenerImpl(dataSource));
            performUpdate(liquibaseInstance);
            log.debug("Database updated");
        } catch (Exception e) {
            log.debug("Database update failed", e);
            // Any failure from configuring, building or running Liquibase, checked or not, is
            // wrapped with DB_UPDATE_FAILURE.
            throw new DatabaseException(e, ErrorCode.DB_UPDATE_FAILURE);
        } finally {

            if (liquibaseInstance != null) {
                database = liquibaseInstance.getDatabase();
            }

            // Stays null when createLiquibase failed, leaving nothing to close; a failure while
            // closing is swallowed so it cannot replace the outcome of the try block.
            if (database != null) {
                try {
                    database.close();
                } catch (liquibase.exception.DatabaseException e) {
                    // ignore
                }
            }
        }
    }

    private void configureLiquibase(DatabaseProperties databaseProperties) {

        GlobalConfiguration liquibaseConfiguration
                = LiquibaseConfiguration.getInstance().getConfiguration(GlobalConfiguration.class);

        log.trace("Setting database changeLog lock wait time to 1 min");
        // The setting counts in minutes, so 1L gives the one-minute wait the trace message
        // reports.
        liquibaseConfiguration.setDatabaseChangeLogLockWaitTime(1L);

        // Value passed to the changelogs for the "backup-expiration-days" parameter
        Map<String, String> parameters = new HashMap<>(1);
        parameters.put("backup-expiration-days", "-1");
        setChangeLogParameters(parameters);
    }

    /**
     * Types other than the three listed leave whatever change log was set before; a null type
     * throws NullPointerException at the switch.
     */
    private void setChangeLog(DatabaseType type) {
        switch (type) {
            case HSQL:
                setChangeLog(HSQL_CHANGE_LOG_FILE);
                break;
            case MYSQL:
                setChangeLog(MYSQL_CHANGE_LOG_FILE);
                break;
            case POSTGRESQL:
                setChangeLog(POSTGRESQL_CHANGE_LOG_FILE);
                break;
        }
    }
}
