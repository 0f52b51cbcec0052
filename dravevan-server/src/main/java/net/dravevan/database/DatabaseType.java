package net.dravevan.database;

/**
 * Supported databases. The names are what the config file's database.type holds.
 */
public enum DatabaseType {
    HSQL,
    MYSQL,
    POSTGRESQL
}
