/*
 * Builds and runs CRUD SQL against one table for models whose column values sit in the model's
 * values map. The table name and column names are formatted into the SQL text, while values go
 * through ? placeholders that prepare binds as strings, following the map's iteration order. Every
 * statement comes from the shared SQLDB, which marks it to close once its result sets close, so
 * the methods returning a ResultSet leave that close to the caller. Rows are matched on an id
 * column.
 */
package com.mitevia.autosqlcrud;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class SQLDAO<T extends SQLModel> {

    public SQLDB db;
    public String tableName;

    public SQLDAO(SQLDB db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    // Prepares the query and binds the given values, in order, to its placeholders
    private PreparedStatement prepare(String query, List<String> params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(query);
        for (int i = 0; i < params.size(); i++)
            ps.setString(i + 1, params.get(i));
        return ps;
    }

    /**
     * Inserts one row whose column list and placeholder list both follow the map's entry order, so
     * each bound value lines up with its column. An empty map makes the trailing-", " trim call
     * substring with end index -2 and throw. Returns true when at least one row was affected.
     */
    public boolean add(T model) throws SQLException {
        StringBuilder sbKeys = new StringBuilder();
        StringBuilder sbValues = new StringBuilder();
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, Object> column : model.values.entrySet()) {
            sbKeys.append(column.getKey() + ", ");
            sbValues.append("?, ");
            // A null value stays null instead of becoming the text "null", so null is what gets
            // bound.
            params.add(Objects.toString(column.getValue(), null));
        }
        String keys = sbKeys.substring(0, sbKeys.length() - 2);
        String values = sbValues.substring(0, sbValues.length() - 2);
        String QUERY = String.format("INSERT INTO %s (%s) VALUES (%s);", tableName, keys, values);
        try (PreparedStatement ps = prepare(QUERY, params)) {
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Inserts all models in one multi-row INSERT and returns the affected-row count. Column names
     * come only from the first model, so every model needs the same columns in the same map order;
     * e.g. two models with column1, column2 give VALUES (?, ?), (?, ?) with four values bound in
     * model order.
     */
    @SafeVarargs
    public final int add(T...models) throws SQLException {
        StringBuilder sbKeys = new StringBuilder();
        StringBuilder sbValues = new StringBuilder();
        List<String> params = new ArrayList<>();
        for (int i = 0; i < models.length; i++) {
            sbValues.append("(");
            for (Map.Entry<String, Object> column : models[i].values.entrySet()) {
                sbValues.append("?, ");
                params.add(Objects.toString(column.getValue(), null));
                if (i == 0)
                    sbKeys.append(column.getKey() + ", ");
            }
            // Swaps this tuple's trailing ", " for "), " so tuples are separated; the final
            // separator is cut after the loop.
            sbValues.replace(sbValues.length() - 2, sbValues.length(), "), ");
        }
        // With no models sbKeys is empty and this substring throws.
        String keys = sbKeys.substring(0, sbKeys.length() - 2);
        String values = sbValues.substring(0, sbValues.length() - 2);
        String QUERY = String.format("INSERT INTO %s (%s) VALUES %s;", tableName, keys, values);
        try (PreparedStatement ps = prepare(QUERY, params)) {
            return ps.executeUpdate();
        }
    }

    /**
     * Sets every column except id from the model and matches the row by model.getId(), which is
     * bound last so it fills the WHERE placeholder after the SET values. Returns false when no row
     * has that id.
     */
    public boolean updateRS(T model) throws SQLException{
        StringBuilder sbUpdates = new StringBuilder();
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, Object> column : model.values.entrySet()) {
            // id is skipped so the key itself is never rewritten; a map holding only id leaves the
            // SET list empty and the substring below throws.
            if (column.getKey().equals("id"))
                continue;
            sbUpdates.append(column.getKey() + " = ?, ");
            params.add(Objects.toString(column.getValue(), null));
        }
        String updates = sbUpdates.substring(0, sbUpdates.length() - 2);
        String QUERY = String.format("UPDATE %s SET %s WHERE id = ?;", tableName, updates);
        params.add(String.valueOf(model.getId()));
        try (PreparedStatement ps = prepare(QUERY, params)) {
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * String.valueOf turns a null id into the text "null" rather than binding null.
     */
    public boolean delete(String id) throws SQLException {
        String QUERY = String.format("DELETE FROM %s WHERE id = ?;", tableName);
        try (PreparedStatement ps = db.prepareStatement(QUERY)) {
            ps.setString(1, String.valueOf(id));
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Removes every row and returns how many were deleted.
     */
    public int clear() throws SQLException {
        String QUERY = String.format("DELETE FROM %s;", tableName);
        try (PreparedStatement ps = db.prepareStatement(QUERY)) {
            return ps.executeUpdate();
        }
    }

    /**
     * An unknown id gives an empty result set, not an exception; the statement stays open until
     * the caller closes the result set.
     */
    public ResultSet findRS(String id) throws SQLException, NoSuchElementException {
        String QUERY = String.format("SELECT * FROM %s WHERE id = ?;", tableName);
        PreparedStatement ps = db.prepareStatement(QUERY);
        ps.setString(1, String.valueOf(id));
        return ps.executeQuery();
    }

    /**
     * The condition is inserted verbatim after WHERE, e.g. "column2 % 2 = 0", so it must be valid
     * SQL for the target database.
     */
    public ResultSet filterRS(String condition) throws SQLException {
        String QUERY = String.format("SELECT * FROM %s WHERE %s;", tableName, condition);
        return db.prepareStatement(QUERY).executeQuery();
    }

    /**
     * Finds rows where any listed column contains sequence, ORing one LIKE '%sequence%' test per
     * column. columns is comma-separated, e.g. "column1, column2" gives "column1 LIKE ? OR
     * column2 LIKE ?" with the pattern bound twice; null means every column of the table.
     */
    public ResultSet filterRS(String columns, String sequence) throws SQLException {
        StringBuilder sbFilters = new StringBuilder();
        List<String> params = new ArrayList<>();
        String pattern = "%" + sequence + "%";
        if (columns == null) {
            // DATABASE() is the MySQL/MariaDB current-schema function, so only columns of this
            // table in the connected schema are listed.
            PreparedStatement colsStatement = db.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND TABLE_SCHEMA = DATABASE();");
            colsStatement.setString(1, tableName);
            ResultSet rs = colsStatement.executeQuery();
            while (rs.next()) {
                sbFilters.append(String.format("%s LIKE ? OR ", rs.getString("COLUMN_NAME")));
                params.add(pattern);
            }
            rs.close();
        } else {
            for (String col : columns.split(",")) {
                sbFilters.append(String.format("%s LIKE ? OR ", col));
                params.add(pattern);
            }
        }
        // Reached when the table has no columns in the current schema, such as a table name that
        // does not exist there.
        if (sbFilters.length() == 0)
            throw new SQLException("No columns found in table " + tableName);
        // Cutting three characters drops the final "OR" and leaves "LIKE ? " with its trailing
        // space.
        String filters = sbFilters.substring(0, sbFilters.length() - 3);
        String QUERY = String.format("SELECT * FROM %s WHERE %s;", tableName, filters);
        return prepare(QUERY, params).executeQuery();
    }

    /**
     * Returns every row; closing the result set also closes its statement.
     */
    public ResultSet allRS() throws SQLException {
        String QUERY = String.format("SELECT * FROM %s;", tableName);
        return db.prepareStatement(QUERY).executeQuery();
    }

}
