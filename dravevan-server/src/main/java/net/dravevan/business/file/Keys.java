/*
 * Property names used to read database, license and logging settings. As interface fields they are
 * implicitly public, static and final, so classes share them as constants.
 */
package net.dravevan.business.file;

public interface Keys {
    String DATABASE_TYPE = "database.type";
    String DATABASE_PATH = "database.path";
    String DATABASE_HOST = "database.host";
    String DATABASE_PORT = "database.port";
    String DATABASE_NAME = "database.name";
    String DATABASE_USER = "database.user";
    String DATABASE_PASSWORD = "database.password";
    String DATABASE_ENCRYPTION_KEY = "database.encryption.key";
    String LICENSE_KEY = "license.key";
    String LOGGING_FILE_SIZE = "logging.file.size";
    String LOGGING_FILE_COUNT = "logging.file.count";

}
