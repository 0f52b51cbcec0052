/*
 * Manages the application's single JPA database connection. It builds a Tomcat JDBC pool from a
 * DatabaseConfig, rebuilds the shared entity manager factory and transaction manager around that
 * pool, and tracks reachability in an atomic flag that publishes a DatabaseReachabilityEvent on
 * each change. Connection tests and schema updates use a throwaway single-connection data source
 * that is destroyed afterwards, so they never touch the live pool. Once connected,
 * initializeDefaultEntities seeds one group with its admin account, default connector configs and
 * settings rows inside one transaction, and validateData checks that exactly that shape is
 * present. connect is serialized on a private lock, and databaseConfig and dataSource are replaced
 * only after the factory has been rebuilt successfully.
 */
package net.dravevan.business.database;

import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.ObjectName;
import javax.persistence.PersistenceException;

import net.dravevan.business.database.event.DatabaseReachabilityEvent;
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
import net.dravevan.database.DatabaseConfig;
import net.dravevan.database.DatabaseType;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PatchesApplied;
import net.dravevan.schema.Port;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.RadiusAuthProtocol;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SlackConfig;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemSettings;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.unsorted.ErrorCode;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Extends DatabaseUpdateSupport. Its update routine is reused for schema migration, and its
 * getDataSource accessor is overridden to expose the live pool.
 */
public class Database extends DatabaseUpdateSupport {

    private static final Logger log = LoggerFactory.getLogger(Database.class);

    // database connection states management
    private final Object $lock = new Object[0];
    /**
     * Reachability flag, starting as true. Only setConnected writes it, through compare-and-set,
     * so each real transition publishes exactly one event. Other threads can read it through
     * isConnected without taking the lock.
     */
    private final AtomicBoolean connected = new AtomicBoolean(true);

    // initialized in constructor
    private final ApplicationContext appContext;
    /**
     * Supplies pool sizing and testing, the JMX switch, the Hibernate DDL and SQL-logging
     * settings, and the settings handed to the inherited schema update.
     */
    private final DatabaseProperties databaseProperties;
    /**
     * Maps connection, persistence and data-access exceptions to error codes. It is given the
     * database type when one is known, and null in validateEncryptionKey.
     */
    private final ExceptionTranslator exceptionTranslator;
    /**
     * Encodes the admin password once, in initializeDefaultEntities, after its plain length has
     * been recorded.
     */
    private final PasswordEncoder passwordEncoder;
    /**
     * Its afterPropertiesSet is re-run in connect right after the entity manager factory is
     * rebuilt.
     */
    private final JpaTransactionManager jpaTransactionManager;
    /**
     * Reused across connections: connect replaces its JPA properties and data source and rebuilds
     * it, and closeEntityManagerAndDataSource destroys it.
     */
    private final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean;
    private final GroupRepository groupRepo;
    private final SystemAccountRepository sysAccRepo;
    private final DeviceCredentialRepository dcRepo;
    private final PortRepository portRepo;
    private final ScheduleRepository scheduleRepo;
    private final RadiusConfigRepository radiusConfigRepo;
    private final EmailConfigRepository emailConfigRepo;
    private final SlackConfigRepository slackConfigRepository;
    private final PushoverConfigRepository pushoverConfigRepo;
    private final NotificationConfigRepository notificationConfigRepo;
    private final SystemSettingsRepository systemSettingsRepo;
    private final PatchesUsageRepository patchesUsageRepo;
    private final ConnectorConfigGroupRepository connectorConfigGroupRepo;
    private final ConnectorConfigRepository connectorConfigRepo;
    private final BackupsRetentionRepository backupsRetentionRepo;
    private final HistoryJobsRetentionRepository historyJobsRetentionRepo;
    // initialized dynamically
    private DatabaseConfig databaseConfig;
    /**
     * Pool set by the last successful connect or supplied by the builder, and returned by
     * getDataSource. disconnect clears databaseConfig but does not reassign this field.
     */
    private DataSource dataSource;

    static {
        // Loading each driver with initialization runs its static initializer, which registers it
        // with DriverManager before any data source is built. If any of the three is absent, class
        // initialization of Database fails with the wrapped ClassNotFoundException.
        try {
            //preload all database driver classes
            Class.forName("com.mysql.jdbc.Driver", true, ClassUtils.getDefaultClassLoader());
            Class.forName("org.postgresql.Driver", true, ClassUtils.getDefaultClassLoader());
            Class.forName("org.hsqldb.jdbcDriver", true, ClassUtils.getDefaultClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the current database connection state.
     *
     * @return {@code true} if connected, {@code false} otherwise
     */
    public boolean isConnected() {
        return connected.get();
    }

    /**
     * Set the connection state and fire {@link DatabaseReachabilityEvent} to the {@link ApplicationContext} if the
     * state has changed.
     *
     * @param connected new connection state
     */
    void setConnected(boolean connected) {
        // Compare-and-set makes the event fire only on an actual change. With the flag at true,
        // setConnected(true) publishes nothing, and two threads calling setConnected(false)
        // together publish a single false event.
        if (connected) {
            if (this.connected.compareAndSet(false, true)) {
                log.debug("Database connected. '{}'", databaseConfig);
                appContext.publishEvent(new DatabaseReachabilityEvent(true));
            }
        } else {
            if (this.connected.compareAndSet(true, false)) {
                log.debug("Database disconnected. '{}'", databaseConfig);
                appContext.publishEvent(new DatabaseReachabilityEvent(false));
            }
        }
    }

    /**
     * Tests the connection to database using the {@link DatabaseConfig} provided.
     *
     * @param config the database config that should be used for connection
     * @throws DatabaseException if the test connection cannot be created
     */
    public void testDatabaseConnection(DatabaseConfig config) throws DatabaseException {
        //create test data source
        log.debug("Creating test connection to '{}'", config.getUrl());
        // Built directly from the given URL and credentials, separate from the live pool, so
        // probing a candidate config leaves the current connection alone. destroy in the finally
        // block closes the single connection it opened, on success or failure.
        final SingleConnectionDataSource dataSource = new SingleConnectionDataSource(config.getUrl(), config.getUser(),
                config.getPassword(), false);
        try {
            // Opening the connection is the whole test; the connection is not otherwise used. A
            // failed open surfaces as CannotGetJdbcConnectionException and is translated for the
            // config's database type. Other runtime exceptions pass through untranslated.
            DataSourceUtils.getConnection(dataSource);

        } catch (CannotGetJdbcConnectionException e) {
            log.debug("Unable to create connection", e);
            throw new DatabaseException(e, exceptionTranslator.translate(e, config.getType()));

        } finally {
            dataSource.destroy();
        }
    }

    /**
     * Tests the connection to the current database
     *
     * @throws DatabaseException with translated error code in case of failure
     */
    public void testCurrentDatabaseConnection() throws DatabaseException {
        // A null config means there has been no successful connect, or a disconnect or failed
        // connect since. The method then throws without touching the connected flag.
        if (this.databaseConfig == null) {
            throw new DatabaseException("Dravevan is not connected to any database!");
        }

        try {
            // Both outcomes feed the reachability flag, so this is where a probe becomes a state
            // change and possibly an event. The caught exception is rethrown unchanged after the
            // state is set to false.
            testDatabaseConnection(this.databaseConfig);
            setConnected(true);

        } catch (DatabaseException ex) {
            setConnected(false);
            throw ex;
        }
    }

    /**
     * Connects to a database using specified database config.
     *
     * @param databaseConfig the config with connection parameters that should be used for connection
     * @throws DatabaseException if the connection cannot be established
     */
    public void connect(DatabaseConfig databaseConfig) throws DatabaseException {
        // Serializes connect so two callers cannot rebuild the shared entity manager factory at
        // once. disconnect() and testCurrentDatabaseConnection do not take this lock.
        synchronized ($lock) {
            log.debug("Connecting to '{}' database '{}'", databaseConfig.getType(), databaseConfig.getUrl());
            // An equal config short-circuits, keeping the existing pool and factory. After
            // disconnect or a failed connect the field is null, and under the equals contract the
            // comparison is false, so the connection proceeds.
            if (databaseConfig.equals(this.databaseConfig)) {
                log.debug("Currently connected to the same database");
                return;
            }
            //close current entity manager factory
            if (entityManagerFactoryBean.getObject().isOpen()) {
                disconnect(false);
            }
            // The new pool is built before the try. If the rebuild fails, the failure path closes
            // it through the factory bean, which holds it once setDataSource has run.
            final DataSource dataSource = getPooledDataSource(databaseConfig);
            log.debug("Preparing for new database connection");
            try {
                //connect to database
                entityManagerFactoryBean.setJpaProperties(getAdditionalProperties(databaseConfig));
                entityManagerFactoryBean.setDataSource(dataSource);
                entityManagerFactoryBean.afterPropertiesSet();
                jpaTransactionManager.afterPropertiesSet();
                //update database config when connection was established
                this.databaseConfig = databaseConfig;
                this.dataSource = dataSource;
                log.debug("Connecting successful");

            } catch (PersistenceException e) {
                log.warn("Connection failed", e);
                //clear database config in case of connection fail
                this.databaseConfig = null;
                closeEntityManagerAndDataSource();
                throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));
            }

            // JMX registration is best effort. Any failure, including one from building the
            // ObjectName, is only logged at debug level and the new connection stays in use.
            if (databaseProperties.isJmxEnabled()) {
                log.debug("Registering DataSource to JMX");
                try {
                    // Because the pool is always created with new DataSource(), the name becomes
                    // tomcat.jdbc:type=org.apache.tomcat.jdbc.pool.DataSource,name=dataSourcePool.
                    dataSource.preRegister(null, new ObjectName(
                            "tomcat.jdbc:type=" + dataSource.getClass()
                                    .getName() + ",name=dataSourcePool"));
                } catch (Exception e) {
                    log.debug("Failed: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Disconnect from database.
     *
     * @param updateState {@code true} when connection state should be updated
     */
    private void disconnect(boolean updateState) {
        log.debug("Closing current database connection");
        // Shared by connect (updateState false) and the public disconnect (updateState true). Only
        // the public path flips the flag and fires the disconnected event.
        closeEntityManagerAndDataSource();
        log.debug("Current database connection closed");
        // With the config cleared, testCurrentDatabaseConnection throws, and the next connect with
        // any config proceeds instead of short-circuiting.
        this.databaseConfig = null;

        if (updateState) {
            setConnected(false);
        }
    }

    /**
     * Disconnect from database and update connection state.
     */
    public void disconnect() {
        disconnect(true);
    }

    /**
     * Closes the factory first and then its pool. The pool is read from the factory bean before
     * destroy so it can still be closed afterwards.
     */
    private void closeEntityManagerAndDataSource() {
        try {
            // Any exception from here through the close, including one from the cast, is caught
            // and discarded. Callers therefore carry on as if teardown had completed.
            DataSource currentDataSource = (DataSource) entityManagerFactoryBean.getDataSource();

            entityManagerFactoryBean.destroy();

            if (databaseProperties.isJmxEnabled()) {
                // Deregistration mirrors the preRegister done in connect and is guarded by the
                // same JMX setting.
                currentDataSource.postDeregister();
            }

            // close(true) is the Tomcat pool's close of all connections, including those still
            // checked out.
            currentDataSource.close(true);

        } catch (Exception ignored) {
        }
    }

    /**
     * Updates the current database schema.
     *
     * @param databaseConfig the database config with connection parameters
     * @throws DatabaseException if schema update fails
     */
    public void update(DatabaseConfig databaseConfig) throws DatabaseException {
        log.debug("Updating database schema");
        // Migration runs on its own single connection built from the given config, not on the live
        // pool, so it does not depend on connect having succeeded.
        final SingleConnectionDataSource dataSource = new SingleConnectionDataSource(databaseConfig.getUrl(),
                databaseConfig.getUser(), databaseConfig.getPassword(), false);
        try {
            // Only a failed connection open is translated here; any other exception from the
            // inherited update is not caught in this method.
            super.update(dataSource, databaseConfig.getType(), databaseProperties);

        } catch (CannotGetJdbcConnectionException e) {
            log.debug("Unable to get connection", e);
            throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));

        } finally {
            // destroy in finally closes the single connection whether the update succeeded or
            // threw.
            dataSource.destroy();
        }
    }

    /**
     * Initialize default database entities (group, account, port...).
     * This method creates a transaction and will rollback if a {@link DatabaseException} is thrown.
     *
     * @param data the wizard data storage object containing all the necessary data for initialization
     * @return the {@link Group} entity that was created
     * @throws DatabaseException if initialization fails
     */
    @Transactional(rollbackFor = DatabaseException.class)
    public Group initializeDefaultEntities(WizardDataStorage data) throws DatabaseException {
        log.debug("Initializing default entities");
        try {

            //create group
            Group group = new Group();
            // The group is saved first because most rows seeded below point at it. The wizard's
            // license key is the only value copied onto it.
            group.setLicenseKey(data.getLicenseKey());
            //persist group entity
            log.trace("Saving '{}'", group);
            // The returned instance replaces the local, so later setGroup calls use the persisted
            // group.
            group = groupRepo.save(group);
            log.debug("Saved '{}'", group);

            // create administrative account
            SystemAccount account = data.getSystemAccount();
            account.setGroup(group);
            // Order matters: the plain password's length is stored as a string before the password
            // is replaced by its encoded form. For example, a 12-character password stores "12".
            // Swapping the two lines would record the encoder output's length instead.
            account.setPasswordLength(String.valueOf(account.getPassword().length()));
            account.setPassword(passwordEncoder.encode(account.getPassword()));
            //persist admin entity
            log.trace("Saving '{}'", account);
            // The wizard's admin account is always marked as a local account before it is saved.
            account.setAuthType(AuthenticationType.LOCAL);
            sysAccRepo.save(account);
            log.debug("Saved '{}'", account);

            // create default connector config group
            final ConnectorConfigGroup connectorConfigGroup = new ConnectorConfigGroup();
            // This name must match the lookup in validateData, which reports the database as
            // malformed when no connector group with this name exists.
            connectorConfigGroup.setName("dravevan");

            connectorConfigGroupRepo.save(connectorConfigGroup);

            // Each wizard connector config is attached to the single default connector group
            // created above.
            for (ConnectorConfig connectorConfig : data.getConnectorConfigs()) {
                log.debug("Preparing ports for '{}'", connectorConfig.getClass().getSimpleName());
                final Set<Port> connectorPorts = Sets.newHashSet();
                for (Port port : connectorConfig.getPorts()) {
                    log.trace("Saving '{}'", port);
                    // A final copy is required because the loop variable is reassigned on the next
                    // line, and the lambda can only capture effectively final locals.
                    final Port finalPort = port;
                    // Ports are deduplicated by port number across all configs: an existing row is
                    // reused, otherwise the wizard's Port is saved. For example, if two configs
                    // both list 22, the second finds the row saved for the first, and both port
                    // sets hold it.
                    port = portRepo.findByPort(finalPort.getPort()).orElseGet(() -> portRepo.save(finalPort));
                    connectorPorts.add(port);
                    log.debug("Saved '{}'", port);
                }

                connectorConfig.setConnectorConfigGroup(connectorConfigGroup);

                log.trace("Saving '{}'", connectorConfig);
                connectorConfigRepo.save(connectorConfig);

                // Only after the config has been saved is its port set replaced with the stored or
                // reused Port instances collected above.
                connectorConfig.setPorts(connectorPorts);

                log.debug("Saved '{}'", connectorConfig);
            }

            // create schedule for automatic backups
            for (Schedule schedule : data.getSchedules()) {
                // Every wizard schedule is bound to the group. validateData later requires at
                // least one schedule for the group and one flagged as default, so an empty or
                // default-less list passes here but fails validation.
                schedule.setGroup(group);

                log.trace("Saving '{}'", schedule);
                scheduleRepo.save(schedule);
                log.debug("Saved '{}'", schedule);
            }

            // create device credentials
            for (DeviceCredential dc : data.getDeviceCredentials()) {
                // Every wizard credential is bound to the new group. An empty list passes here,
                // but validateData requires at least one credential.
                dc.setGroup(group);

                //persist credentials entity
                log.trace("Saving '{}'", dc);
                dcRepo.save(dc);
                log.debug("Saved '{}'", dc);
            }

            // create radius config
            RadiusConfig radiusConfig = new RadiusConfig();
            // RADIUS starts disabled, with CHAP preselected as its protocol for when it is
            // enabled.
            radiusConfig.setEnabled(false);
            radiusConfig.setGroup(group);
            radiusConfig.setAuthProtocol(RadiusAuthProtocol.CHAP);
            //persist radius config entity
            log.trace("Saving '{}'", radiusConfig);
            radiusConfigRepo.save(radiusConfig);
            log.debug("Saved '{}'", radiusConfig);

            // create notification config
            NotificationConfig notificationConfig = new NotificationConfig();
            // Failure notifications start enabled for all four kinds.
            notificationConfig.setNotifyOnFailedBackups(true);
            notificationConfig.setNotifyOnFailedDiscoveries(true);
            notificationConfig.setNotifyOnFailedImport(true);
            notificationConfig.setNotifyOnFailedUserLogin(true);
            notificationConfig.setGroup(group);
            //persist notification config entity
            log.trace("Saving '{}'", notificationConfig);
            notificationConfigRepo.save(notificationConfig);
            log.debug("Saved '{}'", notificationConfig);

            //save default email config
            EmailConfig emailConfig = new EmailConfig();
            // The email, Pushover, Slack and system settings rows are created with only their
            // group set, so validateData's findByGroup checks find a row for each.
            emailConfig.setGroup(group);

            log.trace("Saving '{}'", emailConfig);
            emailConfigRepo.save(emailConfig);
            log.debug("Saved '{}'", emailConfig);

            //save default pushover config
            PushoverConfig pushoverConfig = new PushoverConfig();
            pushoverConfig.setGroup(group);

            log.trace("Saving '{}'", pushoverConfig);
            pushoverConfigRepo.save(pushoverConfig);
            log.debug("Saved '{}'", pushoverConfig);

            //save default slack config
            SlackConfig slackConfig = new SlackConfig();
            slackConfig.setGroup(group);

            log.trace("Saving '{}'", slackConfig);
            slackConfigRepository.save(slackConfig);
            log.debug("Saved '{}'", slackConfig);

            //initialize the system settings object
            SystemSettings systemSettings = new SystemSettings();
            systemSettings.setGroup(group);
            log.trace("Saving '{}'", systemSettings);
            systemSettingsRepo.save(systemSettings);
            log.debug("Saved '{}'", systemSettings);

            //initialize the patches applied object
            PatchesApplied patchesApplied = new PatchesApplied();
            patchesApplied.setGroup(group);
            // All three patch flags are set to true for a freshly initialized database.
            patchesApplied.setBackupDuplicityRemoval(true);
            patchesApplied.setBackupLineEndingsFix(true);
            patchesApplied.setTrailingWhitespaceRemoval(true);
            log.trace("Saving '{}'", patchesApplied);
            patchesUsageRepo.save(patchesApplied);
            log.debug("Saved '{}'", patchesApplied);

            //Create a default entry for disabled backups retention
            BackupsRetention backupsRetention = new BackupsRetention();
            // Both retention rows start disabled, using the days-based policy and that policy's
            // default value. Neither references the group, and validateData checks them through
            // getRetention rather than by group.
            backupsRetention.setEnabled(false);
            backupsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
            backupsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());
            log.trace("Saving '{}'", backupsRetention);
            backupsRetentionRepo.save(backupsRetention);
            log.debug("Saved '{}'", backupsRetention);

            //Create a default entry for disabled history-jobs retention
            HistoryJobsRetention historyJobsRetention = new HistoryJobsRetention();
            historyJobsRetention.setEnabled(false);
            historyJobsRetention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
            historyJobsRetention.setRetentionValue(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue());
            log.trace("Saving '{}'", historyJobsRetention);
            historyJobsRetentionRepo.save(historyJobsRetention);
            log.debug("Saved '{}'", historyJobsRetention);

            log.debug("Default entities initialized for group = '{}'", group.getId());

            return group;

        } catch (Exception e) {
            // Any failure, including runtime exceptions from the repositories, is logged and
            // rethrown as a DatabaseException built from the message alone. The rollbackFor rule
            // on this method covers that type.
            log.error("Failed to initialize default entities. Reason = '{}'", e.getMessage());

            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Validates that all required default data are present in database.
     *
     * @throws DatabaseException with ErrorCode.DB_DATA_MALFORMED when any required data are missing from database
     */
    @Transactional
    public Group validateData() throws DatabaseException {
        // Checks run in a fixed order and stop at the first violation, each throwing
        // DB_DATA_MALFORMED. Accounts need at least one row, while groups must number exactly one;
        // a group count of 2, for example, fails with the more-than-one message.
        long c = sysAccRepo.count();
        if (c < 1L) {
            throw new DatabaseException("Malformed database, at least one account must be in database",
                    ErrorCode.DB_DATA_MALFORMED);

        } else {
            c = groupRepo.count();
            if (c == 0L) {
                throw new DatabaseException("Malformed database, no group records in database",
                        ErrorCode.DB_DATA_MALFORMED);

            } else if (c > 1L) {
                throw new DatabaseException("Malformed database, more then one group record in database",
                        ErrorCode.DB_DATA_MALFORMED);
            }
        }

        // With exactly one group confirmed, the oldest-by-creation lookup returns that group,
        // which scopes the per-group checks below.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        // Looked up by the same name that initializeDefaultEntities gives the default connector
        // group.
        ConnectorConfigGroup defaultConfigGroup = connectorConfigGroupRepo.findByName("dravevan")
                .orElseThrow(() -> new DatabaseException(
                        "Malformed database, default connector group not found",
                        ErrorCode.DB_DATA_MALFORMED)
                );

        if (Objects.isNull(defaultConfigGroup.getConnectorConfigs()) || defaultConfigGroup.getConnectorConfigs()
                .isEmpty()) {
            throw new DatabaseException(
                    "Malformed database, default connector group has no connector configs",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // findFirst fails when there is no SSH config, and the count below catches duplicates. For
        // example, two SSH entries pass findFirst but give a count of 2 and the message "contains
        // 2 ssh configs". The port check runs only when the count is 1, so it inspects the only
        // SSH config.
        final ConnectorConfig sshConfig = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.SSH == connectorConfig.getType())
                .findFirst().orElseThrow(() -> new DatabaseException(
                        "Malformed database, ssh connector config not found",
                        ErrorCode.DB_DATA_MALFORMED)
                );

        long sshConfigCount = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.SSH == connectorConfig.getType())
                .count();

        if (sshConfigCount != 1L) {
            throw new DatabaseException(
                    String.format("Malformed database, connector config contains %d ssh configs", sshConfigCount),
                    ErrorCode.DB_DATA_MALFORMED);

        } else if (sshConfig.getPorts() == null || sshConfig.getPorts().isEmpty()) {
            throw new DatabaseException(
                    "Malformed database, ssh connector config has no ports",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Telnet gets the same three-step check as SSH: present, exactly one, and at least one
        // port.
        final ConnectorConfig telnetConfig = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.TELNET == connectorConfig.getType())
                .findFirst().orElseThrow(() -> new DatabaseException(
                        "Malformed database, telnet connector config not found",
                        ErrorCode.DB_DATA_MALFORMED)
                );

        long telnetConfigCount = defaultConfigGroup.getConnectorConfigs().stream()
                .filter(connectorConfig -> ConnectorType.TELNET == connectorConfig.getType())
                .count();

        if (telnetConfigCount != 1L) {
            throw new DatabaseException(
                    String.format("Malformed database, connector config contains %d telnet configs", telnetConfigCount),
                    ErrorCode.DB_DATA_MALFORMED);

        } else if (telnetConfig.getPorts() == null || telnetConfig.getPorts().isEmpty()) {
            throw new DatabaseException(
                    "Malformed database, telnet connector config has no ports",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Both schedule lookups are scoped to the group. A null default-schedule result fails even
        // when other schedules exist.
        if (scheduleRepo.countByGroup(group) < 1) {
            throw new DatabaseException("Malformed database, at least one schedule must be in database",
                    ErrorCode.DB_DATA_MALFORMED);

        } else if (scheduleRepo.findByGroupAndIsDefaultIsTrue(group) == null) {
            throw new DatabaseException("Malformed database, at least one default schedule must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Unlike the surrounding checks, this credential count is not scoped to the group.
        if (dcRepo.countDeviceCredentials(null) < 1) {
            throw new DatabaseException("Malformed database, at least one device credentials must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Each per-group settings row created by initializeDefaultEntities must exist here and
        // below; a null from findByGroup fails validation.
        if (radiusConfigRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, radius config must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (notificationConfigRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, notification config must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (emailConfigRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, email config must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (pushoverConfigRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, Pushover config must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (slackConfigRepository.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, Slack config must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (systemSettingsRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, System settings must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (patchesUsageRepo.findByGroup(group) == null) {
            throw new DatabaseException("Malformed database, Patches usage must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Retention rows are read through getRetention without a group, matching how they were
        // saved without one.
        if (backupsRetentionRepo.getRetention() == null) {
            throw new DatabaseException("Malformed database, Backups retention must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        if (historyJobsRetentionRepo.getRetention() == null) {
            throw new DatabaseException("Malformed database, History jobs retention must be in database",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        //if there was no data violation found, return the group
        return group;
    }

    /**
     * To verify if the decrypted password is actual encryption key used during the installation process, perform
     * a database fetch. When the internal structure of entities changes, this method might require adjusting.
     *
     * @param encryptionKey the encryption key, only its length is logged
     * @throws DatabaseException in case that the key is invalid
     */
    @Transactional(readOnly = true, rollbackFor = DatabaseException.class)
    public void validateEncryptionKey(String encryptionKey) throws DatabaseException {
        // Only the key's length reaches the log. Beyond that, the key is not used here; the result
        // rests solely on whether the read below succeeds.
        log.debug("Database encryption key - {} characters", encryptionKey.length());
        //perform any database operation that would work properly only when the database was encrypted with
        //the correct key
        Group group;
        try {
            // A DataAccessException from this read is the failure signal. It is translated without
            // a database type.
            group = groupRepo.findFirstByOrderByCreateTimeAsc();

        } catch (DataAccessException e) {
            log.error("Database encryption validation fails", e);
            throw new DatabaseException(e, exceptionTranslator.translate(e, null));
        }

        // An empty group table is not treated as an invalid key: it is logged and the method
        // returns normally.
        if (group == null) {
            log.debug("Unable to validate database encryption key, no group record found");

        } else {
            log.debug("Database encryption key is valid");
        }
    }

    private Properties getAdditionalProperties(DatabaseConfig config) {

        //create property file and use database dialect based on selected database
        Properties properties = new Properties();
        // The dialect comes from the chosen database config. The other four Hibernate settings
        // come from DatabaseProperties and are the same for every database type.
        properties.setProperty("hibernate.dialect", config.getDialect());
        properties.setProperty("hibernate.hbm2ddl.auto", databaseProperties.getDdlAuto());
        properties.setProperty("hibernate.show_sql", databaseProperties.getShowSql());
        properties.setProperty("hibernate.format_sql", databaseProperties.getFormatSql());
        properties.setProperty("hibernate.use_sql_comments", databaseProperties.getUseSqlComments());

        return properties;
    }

    /**
     * Builds a fresh Tomcat JDBC pool from the config's driver, URL and credentials, sized and
     * tested according to DatabaseProperties. connect calls this once per new connection.
     */
    private DataSource getPooledDataSource(DatabaseConfig databaseConfig) {

        final DataSource dataSource = new DataSource();

        dataSource.setDriverClassName(databaseConfig.getDriverClassName());
        dataSource.setUrl(databaseConfig.getUrl());
        dataSource.setUsername(databaseConfig.getUser());
        dataSource.setPassword(databaseConfig.getPassword());

        dataSource.setJmxEnabled(databaseProperties.isJmxEnabled());

        dataSource.setInitialSize(databaseProperties.getPoolInitSize());

        dataSource.setMinIdle(databaseProperties.getPoolMinIdle());
        dataSource.setMaxIdle(databaseProperties.getPoolMaxIdle());
        dataSource.setMaxActive(databaseProperties.getPoolMaxActive());

        dataSource.setTestOnBorrow(databaseProperties.isPoolTestBorrow());
        dataSource.setTestOnReturn(databaseProperties.isPoolTestReturn());

        // Idle testing, the validation query and eviction pacing are configured only when
        // test-while-idle is on; otherwise the pool keeps its defaults for them. Inside the
        // branch, setTestWhileIdle always receives true.
        if (databaseProperties.isPoolTestWhileIdle()) {

            dataSource.setTestWhileIdle(databaseProperties.isPoolTestWhileIdle());
            dataSource.setValidationQuery(databaseConfig.getValidationQuery());

            dataSource.setNumTestsPerEvictionRun(databaseProperties.getPoolNumTestPerEvictionRun());
            dataSource.setTimeBetweenEvictionRunsMillis(databaseProperties.getPoolTimeBetweenEvictionRunsMillis());
        }

        // Interceptors are given as a semicolon-separated list. For example, a statement cache max
        // of 50 yields ConnectionState;StatementCache(callable=true,max=50), which caches callable
        // statements as well.
        dataSource.setJdbcInterceptors(String.format("ConnectionState;StatementCache(callable=true,max=%s)",
                databaseProperties.getPoolStatementCacheMax()));

        // For PostgreSQL, a JVM-wide system property is set rather than a pool setting. It affects
        // the whole process and is not reset when a later connect uses another database type.
        if (DatabaseType.POSTGRESQL.equals(databaseConfig.getType())) {
            System.setProperty("hibernate.jdbc.use_streams_for_binary", "false");
        }

        return dataSource;
    }

    /**
     * Package-private; the builder is the public way in. databaseConfig and dataSource may be
     * given up front, so a Database can report a current config before any connect call, and
     * connect with an equal config then returns immediately.
     */
    Database(ApplicationContext appContext, DatabaseProperties databaseProperties, ExceptionTranslator exceptionTranslator, PasswordEncoder passwordEncoder, JpaTransactionManager jpaTransactionManager, LocalContainerEntityManagerFactoryBean entityManagerFactoryBean, GroupRepository groupRepo, SystemAccountRepository sysAccRepo, DeviceCredentialRepository dcRepo, PortRepository portRepo, ScheduleRepository scheduleRepo, RadiusConfigRepository radiusConfigRepo, EmailConfigRepository emailConfigRepo, SlackConfigRepository slackConfigRepository, PushoverConfigRepository pushoverConfigRepo, NotificationConfigRepository notificationConfigRepo, SystemSettingsRepository systemSettingsRepo, PatchesUsageRepository patchesUsageRepo, ConnectorConfigGroupRepository connectorConfigGroupRepo, ConnectorConfigRepository connectorConfigRepo, BackupsRetentionRepository backupsRetentionRepo, HistoryJobsRetentionRepository historyJobsRetentionRepo, DatabaseConfig databaseConfig, DataSource dataSource) {
        this.appContext = appContext;
        this.databaseProperties = databaseProperties;
        this.exceptionTranslator = exceptionTranslator;
        this.passwordEncoder = passwordEncoder;
        this.jpaTransactionManager = jpaTransactionManager;
        this.entityManagerFactoryBean = entityManagerFactoryBean;
        this.groupRepo = groupRepo;
        this.sysAccRepo = sysAccRepo;
        this.dcRepo = dcRepo;
        this.portRepo = portRepo;
        this.scheduleRepo = scheduleRepo;
        this.radiusConfigRepo = radiusConfigRepo;
        this.emailConfigRepo = emailConfigRepo;
        this.slackConfigRepository = slackConfigRepository;
        this.pushoverConfigRepo = pushoverConfigRepo;
        this.notificationConfigRepo = notificationConfigRepo;
        this.systemSettingsRepo = systemSettingsRepo;
        this.patchesUsageRepo = patchesUsageRepo;
        this.connectorConfigGroupRepo = connectorConfigGroupRepo;
        this.connectorConfigRepo = connectorConfigRepo;
        this.backupsRetentionRepo = backupsRetentionRepo;
        this.historyJobsRetentionRepo = historyJobsRetentionRepo;
        this.databaseConfig = databaseConfig;
        this.dataSource = dataSource;
    }

    public static DatabaseBuilder builder() {
        return new DatabaseBuilder();
    }

    /**
     * Null before the first successful connect (unless the builder supplied one) and after
     * disconnect or a failed connect.
     */
    public DatabaseConfig getDatabaseConfig() {
        return databaseConfig;
    }

    /**
     * Overrides the superclass accessor to expose the pool from the last successful connect, or
     * the one supplied by the builder.
     */
    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Collects every collaborator. Each setter only records its value and returns the builder, so
     * calls may come in any order; anything left unset reaches the constructor as null without
     * checks.
     */
    public static class DatabaseBuilder {

        private ApplicationContext appContext;

        private DatabaseProperties databaseProperties;
        private ExceptionTranslator exceptionTranslator;
        private PasswordEncoder passwordEncoder;
        private JpaTransactionManager jpaTransactionManager;
        private LocalContainerEntityManagerFactoryBean entityManagerFactoryBean;
        private GroupRepository groupRepo;
        private SystemAccountRepository sysAccRepo;
        private DeviceCredentialRepository dcRepo;
        private PortRepository portRepo;
        private ScheduleRepository scheduleRepo;
        private RadiusConfigRepository radiusConfigRepo;
        private EmailConfigRepository emailConfigRepo;
        private SlackConfigRepository slackConfigRepository;
        private PushoverConfigRepository pushoverConfigRepo;
        private NotificationConfigRepository notificationConfigRepo;
        private SystemSettingsRepository systemSettingsRepo;
        private PatchesUsageRepository patchesUsageRepo;
        private ConnectorConfigGroupRepository connectorConfigGroupRepo;
        private ConnectorConfigRepository connectorConfigRepo;
        private BackupsRetentionRepository backupsRetentionRepo;
        private HistoryJobsRetentionRepository historyJobsRetentionRepo;
        private DatabaseConfig databaseConfig;
        private DataSource dataSource;

        /**
         * Package-private, so instances come from Database.builder().
         */
        DatabaseBuilder() {
        }

        public DatabaseBuilder appContext(ApplicationContext appContext) {
            this.appContext = appContext;
            return this;
        }

        public DatabaseBuilder databaseProperties(DatabaseProperties databaseProperties) {
            this.databaseProperties = databaseProperties;
            return this;
        }

        public DatabaseBuilder exceptionTranslator(ExceptionTranslator exceptionTranslator) {
            this.exceptionTranslator = exceptionTranslator;
            return this;
        }

        public DatabaseBuilder passwordEncoder(PasswordEncoder passwordEncoder) {
            this.passwordEncoder = passwordEncoder;
            return this;
        }

        public DatabaseBuilder jpaTransactionManager(JpaTransactionManager jpaTransactionManager) {
            this.jpaTransactionManager = jpaTransactionManager;
            return this;
        }

        public DatabaseBuilder entityManagerFactoryBean(LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
            this.entityManagerFactoryBean = entityManagerFactoryBean;
            return this;
        }

        public DatabaseBuilder groupRepo(GroupRepository groupRepo) {
            this.groupRepo = groupRepo;
            return this;
        }

        public DatabaseBuilder sysAccRepo(SystemAccountRepository sysAccRepo) {
            this.sysAccRepo = sysAccRepo;
            return this;
        }

        public DatabaseBuilder dcRepo(DeviceCredentialRepository dcRepo) {
            this.dcRepo = dcRepo;
            return this;
        }

        public DatabaseBuilder portRepo(PortRepository portRepo) {
            this.portRepo = portRepo;
            return this;
        }

        public DatabaseBuilder scheduleRepo(ScheduleRepository scheduleRepo) {
            this.scheduleRepo = scheduleRepo;
            return this;
        }

        public DatabaseBuilder radiusConfigRepo(RadiusConfigRepository radiusConfigRepo) {
            this.radiusConfigRepo = radiusConfigRepo;
            return this;
        }

        public DatabaseBuilder emailConfigRepo(EmailConfigRepository emailConfigRepo) {
            this.emailConfigRepo = emailConfigRepo;
            return this;
        }

        public DatabaseBuilder slackConfigRepository(SlackConfigRepository slackConfigRepository) {
            this.slackConfigRepository = slackConfigRepository;
            return this;
        }

        public DatabaseBuilder pushoverConfigRepo(PushoverConfigRepository pushoverConfigRepo) {
            this.pushoverConfigRepo = pushoverConfigRepo;
            return this;
        }

        public DatabaseBuilder notificationConfigRepo(NotificationConfigRepository notificationConfigRepo) {
            this.notificationConfigRepo = notificationConfigRepo;
            return this;
        }

        public DatabaseBuilder systemSettingsRepo(SystemSettingsRepository systemSettingsRepo) {
            this.systemSettingsRepo = systemSettingsRepo;
            return this;
        }

        public DatabaseBuilder patchesUsageRepo(PatchesUsageRepository patchesUsageRepo) {
            this.patchesUsageRepo = patchesUsageRepo;
            return this;
        }

        public DatabaseBuilder connectorConfigGroupRepo(ConnectorConfigGroupRepository connectorConfigGroupRepo) {
            this.connectorConfigGroupRepo = connectorConfigGroupRepo;
            return this;
        }

        public DatabaseBuilder connectorConfigRepo(ConnectorConfigRepository connectorConfigRepo) {
            this.connectorConfigRepo = connectorConfigRepo;
            return this;
        }

        public DatabaseBuilder backupsRetentionRepo(BackupsRetentionRepository backupsRetentionRepo) {
            this.backupsRetentionRepo = backupsRetentionRepo;
            return this;
        }

        public DatabaseBuilder historyJobsRetentionRepo(HistoryJobsRetentionRepository historyJobsRetentionRepo) {
            this.historyJobsRetentionRepo = historyJobsRetentionRepo;
            return this;
        }

        public DatabaseBuilder databaseConfig(DatabaseConfig databaseConfig) {
            this.databaseConfig = databaseConfig;
            return this;
        }

        public DatabaseBuilder dataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /**
         * Each call creates a new Database from the values recorded so far. Repeated builds share
         * the same collaborator instances.
         */
        public Database build() {
            return new Database(appContext, databaseProperties, exceptionTranslator, passwordEncoder, jpaTransactionManager, entityManagerFactoryBean, groupRepo, sysAccRepo, dcRepo, portRepo, scheduleRepo, radiusConfigRepo, emailConfigRepo, slackConfigRepository, pushoverConfigRepo, notificationConfigRepo, systemSettingsRepo, patchesUsageRepo, connectorConfigGroupRepo, connectorConfigRepo, backupsRetentionRepo, historyJobsRetentionRepo, databaseConfig, dataSource);
        }

        @Override
        public String toString() {
            // Concatenates every recorded value, including databaseConfig and dataSource through
            // their own toString.
            return "Database.DatabaseBuilder(appContext=" + this.appContext + ", databaseProperties=" + this.databaseProperties + ", exceptionTranslator=" + this.exceptionTranslator + ", passwordEncoder=" + this.passwordEncoder + ", jpaTransactionManager=" + this.jpaTransactionManager + ", entityManagerFactoryBean=" + this.entityManagerFactoryBean + ", groupRepo=" + this.groupRepo + ", sysAccRepo=" + this.sysAccRepo + ", dcRepo=" + this.dcRepo + ", portRepo=" + this.portRepo + ", scheduleRepo=" + this.scheduleRepo + ", radiusConfigRepo=" + this.radiusConfigRepo + ", emailConfigRepo=" + this.emailConfigRepo + ", slackConfigRepository=" + this.slackConfigRepository + ", pushoverConfigRepo=" + this.pushoverConfigRepo + ", notificationConfigRepo=" + this.notificationConfigRepo + ", systemSettingsRepo=" + this.systemSettingsRepo + ", patchesUsageRepo=" + this.patchesUsageRepo + ", connectorConfigGroupRepo=" + this.connectorConfigGroupRepo + ", connectorConfigRepo=" + this.connectorConfigRepo + ", backupsRetentionRepo=" + this.backupsRetentionRepo + ", historyJobsRetentionRepo=" + this.historyJobsRetentionRepo + ", databaseConfig=" + this.databaseConfig + ", dataSource=" + this.dataSource + ")";
        }
    }
}
