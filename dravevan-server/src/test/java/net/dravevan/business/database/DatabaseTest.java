package net.dravevan.business.database;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.business.database.cfg.DatabaseConfiguration;
import net.dravevan.data.crypto.StringCryptor;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.database.HsqlConfig;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.Group;
import net.dravevan.schema.Port;
import net.dravevan.schema.Role;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.unsorted.ErrorCode;

import ch.qos.logback.classic.Level;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.support.RepositoryFactoryInformation;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StreamUtils;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * An empty HSQL database brought up the way the setup wizard does it: Liquibase update, connect with Hibernate
 * validating the schema, default entities. The helpers serve {@link DatabaseServersTest} as well.
 */
public class DatabaseTest {

    static final String KEY = "encryption-key";

    @ClassRule
    public static final TemporaryFolder dir = new TemporaryFolder();

    private static AnnotationConfigApplicationContext ctx;
    private static Database db;

    @BeforeClass
    public static void setUp() throws Exception {
        ctx = context();
        db = updateAndConnect(ctx, new HsqlConfig(dir.getRoot().getPath(), KEY));
        db.initializeDefaultEntities(wizardData());
    }

    @AfterClass
    public static void tearDown() {
        close(ctx);
    }

    @Test
    public void defaultEntitiesPassValidationAndOnlyTheirKeyReadsThem() throws Exception {
        Group group = db.validateData();

        assertNotNull(group.getId());
        db.validateEncryptionKey(KEY);
        StringCryptor.setEncryptionPassword("another-key");
        try {
            db.validateEncryptionKey("another-key");
            fail("a wrong encryption key was accepted");
        } catch (DatabaseException e) {
            assertEquals(ErrorCode.DB_INVALID_ENC_KEY, e.getErrorCode());
        } finally {
            StringCryptor.setEncryptionPassword(KEY);
        }
    }

    @Test
    public void everyRepositoryQueryRuns() {
        assertAllRepositoryQueriesRun(ctx);
    }

    @Configuration
    @EnableAspectJAutoProxy(proxyTargetClass = true)
    static class ProxyConfiguration {
    }

    /**
     * The database beans with the server's settings, but with Hibernate validating the schema on connect.
     */
    static AnnotationConfigApplicationContext context() throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.getEnvironment().getPropertySources().addFirst(new ResourcePropertySource("classpath:application.properties"));
        ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("dravevan.server.database.ddl-auto", "validate")));
        ctx.register(ProxyConfiguration.class, DatabaseConfiguration.class);
        ctx.refresh();
        return ctx;
    }

    /**
     * Updates the database twice (the second finds nothing to do), checks that every change set of the changelog
     * ran, in order, and connects.
     */
    static Database updateAndConnect(AnnotationConfigApplicationContext ctx, DatabaseConfig config) throws Exception {
        Database db = ctx.getBean(Database.class);
        db.update(config);
        db.update(config);

        SingleConnectionDataSource dataSource = new SingleConnectionDataSource(config.getUrl(), config.getUser(),
                config.getPassword(), false);
        try {
            assertEquals(changeSetIds(), new JdbcTemplate(dataSource)
                    .queryForList("SELECT id FROM DATABASECHANGELOG ORDER BY orderexecuted", String.class));
        } finally {
            dataSource.destroy();
        }
        db.connect(config);
        StringCryptor.setEncryptionPassword(KEY);
        return db;
    }

    static void close(AnnotationConfigApplicationContext ctx) {
        if (ctx != null) {
            Database db = ctx.getBean(Database.class);
            ctx.close();
            db.getDataSource().close(true);
        }
    }

    private static List<String> changeSetIds() throws Exception {
        String xml = StreamUtils.copyToString(
                new ClassPathResource("db/changelog/db.changelog-schema.xml").getInputStream(), UTF_8);
        List<String> ids = new ArrayList<>();
        for (Matcher m = Pattern.compile("<changeSet id=\"([^\"]+)\"").matcher(xml); m.find(); ) {
            ids.add(m.group(1));
        }
        return ids;
    }

    /**
     * What the wizard collects: license, admin account, credentials, a default schedule, SSH and Telnet connectors.
     */
    static WizardDataStorage wizardData() {
        WizardDataStorage data = new WizardDataStorage();
        data.setLicenseKey("LICENSE");
        data.setSystemAccount(new SystemAccount("admin", "password", Role.ADMINISTRATOR));
        DeviceCredential credential = new DeviceCredential();
        credential.setUsername("root");
        credential.setPassword("secret");
        data.setDeviceCredentials(Sets.newHashSet(credential));
        Schedule schedule = new Schedule("0 0 2 * * ?", "At 02:00 AM");
        schedule.setIsDefault(true);
        data.setSchedules(Sets.newHashSet(schedule));
        data.setConnectorConfigs(Arrays.asList(connector(ConnectorType.SSH, 22), connector(ConnectorType.TELNET, 23)));
        return data;
    }

    private static ConnectorConfig connector(ConnectorType type, int port) {
        ConnectorConfig config = new ConnectorConfig();
        config.setType(type);
        config.setEnabled(true);
        config.setPorts(Sets.newHashSet(new Port(port)));
        return config;
    }

    /**
     * Runs each @Query method and derived query of every repository, in a transaction rolled back afterwards, with
     * an argument of each parameter's type. A wrong entity, field, column or entity graph name fails it.
     */
    static void assertAllRepositoryQueriesRun(AnnotationConfigApplicationContext ctx) {
        TransactionTemplate tx = new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class));
        List<String> failures = new ArrayList<>();
        int queries = 0;
        for (RepositoryFactoryInformation<?, ?> factory : ctx.getBeansOfType(RepositoryFactoryInformation.class).values()) {
            RepositoryInformation info = factory.getRepositoryInformation();
            Object repository = ctx.getBean(info.getRepositoryInterface());
            for (Method method : info.getQueryMethods()) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = argument(ResolvableType.forMethodParameter(method, i));
                }
                queries++;
                try {
                    tx.execute(status -> {
                        status.setRollbackOnly();
                        return ReflectionUtils.invokeMethod(method, repository, args);
                    });
                } catch (RuntimeException e) {
                    failures.add(info.getRepositoryInterface().getSimpleName() + "." + method.getName() + ": "
                            + NestedExceptionUtils.getMostSpecificCause(e));
                }
            }
        }
        assertNotEquals(0, queries);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static Object argument(ResolvableType type) {
        Class<?> c = type.resolve(Object.class);
        if (Iterable.class.isAssignableFrom(c)) {
            Object element = argument(type.as(Iterable.class).getGeneric(0));
            return c.isAssignableFrom(List.class) ? Collections.singletonList(element) : Collections.singleton(element);
        } else if (AbstractEntity.class.isAssignableFrom(c)) {
            AbstractEntity entity = (AbstractEntity) BeanUtils.instantiateClass(c);
            entity.setId(1L);
            return entity;
        } else if (c == Pageable.class) {
            return new PageRequest(0, 10);
        } else if (c == String.class) {
            return "%A%";
        } else if (c == long.class || c == Long.class) {
            return 1L;
        } else if (c == int.class || c == Integer.class) {
            return 1;
        } else if (c == byte[].class) {
            return new byte[]{1};
        } else if (c.isEnum()) {
            return c.getEnumConstants()[0];
        }
        throw new IllegalArgumentException("No test argument for " + type);
    }
}
