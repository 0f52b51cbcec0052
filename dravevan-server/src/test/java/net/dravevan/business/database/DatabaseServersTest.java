package net.dravevan.business.database;

import static net.dravevan.business.database.DatabaseTest.KEY;

import net.dravevan.database.DatabaseServerConfig;
import net.dravevan.database.MysqlConfig;
import net.dravevan.database.PostgreSQLConfig;

import org.junit.Assume;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The HSQL flow of {@link DatabaseTest} on the MariaDB and PostgreSQL servers whose host:port the variables
 * DRAVEVAN_TEST_MYSQL and DRAVEVAN_TEST_POSTGRESQL give (database and user "dravevan", as .ci/run starts them).
 * Skipped where a variable is unset. The database is emptied first.
 */
public class DatabaseServersTest {

    @Test
    public void mariaDb() throws Exception {
        String[] server = server("DRAVEVAN_TEST_MYSQL");
        run(new MysqlConfig(server[0], "dravevan", "dravevan", "dravevan", KEY), server[1],
                "DROP DATABASE dravevan", "CREATE DATABASE dravevan");
    }

    @Test
    public void postgreSql() throws Exception {
        String[] server = server("DRAVEVAN_TEST_POSTGRESQL");
        run(new PostgreSQLConfig(server[0], "dravevan", "dravevan", "", KEY), server[1],
                "DROP SCHEMA public CASCADE", "CREATE SCHEMA public");
    }

    private static String[] server(String variable) {
        String server = System.getenv(variable);
        Assume.assumeTrue(variable + " is not set", server != null && !server.isEmpty());
        return server.split(":");
    }

    private static void run(DatabaseServerConfig config, String port, String... emptyDatabase) throws Exception {
        config.setPort(Integer.valueOf(port));
        SingleConnectionDataSource dataSource = new SingleConnectionDataSource(config.getUrl(), config.getUser(),
                config.getPassword(), false);
        try {
            new JdbcTemplate(dataSource).batchUpdate(emptyDatabase);
        } finally {
            dataSource.destroy();
        }

        AnnotationConfigApplicationContext ctx = DatabaseTest.context();
        try {
            Database db = DatabaseTest.updateAndConnect(ctx, config);
            db.initializeDefaultEntities(DatabaseTest.wizardData());
            db.validateData();
            DatabaseTest.assertAllRepositoryQueriesRun(ctx);
        } finally {
            DatabaseTest.close(ctx);
        }
    }
}
