/*
 * Holds process-wide switches as public static fields that any code may change at run time.
 * SQL_DATABASE reads its system property once, when the class loads. After that, only an
 * assignment to the field changes it, which the tests do per case before setting it back to
 * MYSQL_DB.
 */
package com.cyvelix.util;

/**
 * Process-wide settings.
 */
public class CKey {

    /** Pause before each SQL call while a restore runs. */
    public static boolean DELAY_RESTORE = false;
    /** Pause before each SQL call. */
    public static boolean DELAY_SQL = false;

    public static final String MYSQL_DB = "mysql";
    public static final String PGSQL_DB = "pgsql";
    public static final String REMOTE_MYSQL_DB = "remotemysql";
    public static final String NODEJS_DB = "nodejs";

    /**
     * The store behind SysMsgDB and BillingDB: MYSQL_DB (MySQL or MariaDB, the default), PGSQL_DB,
     * REMOTE_MYSQL_DB (the relay at the data source's URL) or NODEJS_DB (the document store at
     * that URL). The system property SQL_DATABASE sets it at start.
     */
    public static String SQL_DATABASE = System.getProperty("SQL_DATABASE", MYSQL_DB);
}
