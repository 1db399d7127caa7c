/*
 * Holds connection settings and caches one JDBC connection that DAOs use to prepare statements.
 * getConnection opens a fresh connection on every call, while prepareStatement reuses the cached
 * one.
 */
package com.mitevia.autosqlcrud;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLDB {

    private final String dbUrl;
    private final String user;
    private final String pswd;
    private Connection connection;

    public SQLDB(String dbUrl, String user, String pswd) {
        this.user = user;
        this.pswd = pswd;
        this.dbUrl = dbUrl;
    }

    public SQLDB(JDBCURL jdbcUrl, String dbUrl, String user, String pswd) {
        this.user = user;
        this.pswd = pswd;
        this.dbUrl = jdbcUrl.getUrl() + dbUrl;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(dbUrl, user, pswd);
    }

    // Statements share one connection, opened again when it is no longer valid; a statement closes with its result set
    public PreparedStatement prepareStatement(String query) throws SQLException {
        // isValid(0) checks with no timeout; a dropped connection is replaced before preparing.
        if (connection == null || !connection.isValid(0))
            connection = getConnection();
        PreparedStatement ps = connection.prepareStatement(query);
        ps.closeOnCompletion();
        return ps;
    }
}
