/*
 * Holds per-database JDBC URL prefixes; SQLDB prepends the chosen prefix to a host-and-database
 * string to build its connection URL.
 */
package com.mitevia.autosqlcrud;

public enum JDBCURL {

    MYSQL("jdbc:mysql://"),
    MARIADB("jdbc:mariadb://"),
    ORACLE("jdbc:oracle:thin:@//"),
    SQL_SERVER("jdbc:sqlserver://"),
    POSTGRESQL("jdbc:postgresql://"),
    SQLITE("jdbc:sqlite://")
    ;

    private final String url;

    JDBCURL(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
