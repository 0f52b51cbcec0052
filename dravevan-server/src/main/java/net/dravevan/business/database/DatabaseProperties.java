/*
 * Mutable settings holder for database, statement logging, MBean export and connection pool
 * options, read and written only through the paired getters and setters that follow. No setter
 * validates or converts its input, so each value is kept exactly as given. Unset fields keep Java
 * defaults: null for the text settings, false for the flags and 0 for the numbers. The
 * logging-style options are held as text rather than booleans, so how they are read is up to
 * whatever consumes them.
 */
package net.dravevan.business.database;

public class DatabaseProperties {

    /**
     * db auto schema generation
     */
    private String ddlAuto;

    /**
     * db statements logging
     */
    private String showSql;
    /**
     * Text like showSql, so a value such as "true" is stored as-is and never parsed here.
     */
    private String formatSql;

    /**
     * SQL comments
     */
    private String useSqlComments;

    /**
     * enable MBeans export
     */
    private boolean jmxEnabled;

    /**
     * Connection pool validation settings.
     * validationQuery is used to validate connections from the pool before
     * returning them to the caller. If specified, this query MUST be an SQL
     * SELECT statement that returns at least one row.
     */
    private boolean poolTestWhileIdle;
    /**
     * Plain flags with no link enforced to poolValidationQuery; setting one to true does not check
     * that a query has been set.
     */
    private boolean poolTestBorrow;
    private boolean poolTestReturn;
    /**
     * Null until set; nothing here checks that it is a SELECT statement, so the rule stated above
     * is left to the caller.
     */
    private String poolValidationQuery;

    /**
     * connection pool
     */
    private int poolInitSize;
    /**
     * No ordering among poolInitSize, poolMinIdle, poolMaxIdle or poolMaxActive is enforced, so a
     * value such as min idle 10 with max idle 5 is stored without complaint.
     */
    private int poolMinIdle;
    private int poolMaxIdle;
    private int poolMaxActive;
    private int poolNumTestPerEvictionRun;
    /**
     * Held as an int of milliseconds, so the largest value it can carry is 2147483647, roughly
     * 24.8 days.
     */
    private int poolTimeBetweenEvictionRunsMillis;
    private int poolStatementCacheMax;

    public String getDdlAuto() {
        return ddlAuto;
    }

    public String getShowSql() {
        return showSql;
    }

    public String getFormatSql() {
        return formatSql;
    }

    public String getUseSqlComments() {
        return useSqlComments;
    }

    public boolean isJmxEnabled() {
        return jmxEnabled;
    }

    public boolean isPoolTestWhileIdle() {
        return poolTestWhileIdle;
    }

    public boolean isPoolTestBorrow() {
        return poolTestBorrow;
    }

    public boolean isPoolTestReturn() {
        return poolTestReturn;
    }

    public String getPoolValidationQuery() {
        return poolValidationQuery;
    }

    public int getPoolInitSize() {
        return poolInitSize;
    }

    public int getPoolMinIdle() {
        return poolMinIdle;
    }

    public int getPoolMaxIdle() {
        return poolMaxIdle;
    }

    public int getPoolMaxActive() {
        return poolMaxActive;
    }

    public int getPoolNumTestPerEvictionRun() {
        return poolNumTestPerEvictionRun;
    }

    public int getPoolTimeBetweenEvictionRunsMillis() {
        return poolTimeBetweenEvictionRunsMillis;
    }

    public int getPoolStatementCacheMax() {
        return poolStatementCacheMax;
    }

    public void setDdlAuto(String ddlAuto) {
        this.ddlAuto = ddlAuto;
    }

    public void setShowSql(String showSql) {
        this.showSql = showSql;
    }

    public void setFormatSql(String formatSql) {
        this.formatSql = formatSql;
    }

    public void setUseSqlComments(String useSqlComments) {
        this.useSqlComments = useSqlComments;
    }

    public void setJmxEnabled(boolean jmxEnabled) {
        this.jmxEnabled = jmxEnabled;
    }

    public void setPoolTestWhileIdle(boolean poolTestWhileIdle) {
        this.poolTestWhileIdle = poolTestWhileIdle;
    }

    public void setPoolTestBorrow(boolean poolTestBorrow) {
        this.poolTestBorrow = poolTestBorrow;
    }

    public void setPoolTestReturn(boolean poolTestReturn) {
        this.poolTestReturn = poolTestReturn;
    }

    public void setPoolValidationQuery(String poolValidationQuery) {
        this.poolValidationQuery = poolValidationQuery;
    }

    public void setPoolInitSize(int poolInitSize) {
        this.poolInitSize = poolInitSize;
    }

    public void setPoolMinIdle(int poolMinIdle) {
        this.poolMinIdle = poolMinIdle;
    }

    public void setPoolMaxIdle(int poolMaxIdle) {
        this.poolMaxIdle = poolMaxIdle;
    }

    public void setPoolMaxActive(int poolMaxActive) {
        this.poolMaxActive = poolMaxActive;
    }

    public void setPoolNumTestPerEvictionRun(int poolNumTestPerEvictionRun) {
        this.poolNumTestPerEvictionRun = poolNumTestPerEvictionRun;
    }

    public void setPoolTimeBetweenEvictionRunsMillis(int poolTimeBetweenEvictionRunsMillis) {
        this.poolTimeBetweenEvictionRunsMillis = poolTimeBetweenEvictionRunsMillis;
    }

    public void setPoolStatementCacheMax(int poolStatementCacheMax) {
        this.poolStatementCacheMax = poolStatementCacheMax;
    }
}
