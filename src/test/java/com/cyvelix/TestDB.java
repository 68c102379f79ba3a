/*
 * Builds JDBC data sources for the test databases. An environment variable replaces each default
 * URL or credential when it is set.
 */
package com.cyvelix;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The databases of .ci/databases; MARIADB_URL, PGSQL_URL, DB_USER and DB_PASSWORD override them. */
public class TestDB {

    /**
     * Read once when the class loads, so later changes to the environment are not seen.
     */
    public static final String MARIADB_URL = env("MARIADB_URL", "jdbc:mariadb://localhost:3306/cyvelix");
    public static final String PGSQL_URL = env("PGSQL_URL", "jdbc:postgresql://localhost:5432/cyvelix");

    public static DataSource mariaDB() {
        return dataSource(MARIADB_URL);
    }

    public static DataSource pgDB() {
        return dataSource(PGSQL_URL);
    }

    private static DataSource dataSource(String url) {
        // Spring's DriverManagerDataSource opens a new connection on every request, without
        // pooling.
        return new DriverManagerDataSource(url, env("DB_USER", "cyvelix"), env("DB_PASSWORD", "cyvelix"));
    }

    private static String env(String name, String value) {
        String set = System.getenv(name);
        // An empty variable counts as unset, so this cannot set a value to an empty string.
        return set == null || set.isEmpty() ? value : set;
    }
}
