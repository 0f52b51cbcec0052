/*
 * Reads and writes one external UTF-8 properties file that holds a license key, database
 * connection settings and logging rotation limits. The constructor only sets up the in-memory
 * configuration. Nothing is read from disk until init creates and loads the file, and until then
 * the getters see an empty configuration. Getters turn raw strings into DatabaseConfig or
 * LoggingConfig objects and throw exceptions tagged with ErrorCode values when content is missing
 * or invalid. Save methods change keys on the shared configuration and then write the whole file,
 * so keys from every section are written each time.
 */
package net.dravevan.business.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import net.dravevan.database.DatabaseConfig;
import net.dravevan.database.DatabaseType;
import net.dravevan.database.HsqlConfig;
import net.dravevan.database.MysqlConfig;
import net.dravevan.database.PostgreSQLConfig;
import net.dravevan.logging.LoggingConfig;
import net.dravevan.unsorted.ErrorCode;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the external properties file. The reloading strategy re-reads the file when it changes on
 * disk, so getters see edits made after startup.
 */
public class FileSystemProperties {

    private static final Logger log = LoggerFactory.getLogger(FileSystemProperties.class);

    /**
     * The single configuration object that every getter and save method reads and changes. It is
     * assigned once in the constructor.
     */
    private PropertiesConfiguration props;

    /**
     * Sets the path, encoding and parsing options but does no I/O. The file may not exist yet, and
     * init is what creates and loads it.
     */
    public FileSystemProperties(FileProperties properties) {

        PropertiesConfiguration props = new PropertiesConfiguration();
        // The path taken from FileProperties is also the one that init uses through getFile() to
        // create the file and its parent directory.
        props.setPath(properties.getPath());
        FileChangedReloadingStrategy strategy = new FileChangedReloadingStrategy();
        props.setReloadingStrategy(strategy);
        // StandardCharsets.UTF_8.toString() yields the charset name "UTF-8", which is used for
        // both loading and saving.
        props.setEncoding(StandardCharsets.UTF_8.toString());
        // Values containing commas, such as passwords, stay one string instead of being split into
        // a list.
        props.setDelimiterParsingDisabled(true);

        this.props = props;
    }

    /**
     * Returns the path stored on the configuration in the constructor, not a path resolved from
     * disk.
     */
    public String getPath() {

        return props.getPath();
    }

    /**
     * Creates the file if missing, then loads it. Defaults are written only when the file has no
     * keys at all. I/O or parse failure becomes PROP_FILE_INIT_FAILURE.
     */
    public void init() throws PropertiesException {

        log.debug("Loading/creating config file {}", props.getPath());
        try {
            // mkdir creates only the last directory and its result is ignored. If deeper
            // directories are missing, createNewFile throws.
            props.getFile().getParentFile().mkdir();
            // createNewFile does nothing to an existing file, so existing settings are kept and
            // only a missing file starts out empty.
            props.getFile().createNewFile();
            props.load();
        } catch (IOException | ConfigurationException e) {
            log.debug("Failed to load/create config file - {}", e);
            throw new PropertiesException(e, ErrorCode.PROP_FILE_INIT_FAILURE);
        }
        // A file with only comments or blank lines counts as empty here. Once fillDefaultValues
        // has written its keys, even with blank values, the file is no longer empty and the
        // defaults are not written again.
        if (props.isEmpty()) {
            log.debug("Config file is empty, filling with default values");
            fillDefaultValues();
        }
    }

    /**
     * Returns null when the file is empty or the type is blank, meaning no database is configured.
     * A blank type with other database keys filled is rejected as malformed. The port is not part
     * of that check.
     */
    public DatabaseConfig getDatabaseConfig() throws MalformedDbConfigException {

        log.debug("Getting database config from file {} ", props.getFileName());
        // This also covers a configuration whose init was never called, because nothing has been
        // loaded into it.
        if (props.isEmpty()) {
            return null;
        }
        // getString gives null for an absent key and an empty string for a line such as "key=",
        // and both count as no type.
        String type = props.getString(Keys.DATABASE_TYPE);
        if (type == null || type.isEmpty()) {
            log.debug("No database type found");
            // Throws if the encryption key, path, host, name, user or password has text while the
            // type is blank.
            checkNoDatabaseProperties();
            log.debug("Database config not found!!!");
            return null;
        } else {
            // Every database type requires the encryption key.
            String encKey = props.getString(Keys.DATABASE_ENCRYPTION_KEY);
            if (encKey == null || encKey.isEmpty()) {
                log.debug("Encryption key not found");
                throw new MalformedDbConfigException("Malformed database config, encryption key is missing", ErrorCode.PROP_FILE_ENC_KEY_MISSING);
            }
            DatabaseConfig config;
            // The type is matched case-insensitively, so "mysql" and "MySQL" are both accepted.
            if (type.equalsIgnoreCase(DatabaseType.HSQL.toString())) {
                config = getHsqlConfig(encKey);
            } else if (type.equalsIgnoreCase(DatabaseType.MYSQL.toString())) {
                config = getMysqlConfig(encKey);
            } else if (type.equalsIgnoreCase(DatabaseType.POSTGRESQL.toString())) {
                config = getPostgreSQLConfig(encKey);
            } else {
                log.debug("Unknown database type found: {}", type);
                throw new MalformedDbConfigException("Malformed database config, unknown database type", ErrorCode.PROP_FILE_DB_TYPE_UNKNOWN);
            }
            // The result is an HsqlConfig, MysqlConfig or PostgreSQLConfig, each built by the
            // matching helper below.
            return config;
        }
    }

    /**
     * Writes the type and key plus that type's keys only. Keys of a previously saved type stay in
     * the file, e.g. host stays after switching to HSQL.
     */
    public void saveDatabaseConfig(DatabaseConfig config) throws PropertiesException {

        log.debug("Saving config to file {}", props.getPath());
        // The enum's toString is stored, which getDatabaseConfig later compares case-insensitively
        // against the same enum names.
        props.setProperty(Keys.DATABASE_TYPE, config.getType().toString());
        props.setProperty(Keys.DATABASE_ENCRYPTION_KEY, config.getEncryptionKey());
        // Each cast relies on the config object being the subclass that matches its reported type.
        // A mismatch would raise ClassCastException before anything is saved.
        switch (config.getType()) {
            case HSQL:
                HsqlConfig hsqlConfig = (HsqlConfig) config;
                props.setProperty(Keys.DATABASE_PATH, hsqlConfig.getPath());
                break;
            case MYSQL:
                MysqlConfig mysqlConfig = (MysqlConfig) config;
                props.setProperty(Keys.DATABASE_HOST, mysqlConfig.getHost());
                // The port is stored as whatever getPort returns, and getDbPort reads it back with
                // getInt.
                props.setProperty(Keys.DATABASE_PORT, mysqlConfig.getPort());
                props.setProperty(Keys.DATABASE_NAME, mysqlConfig.getDatabaseName());
                props.setProperty(Keys.DATABASE_USER, mysqlConfig.getUser());
                props.setProperty(Keys.DATABASE_PASSWORD, mysqlConfig.getPassword());
                break;
            case POSTGRESQL:
                PostgreSQLConfig postgreSQLConfig = (PostgreSQLConfig) config;
                props.setProperty(Keys.DATABASE_HOST, postgreSQLConfig.getHost());
                props.setProperty(Keys.DATABASE_PORT, postgreSQLConfig.getPort());
                props.setProperty(Keys.DATABASE_NAME, postgreSQLConfig.getDatabaseName());
                props.setProperty(Keys.DATABASE_USER, postgreSQLConfig.getUser());
                props.setProperty(Keys.DATABASE_PASSWORD, postgreSQLConfig.getPassword());
                break;
            default:
                // The type and encryption key set above remain in memory when this throws, and no
                // save happens.
                throw new IllegalArgumentException("Unknown database type " + config.getType());
        }
        try {
            // save writes every key currently in memory, including license and logging values and
            // database keys left over from another type.
            props.save();
        } catch (ConfigurationException e) {
            log.debug("Unable to save database config - {}", e);
            // Only the cause's message goes into the text here. saveLicenseKey, by contrast, also
            // passes the exception itself.
            throw new PropertiesException(String.format("Unable to save database config to file %s because %s", props.getFileName(), e.getMessage()), ErrorCode.PROP_FILE_DB_CONFIG_SAVE_FAILURE);
        }
    }

    /**
     * @return license key if not empty else null, no data validation is done
     */
    public String getLicenseKey() {

        log.debug("Getting license key from file {}", props.getFileName());
        String licenseKey = props.getString(Keys.LICENSE_KEY);
        if (licenseKey == null || licenseKey.isEmpty()) {
            log.debug("License key not found in external properties file");
            return null;
        } else {
            return licenseKey;
        }
    }

    public void saveLicenseKey(String licenseKey) throws PropertiesException {

        log.info("Saving license key to file '{}'", props.getFileName());

        // The value replaces the key in memory before the save, so it stays set even if the save
        // below fails.
        props.setProperty(Keys.LICENSE_KEY, licenseKey);
        try {
            props.save();
        } catch (ConfigurationException e) {
            log.warn("Unable to save license key - {}", e);
            throw new PropertiesException(String.format("Unable to save license key. %s", e.getMessage()), e, ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
        }
    }

    /**
     * @return logging config if not empty, otherwise default config
     */
    public LoggingConfig getLoggingConfiguration() throws MalformedLoggingConfigException {

        log.debug("Getting logging config  from file {}", props.getPath());

        // One flag covers both reads. Once the count sets it, it is never cleared, but the count
        // check throws before the size is read anyway.
        boolean isMalformed = false;

        int fileCount = -1;
        try {
            // getInt throws NoSuchElementException for an absent key and ConversionException for
            // text that is not an integer, so a present but blank value counts as malformed rather
            // than missing.
            fileCount = props.getInt(Keys.LOGGING_FILE_COUNT);
        } catch (NoSuchElementException e) {
            // A missing count falls back to 9, the same number that fillDefaultValues writes.
            fileCount = 9;
        } catch (ConversionException ce) {
            isMalformed = true;
        }
        // The count is checked before the size, so a bad count throws before the size is read.
        if (isMalformed || fileCount < 2) {
            loadAndThrowLoggingException();
        }

        int fileSize = -1;
        try {
            fileSize = props.getInt(Keys.LOGGING_FILE_SIZE);
        } catch (NoSuchElementException e) {
            // A missing size falls back to 50, matching the default written to a new file.
            fileSize = 50;
        } catch (ConversionException ce) {
            isMalformed = true;
        }
        // Only the lower bound is checked here, so 0 or a negative size is rejected and any
        // positive int is accepted.
        if (isMalformed || fileSize < 1) {
            loadAndThrowLoggingException();
        }

        // The constructor takes the size first and the count second, the reverse of the order in
        // which they are read.
        LoggingConfig config = new LoggingConfig(fileSize, fileCount);
        log.debug("Returning logging config {}", config);
        return config;
    }

    /**
     * Reports the raw text found, with defaults substituted only for blank values. For example,
     * count "abc" and no size gives ("abc", "50").
     */
    private void loadAndThrowLoggingException() throws MalformedLoggingConfigException {

        // The values are read again as strings so the exception can report the text that failed,
        // such as "abc", instead of the parsed int.
        String loggingFileCount = props.getString(Keys.LOGGING_FILE_COUNT);
        if (loggingFileCount == null || loggingFileCount.isEmpty()) {
            loggingFileCount = Integer.toString(9);
        }
        String loggingFileSize = props.getString(Keys.LOGGING_FILE_SIZE);
        if (loggingFileSize == null || loggingFileSize.isEmpty()) {
            loggingFileSize = Integer.toString(50);
        }
        log.warn("Malformed logging config found, file count: {}, file size: {}", loggingFileCount, loggingFileSize);
        throw new MalformedLoggingConfigException("Malformed logging config found", loggingFileCount, loggingFileSize);
    }

    /**
     * Returns false instead of throwing when saving fails. The new values remain set in memory.
     */
    public boolean saveLoggingConfig(LoggingConfig config) {
        log.debug("Saving logging config to file {}", props.getPath());
        // Both values are set before the single save, so they are written together or not at all.
        props.setProperty(Keys.LOGGING_FILE_SIZE, config.getMaxFileSize());
        props.setProperty(Keys.LOGGING_FILE_COUNT, config.getMaxFileCount());
        try {
            // A false return from this method can still leave the new values in memory, where the
            // next getLoggingConfiguration will read them.
            props.save();
            log.debug("Logging config saved");
            return true;
        } catch (ConfigurationException e) {
            log.debug("Unable to saveConfig logging config - {}", e);
            return false;
        }
    }

    /**
     * HSQL needs only a path. This exception carries no error code.
     */
    private DatabaseConfig getHsqlConfig(String encKey) throws MalformedDbConfigException {

        // The path is taken as written. Only absent or empty values are rejected, not whether the
        // path exists.
        String path = props.getString(Keys.DATABASE_PATH);
        if (path == null || path.isEmpty()) {
            log.debug("Hsql path not defined!!!");
            throw new MalformedDbConfigException("Malformed database config, file path is missing");
        }
        return new HsqlConfig(path, encKey);
    }

    /**
     * Host, name, user and password are mandatory. When no port key exists, the constructor's port
     * is kept.
     */
    private DatabaseConfig getMysqlConfig(String encKey) throws MalformedDbConfigException {

        // Arguments are evaluated left to right, so the first missing key in the order host, name,
        // user, password is the one logged and reported.
        MysqlConfig config = new MysqlConfig(
                assertHasText(Keys.DATABASE_HOST, props.getString(Keys.DATABASE_HOST)),
                assertHasText(Keys.DATABASE_NAME, props.getString(Keys.DATABASE_NAME)),
                assertHasText(Keys.DATABASE_USER, props.getString(Keys.DATABASE_USER)),
                assertHasText(Keys.DATABASE_PASSWORD, props.getString(Keys.DATABASE_PASSWORD)), encKey);
        // The port is optional and is applied after construction, so a port that is not a number
        // throws only once all four text values have passed.
        Integer dbPort = getDbPort();
        if (dbPort != null) {
            config.setPort(dbPort);
        }
        return config;
    }

    /**
     * Applies the same rules as getMysqlConfig: host, name, user and password are required, and a
     * port key is applied only when present and numeric.
     */
    private DatabaseConfig getPostgreSQLConfig(String encKey) throws MalformedDbConfigException {

        PostgreSQLConfig config = new PostgreSQLConfig(
                assertHasText(Keys.DATABASE_HOST, props.getString(Keys.DATABASE_HOST)),
                assertHasText(Keys.DATABASE_NAME, props.getString(Keys.DATABASE_NAME)),
                assertHasText(Keys.DATABASE_USER, props.getString(Keys.DATABASE_USER)),
                assertHasText(Keys.DATABASE_PASSWORD, props.getString(Keys.DATABASE_PASSWORD)), encKey);
        Integer dbPort = getDbPort();
        if (dbPort != null) {
            config.setPort(dbPort);
        }
        return config;
    }

    /**
     * Returns null for an absent or blank key. A non-numeric value throws PROP_FILE_MALFORMED.
     */
    private Integer getDbPort() throws MalformedDbConfigException {

        // The string is checked first so that a blank "port=" line, as written by
        // fillDefaultValues, returns null instead of failing conversion.
        String port = props.getString(Keys.DATABASE_PORT);
        if (port == null || port.isEmpty()) {
            return null;
        }
        try {
            // For example, "5432" gives 5432, while "54a2" raises ConversionException and becomes
            // PROP_FILE_MALFORMED.
            return props.getInt(Keys.DATABASE_PORT);
        } catch (ConversionException ex) {
            throw new MalformedDbConfigException("Malformed database config, database port must be number", ErrorCode.PROP_FILE_MALFORMED);
        } catch (NoSuchElementException ex) {
            // An absent key is handled here the same way as a blank one, giving null so the config
            // keeps its constructor port.
            return null;
        }
    }

    /**
     * Runs only when the type is blank, and rejects leftover database values that would otherwise
     * be silently ignored. The port is not among the keys checked.
     */
    private void checkNoDatabaseProperties() throws MalformedDbConfigException {

        assertHasNoText(Keys.DATABASE_ENCRYPTION_KEY, props.getString(Keys.DATABASE_ENCRYPTION_KEY));
        assertHasNoText(Keys.DATABASE_PATH, props.getString(Keys.DATABASE_PATH));
        assertHasNoText(Keys.DATABASE_HOST, props.getString(Keys.DATABASE_HOST));
        assertHasNoText(Keys.DATABASE_NAME, props.getString(Keys.DATABASE_NAME));
        assertHasNoText(Keys.DATABASE_USER, props.getString(Keys.DATABASE_USER));
        assertHasNoText(Keys.DATABASE_PASSWORD, props.getString(Keys.DATABASE_PASSWORD));
    }

    /**
     * Null and empty both pass. Any other text, including whitespace, throws PROP_FILE_MALFORMED.
     */
    private void assertHasNoText(String propertyName, String propertyValue) throws MalformedDbConfigException {

        if (propertyValue != null && !propertyValue.isEmpty()) {
            log.debug("Database config property {} should be empty", propertyName);
            throw new MalformedDbConfigException("Malformed database config, not all required values are specified", ErrorCode.PROP_FILE_MALFORMED);
        }
    }

    /**
     * Returns the value unchanged so it can be passed straight into a constructor. A
     * whitespace-only value passes this check.
     */
    private String assertHasText(String propertyName, String propertyValue) throws MalformedDbConfigException {

        if (propertyValue == null || propertyValue.isEmpty()) {
            log.debug("Database config property {} not found", propertyName);
            throw new MalformedDbConfigException("Malformed database config, not all required values are specified", ErrorCode.PROP_FILE_MALFORMED);
        }
        return propertyValue;
    }

    /**
     * Writes every key with comments and blank values, except logging count 9 and size 50. A save
     * failure is ignored, leaving the defaults only in memory.
     */
    private void fillDefaultValues() {

        // Layout comments and blank lines are written with the keys on save, so the generated file
        // describes each setting to whoever edits it.
        props.getLayout().setHeaderComment("Dravevan config file");
        props.getLayout().setBlancLinesBefore(Keys.LICENSE_KEY, 1);
        props.getLayout().setComment(Keys.LICENSE_KEY, "License key used by Dravevan");
        // The blank value still creates the key, which keeps props non-empty so that init will not
        // write defaults again on later starts.
        props.setProperty(Keys.LICENSE_KEY, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_TYPE, 1);
        props.getLayout().setComment(Keys.DATABASE_TYPE, "Database type, valid values are MYSQL, POSTGRESQL, or HSQL");
        // Leaving the type blank means getDatabaseConfig reports that no database is configured
        // until a type is filled in.
        props.setProperty(Keys.DATABASE_TYPE, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_ENCRYPTION_KEY, 1);
        props.getLayout().setComment(Keys.DATABASE_ENCRYPTION_KEY, "Key used to encrypt sensitive data");
        props.setProperty(Keys.DATABASE_ENCRYPTION_KEY, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_PATH, 1);
        props.getLayout().setComment(Keys.DATABASE_PATH, "Specify the file system directory path, relevant only for HSQL database");
        props.setProperty(Keys.DATABASE_PATH, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_HOST, 1);
        props.getLayout().setComment(Keys.DATABASE_HOST, "Database host, relevant only for MYSQL and POSTGRESQL databases");
        props.setProperty(Keys.DATABASE_HOST, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_PORT, 1);
        props.getLayout().setComment(Keys.DATABASE_PORT, "Database port, relevant only for MYSQL and POSTGRESQL databases");
        // A blank port is accepted by getDbPort and yields null, so the database config keeps its
        // constructor port.
        props.setProperty(Keys.DATABASE_PORT, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_NAME, 1);
        props.getLayout().setComment(Keys.DATABASE_NAME, "Database schema name, relevant only for MYSQL and POSTGRESQL databases");
        props.setProperty(Keys.DATABASE_NAME, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_USER, 1);
        props.getLayout().setComment(Keys.DATABASE_USER, "User name to use when connecting to database, relevant only for MYSQL and POSTGRESQL databases");
        props.setProperty(Keys.DATABASE_USER, "");

        props.getLayout().setBlancLinesBefore(Keys.DATABASE_PASSWORD, 1);
        props.getLayout().setComment(Keys.DATABASE_PASSWORD, "Password to use when connecting to database, relevant only for MYSQL and POSTGRESQL databases");
        props.setProperty(Keys.DATABASE_PASSWORD, "");

        props.getLayout().setBlancLinesBefore(Keys.LOGGING_FILE_COUNT, 1);
        props.getLayout().setComment(Keys.LOGGING_FILE_COUNT, "Defines the number of maximum logging files, valid values are 2 ~ 2147483647");
        // The number 9 here and the 50 written below match the fallbacks used in
        // getLoggingConfiguration when these keys are missing.
        props.setProperty(Keys.LOGGING_FILE_COUNT, 9);

        props.getLayout().setBlancLinesBefore(Keys.LOGGING_FILE_SIZE, 1);
        props.getLayout().setComment(Keys.LOGGING_FILE_SIZE, "Defines each logging file size in MB, valid values are 1 ~ 2047");
        props.setProperty(Keys.LOGGING_FILE_SIZE, 50);

        try {
            // An empty catch means init still returns normally after a failed write, with the
            // defaults present only in memory.
            props.save();
        } catch (ConfigurationException e) {
        }
    }
}
