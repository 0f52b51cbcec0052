/*
 * Runs one-off Java data migrations from inside a Liquibase run, chosen by the ids of specific
 * changesets. Liquibase calls the listener methods as it processes changesets. willRun handles two
 * ids before their changeset runs, and ran handles three ids after their changeset has executed;
 * the other callbacks only log. Each hook takes a connection from the shared DataSource, turns
 * auto-commit off, calls one private migration and commits. On any exception it rolls that
 * connection back and rethrows, and in every case it restores auto-commit. The migrations read old
 * tables through JdbcTemplate row mappers into small Lombok holder classes, then write new rows
 * through SimpleJdbcInsert or NamedParameterJdbcTemplate built on the same DataSource.
 */
package net.dravevan.business.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;

import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.precondition.core.PreconditionContainer;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.business.scheduler.ScheduleRepresentationConverter;
import net.dravevan.dto.Periodicity;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.unsorted.ConversionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * <p>
 * Custom implementation of liquibase {@link ChangeExecListener}.
 * <p>
 * Will be triggered in opportune moments during liquibase migration and might contain Class
 * or some method that needs to be executed at the time.
 */
public class LiquibaseChangeExecListenerImpl implements ChangeExecListener {

    private static final Logger log = LoggerFactory.getLogger(LiquibaseChangeExecListenerImpl.class);

    /**
     * Source of every connection and template used here; each migration helper builds its own
     * JdbcTemplate, SimpleJdbcInsert or NamedParameterJdbcTemplate on it.
     */
    private final DataSource dataSource;

    /**
     * Stores the DataSource as given; nothing is read from it until Liquibase fires a callback.
     */
    public LiquibaseChangeExecListenerImpl(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Called before a changeset runs. The branch is picked by changeset id alone, and runStatus is
     * only logged. Any other id passes through with just the debug line.
     */
    @Override
    public void willRun(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.RunStatus runStatus) {
        log.debug("[willRun] Changelog = '{}'. ChangeSet = '{}'. Run status = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId(), runStatus.toString());

        // Copies tag_account pairs into account_to_tag before this changeset's own changes are
        // applied.
        if ("1544460681-5-copy-data".equals(changeSet.getId())) {
            Connection connection = null;

            try {
                connection = dataSource.getConnection();
                // Auto-commit is switched off so that the commit and rollback below act on this
                // connection; the finally block switches it back on.
                connection.setAutoCommit(false);

                Collection<AccTag> accTags = this.fetchAccToTagRecords(dataSource);
                // The count is logged as 0 when the fetch gives null.
                log.debug("Fetched '{}' account to tag records", Objects.isNull(accTags) ? 0 : accTags.size());

                // A null or empty result inserts nothing, but commit below is still called.
                if (!Objects.isNull(accTags) && !accTags.isEmpty()) {

                    this.insertAccToTagRecords(accTags);
                }

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);

                if (!Objects.isNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }

                // The cause is kept inside the wrapper, so the failure and its origin propagate
                // out of this callback to Liquibase.
                throw new RuntimeException("Failed to migrate acc to tag records", e);
            } finally {

                // Runs on success and on failure alike; a failure here is only logged, so it
                // cannot replace the exception already being thrown.
                if (!Objects.isNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }

        } else if (Objects.equals("1544694675360-1-copy-column", changeSet.getId())) {
            Connection connection = null;

            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // Copies subnets into subnets_new for every network_scan_config row, before the
                // changeset with this id runs.
                this.copyNetworkScanConfigSubnets();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);

                if (!Objects.isNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }

                throw new RuntimeException("Failed to copy subnets", e);
            } finally {

                if (!Objects.isNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }
    }

    /**
     * Called after a changeset is processed. Each of the three migrations runs only when its id
     * matches and execType is EXECUTED, so any other exec type, such as a skipped changeset,
     * triggers nothing. The checks are separate if statements, but the ids differ, so at most one
     * matches per call.
     */
    @Override
    public void ran(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType execType) {
        log.debug("[ran] Changelog = '{}'. ChangeSet = '{}'. Exec type = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId(), execType.toString());

        if (Objects.equals("1552916329-5-copy-data", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;

            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // Builds the new connector config group and configs, then repoints device
                // connections; copyConnectorConfigs fixes the order.
                this.copyConnectorConfigs();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);

                if (!Objects.isNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }

                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {

                if (!Objects.isNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        if (Objects.equals("1570787039-3-update-schedules", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;

            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // Fills cron_expression and name on every schedule row from its old periodicity
                // columns.
                this.updateSchedules();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);

                if (!Objects.isNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }

                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {

                if (!Objects.isNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }

        if (Objects.equals("1574690814-2-migrate-retention", changeSet.getId()) && execType == ChangeSet.ExecType.EXECUTED) {
            Connection connection = null;

            try {
                connection = dataSource.getConnection();
                connection.setAutoCommit(false);

                // Turns the group's expiration-day columns into rows in the two retention tables.
                this.migrateRetention();

                connection.commit();
            } catch (Exception e) {
                log.error("Failed to execute, rolling-back transaction", e);

                if (!Objects.isNull(connection)) {
                    try {
                        connection.rollback();
                    } catch (SQLException e1) {
                        log.error("Failed to rollback", e1);
                    }
                }

                throw new RuntimeException("Failed to copy connector configs", e);
            } finally {

                if (!Objects.isNull(connection)) {
                    try {
                        connection.setAutoCommit(true);
                    } catch (SQLException e) {
                        log.warn("Failed to set auto-commit to true", e);
                    }
                }
            }
        }
    }

    /**
     * Only logs; no data is undone here for the migrations above.
     */
    @Override
    public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        log.debug("[rolledBack] Changelog = '{}'. ChangeSet = '{}'",
                databaseChangeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * Only logs at debug. The failed preconditions are turned into an array so that
     * Arrays.toString prints each entry.
     */
    @Override
    public void preconditionFailed(PreconditionFailedException error, PreconditionContainer.FailOption onFail) {
        log.debug("[preconditionFailed] Failed preconditions = '{}'. Failed option = '{}'",
                Arrays.toString(error.getFailedPreconditions().toArray()), onFail.toString());
    }

    /**
     * Same as preconditionFailed, but logged at warn level.
     */
    @Override
    public void preconditionErrored(PreconditionErrorException error, PreconditionContainer.ErrorOption onError) {
        log.warn("[preconditionErrored] Failed preconditions = '{}'. Error option = '{}'",
                Arrays.toString(error.getErrorPreconditions().toArray()), onError.toString());
    }

    /**
     * The per-change callback logs the changelog path and changeset id only; the Change itself is
     * not inspected.
     */
    @Override
    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        log.debug("[willRun] Changelog = '{}'. ChangeSet = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * The per-change counterpart of ran; it only logs and triggers no migration.
     */
    @Override
    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        log.debug("[ran] Changelog = '{}'. ChangeSet = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId());
    }

    /**
     * Logs only the exception's toString, with no stack trace, and does not rethrow.
     */
    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog changeLog, Database database, Exception exception) {
        log.warn("[runFailed] Changelog = '{}'. ChangeSet = '{}'. Reason = '{}'",
                changeLog.getLogicalFilePath(), changeSet.getId(), exception.toString());
    }

    /**
     * The order matters. The group id must exist before either config row can reference it, and
     * both new config ids must exist before device_connection rows are pointed at them.
     */
    private void copyConnectorConfigs() {

        final long connectorConfigGroupId = this.createConnectorConfigGroup();

        final long newSshConfigId = this.copyShhConfig(connectorConfigGroupId);

        final long newTelnetConfigId = this.copyTelnetConfig(connectorConfigGroupId);

        this.updateDeviceConnections(newSshConfigId, newTelnetConfigId);
    }

    /**
     * Creates one group named "dravevan". create_time is stored as epoch seconds, like every
     * create_time in this class.
     */
    private long createConnectorConfigGroup() {

        // Only create_time and name are listed, so the database supplies id, which
        // executeAndReturnKey reads back.
        SimpleJdbcInsert insertConfigGroup = new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config_group")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "name");

        MapSqlParameterSource groupParams = new MapSqlParameterSource()
                .addValue("name", "dravevan")
                .addValue("create_time", Instant.now().getEpochSecond());

        return insertConfigGroup.executeAndReturnKey(groupParams).longValue();
    }

    /**
     * Creates one SSH connector_config row in the given group that carries the old SSH enabled
     * flag. It then links that row to every port in the old SSH link table and returns the new id.
     */
    private long copyShhConfig(final long connectorConfigGroupId) {
        // queryForObject expects exactly one row in ssh_connector_config. Spring throws on zero or
        // several rows, which aborts the whole connector migration.
        final boolean oldSshConfigEnabled = new JdbcTemplate(dataSource).queryForObject("select enabled from ssh_connector_config", Boolean.class);

        final long now = Instant.now().getEpochSecond();

        final long newSshConfigId = new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "type", "enabled", "connector_config_group_id")
                .executeAndReturnKey(new MapSqlParameterSource()
                        .addValue("create_time", now)
                        .addValue("type", ConnectorType.SSH.toString())
                        .addValue("enabled", oldSshConfigEnabled)
                        .addValue("connector_config_group_id", connectorConfigGroupId)).longValue();

        // Reads the SSH port link rows. The old config id is kept in configId and ports_id in portId.
        List<ManyToMany> sshConfigToPorts = new JdbcTemplate(dataSource)
                .query("select SshConnectorConfig_id, ports_id from ssh_connector_config_port", (rs, i) -> {
                    return ManyToMany.builder()
                            .configId(rs.getLong("SshConnectorConfig_id"))
                            .portId(rs.getLong("ports_id"))
                            .build();
                });

        // Each link row is rewritten to point at the new config id, whatever its old config id
        // was. For example, links (7, 22) and (8, 23) become (newSshConfigId, 22) and
        // (newSshConfigId, 23).
        sshConfigToPorts.forEach(sshConfigToPort -> {
            new SimpleJdbcInsert(dataSource)
                    .withTableName("connector_config_to_port")
                    .usingColumns("connector_config_id", "port_id")
                    .execute(new MapSqlParameterSource()
                            .addValue("connector_config_id", newSshConfigId)
                            .addValue("port_id", sshConfigToPort.getPortId()));
        });
        return newSshConfigId;
    }

    /**
     * Follows the same steps as copyShhConfig, but over telnet_connector_config and
     * telnet_connector_config_port, and the new row gets type TELNET.
     */
    private long copyTelnetConfig(final long connectorConfigGroupId) {
        // As with SSH, queryForObject needs exactly one telnet_connector_config row, or Spring
        // throws.
        final boolean oldTelnetConfigEnabled = new JdbcTemplate(dataSource).queryForObject("select enabled from telnet_connector_config", Boolean.class);

        final long now = Instant.now().getEpochSecond();

        final long newTelnetConfigId = new SimpleJdbcInsert(dataSource)
                .withTableName("connector_config")
                .usingGeneratedKeyColumns("id")
                .usingColumns("create_time", "type", "enabled", "connector_config_group_id")
                .executeAndReturnKey(new MapSqlParameterSource()
                        .addValue("create_time", now)
                        .addValue("type", ConnectorType.TELNET.toString())
                        .addValue("enabled", oldTelnetConfigEnabled)
                        .addValue("connector_config_group_id", connectorConfigGroupId)).longValue();

        List<ManyToMany> telnetConfigToPorts = new JdbcTemplate(dataSource)
                .query("select TelnetConnectorConfig_id, ports_id from telnet_connector_config_port", (rs, i) -> {
                    return ManyToMany.builder()
                            .configId(rs.getLong("TelnetConnectorConfig_id"))
                            .portId(rs.getLong("ports_id"))
                            .build();
                });

        // Every telnet port link, whatever its old config id, is attached to the single new telnet
        // config.
        telnetConfigToPorts.forEach(telnetConfigToPort -> {
            new SimpleJdbcInsert(dataSource)
                    .withTableName("connector_config_to_port")
                    .usingColumns("connector_config_id", "port_id")
                    .execute(new MapSqlParameterSource()
                            .addValue("connector_config_id", newTelnetConfigId)
                            .addValue("port_id", telnetConfigToPort.getPortId()));
        });
        return newTelnetConfigId;
    }

    /**
     * Points every device_connection with connector_type 'SSH' at the new SSH config and every
     * 'TELNET' row at the new telnet config. Rows with any other connector_type keep their
     * connector_config_id. The literals in the SQL have to match the values actually stored in
     * connector_type.
     */
    private void updateDeviceConnections(final long newSshConfigId, final long newTelnetConfigId) {

        new NamedParameterJdbcTemplate(dataSource).update("update device_connection set connector_config_id = :configId where connector_type = 'SSH'",
                new MapSqlParameterSource()
                        .addValue("configId", newSshConfigId)
        );
        new NamedParameterJdbcTemplate(dataSource).update("update device_connection set connector_config_id = :configId where connector_type = 'TELNET'",
                new MapSqlParameterSource()
                        .addValue("configId", newTelnetConfigId)
        );
    }

    /**
     * Reads all rows first, then issues one update per row; an empty table results in no updates.
     */
    private void copyNetworkScanConfigSubnets() {

        Collection<NetworkScanConfig> configs = new JdbcTemplate(dataSource).query("select id, subnets from network_scan_config", (rs, rowNum) -> {
            return NetworkScanConfig.builder()
                    .id(rs.getLong("id"))
                    .subnets(rs.getString("subnets"))
                    .build();
        });

        configs.forEach(config -> {
            // wrapAsLob makes the handler pass the string to the driver wrapped in a Clob through
            // setClob, and Types.CLOB below declares the matching parameter type.
            DefaultLobHandler handler = new DefaultLobHandler();
            handler.setWrapAsLob(true);

            final String sql = "update network_scan_config set subnets_new = :subnets_new where id = :id";

            MapSqlParameterSource in = new MapSqlParameterSource();

            // The value is the old subnets text of the same row, so each row's subnets_new ends up
            // equal to its own subnets.
            in.addValue("subnets_new", new SqlLobValue(config.getSubnets(), handler), Types.CLOB);
            in.addValue("id", config.getId());

            NamedParameterJdbcTemplate template = new NamedParameterJdbcTemplate(dataSource);

            template.update(sql, in);
        });
    }

    /**
     * Inserts one account_to_tag row per pair. Every row gets the same create_time, taken once
     * before the loop. Duplicate pairs in the input are inserted as given.
     */
    private void insertAccToTagRecords(Collection<AccTag> accTags) {

        final long now = Instant.now().getEpochSecond();

        for (AccTag accTag : accTags) {

            log.debug("Inserting new record {} -> {}", accTag.getAccId(), accTag.getTagId());

            new SimpleJdbcInsert(dataSource)
                    .withTableName("account_to_tag")
                    .usingGeneratedKeyColumns("id")
                    .usingColumns("account_id", "tag_id", "create_time")
                    .execute(new MapSqlParameterSource()
                            .addValue("account_id", accTag.getAccId())
                            .addValue("tag_id", accTag.getTagId())
                            .addValue("create_time", now));
        }
    }

    /**
     * Reads every tag_account row into an AccTag, using the DataSource passed in; willRun passes
     * the field.
     */
    private Collection<AccTag> fetchAccToTagRecords(DataSource dataSource) {

        return new JdbcTemplate(dataSource).query("select account_id,tag_id from tag_account", (rs, i) -> {
            return AccTag.builder()
                    .accId(rs.getLong("account_id"))
                    .tagId(rs.getLong("tag_id"))
                    .build();
        });
    }

    /**
     * Rebuilds each schedule's cron expression and display name from its stored periodicity
     * columns.
     */
    private void updateSchedules() {

        // Periodicity.valueOf throws when the stored text is not an exact constant name. getInt
        // returns 0 for SQL NULL, so a null day or time column reaches the converter as 0.
        List<Schedule> schedules = new JdbcTemplate(dataSource).query("select id, periodicity, dom ,dow, hour, minute from schedule", (rs, i) -> {
            return Schedule.builder()
                    .id(rs.getLong("id"))
                    .schedulePeriodicityDto(
                            new SchedulePeriodicityDto(
                                    Periodicity.valueOf(rs.getString("periodicity")),
                                    rs.getInt("dom"),
                                    rs.getInt("dow"),
                                    rs.getInt("hour"),
                                    rs.getInt("minute")
                            )
                    )
                    .build();
        });

        // A ConversionException on any schedule stops the loop at that row and surfaces as a
        // RuntimeException.
        try {
            for (Schedule schedule : schedules) {
                // The cron string is computed first because the display name is derived from it,
                // not from the periodicity itself.
                String cronExpression = ScheduleRepresentationConverter.getInstance().schedulePeriodicityAsCronExpression(schedule.getSchedulePeriodicityDto());
                String scheduleName = ScheduleRepresentationConverter.getInstance().cronExpressionAsPrettyString(cronExpression);
                new NamedParameterJdbcTemplate(dataSource).update("update schedule set cron_expression = :cronExpression, name = :name where id = :id",
                        new MapSqlParameterSource()
                                .addValue("id", schedule.getId())
                                .addValue("cronExpression", cronExpression)
                                .addValue("name", scheduleName)

                );
            }

        } catch (ConversionException e) {
            throw new RuntimeException("Failed to update schedules");
        }
    }

    /**
     * Reads the old group-level expiration settings and writes one row each into backups_retention
     * and history_jobs_retention.
     */
    private void migrateRetention() {

        // One timestamp is shared by both inserted rows.
        final long now = Instant.now().getEpochSecond();

        List<Group> groups = new JdbcTemplate(dataSource).query("select backup_expiration_days,history_job_expiration_days from the_group", (rs, i) -> {
            return Group.builder()
                    .backupRetentionValue(rs.getInt("backup_expiration_days"))
                    .historyJobRetentionValue(rs.getInt("history_job_expiration_days"))
                    .build();
        });

        // An empty the_group table leaves both retention tables untouched. The assert is checked
        // only when assertions are enabled; otherwise the first row is used whatever the count.
        if (!groups.isEmpty()) {
            assert groups.size() == 1 : "Unexpected groups count : " + groups.size();
            Group group = groups.get(0);

            // There is no usingColumns call, so SimpleJdbcInsert takes the columns from table
            // metadata and matches them to these parameter names. Retention is enabled only for a
            // positive day count, and -1 is replaced by the policy default. For example, 30 gives
            // enabled true with value 30, -1 gives enabled false with the default, and 0 gives
            // enabled false with value 0.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("backups_retention")
                    .usingGeneratedKeyColumns("id")
                    .execute(new MapSqlParameterSource()
                            .addValue("create_time", now)
                            .addValue("opt_lock", 1)
                            .addValue("enabled", group.getBackupRetentionValue() > 0)
                            .addValue("policy", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS)
                            .addValue("retention_value", group.getBackupRetentionValue() == -1 ? RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue() : group.getBackupRetentionValue())
                    );

            // Applies the same enabled and -1 mapping to history_job_expiration_days.
            new SimpleJdbcInsert(dataSource)
                    .withTableName("history_jobs_retention")
                    .usingGeneratedKeyColumns("id")
                    .execute(new MapSqlParameterSource()
                            .addValue("create_time", now)
                            .addValue("opt_lock", 1)
                            .addValue("enabled", group.getHistoryJobRetentionValue() > 0)
                            .addValue("policy", RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS)
                            .addValue("retention_value", group.getHistoryJobRetentionValue() == -1 ? RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS.getDefaultValue() : group.getHistoryJobRetentionValue())
                    );
        }
    }

    /**
     * Helper class for holding acc to tag data records that we need to insert
     */
    @Builder
    @Getter
    private static class AccTag {

        private long accId, tagId;
    }

    /**
     * Carries one network_scan_config id and its subnets text from the read to that row's update.
     */
    @Builder
    @Getter
    private static class NetworkScanConfig {

        private long id;

        /**
         * Null when the column is SQL NULL, because getString returns null in that case.
         */
        private String subnets;
    }

    /**
     * Row holder shared by the SSH and telnet port link reads.
     */
    @Builder
    @Getter
    private static class ManyToMany {

        /**
         * configId holds the link table's config id column and portId its ports_id.
         */
        private long configId, portId;
    }

    /**
     * Pairs a schedule id with the periodicity DTO built from its row, so the update can target
     * that row by id.
     */
    @Builder
    @Getter
    private static class Schedule {

        private Long id;

        private SchedulePeriodicityDto schedulePeriodicityDto;
    }

    /**
     * Holds the two expiration-day columns of a the_group row; migrateRetention turns a positive
     * value into an enabled policy and -1 into the default value.
     */
    @Builder
    @Getter
    private static class Group {

        private int backupRetentionValue;

        private int historyJobRetentionValue;
    }
}
