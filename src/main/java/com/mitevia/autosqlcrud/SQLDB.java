package com.mitevia.autosqlcrud;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLDB {

    private final String dbUrl;
    private final String user;
    private final String pswd;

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

    public PreparedStatement prepareStatement(String query) throws SQLException {
        return getConnection().prepareStatement(query);
    }
}
