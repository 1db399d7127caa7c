/*
 * Exercises SQLDAO's insert, lookup, update, delete, clear and filter calls against a live table,
 * using a small Row model with id, column1 and column2. Every test begins and ends with an empty
 * table, so the only id clashes are the ones a test makes on purpose. Results are compared as sets
 * of ids, so the order in which the database returns rows never matters.
 */
package com.mitevia.autosqlcrud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs against table t2 of database test on localhost:3307, which scripts/mariadb.sh starts
class SQLDAOTest {

    /**
     * Fills id, column1 and column2 in that order, so every Row lists its columns alike; column1
     * may be null.
     */
    private static class Row extends SQLModel {

        Row(String id, String column1, int column2) {
            super(id);
            setColumn1(column1);
            values.put("column2", column2);
        }

        void setColumn1(String column1) {
            values.put("column1", column1);
        }
    }

    /**
     * The DAO and the raw statements in the filter test share this one SQLDB.
     */
    private final SQLDB db = new SQLDB("jdbc:mysql://localhost:3307/test", "root", "");
    private final SQLDAO<Row> dao = new SQLDAO<>(db, "t2");

    /**
     * Clearing both before and after leaves the shared table empty even when an earlier run
     * stopped midway.
     */
    @BeforeEach
    @AfterEach
    void emptyTable() throws SQLException {
        dao.clear();
    }

    /**
     * Reads the cursor to its end, so the same ResultSet cannot be read again.
     */
    private static Set<String> ids(ResultSet rs) throws SQLException {
        Set<String> ids = new HashSet<>();
        while (rs.next())
            ids.add(rs.getString("id"));
        return ids;
    }

    @Test
    void connectsByWholeUrlOrByPrefixAndRefusesWrongPassword() throws SQLException {
        // Built from the MYSQL prefix plus host, port and database; the row it adds is read back
        // through the other DAO, so both reach one table.
        SQLDB byPrefix = new SQLDB(JDBCURL.MYSQL, "localhost:3307/test", "root", "");
        new SQLDAO<Row>(byPrefix, "t2").add(new Row("1", "abcd", 505));
        assertEquals(Set.of("1"), ids(dao.allRS()));
        // Both queries must report the same Connection, so the SQLDB reuses one connection across
        // calls.
        assertSame(dao.allRS().getStatement().getConnection(), dao.findRS("1").getStatement().getConnection());
        assertThrows(SQLException.class, () -> new SQLDB("jdbc:mysql://localhost:3307/test", "root", "wrong").getConnection());
    }

    @Test
    void addsOneRowAndRefusesDuplicateId() throws SQLException {
        assertTrue(dao.add(new Row("1", "abcd", 505)));
        ResultSet rs = dao.allRS();
        assertTrue(rs.next());
        assertEquals("abcd", rs.getString("column1"));
        assertEquals(505, rs.getInt("column2"));
        // Reusing id 1 must throw rather than return false.
        assertThrows(SQLException.class, () -> dao.add(new Row("1", "efgh", 606)));
        // A null column1 must be stored as SQL NULL, which only IS NULL matches.
        assertTrue(dao.add(new Row("2", null, 606)));
        assertEquals(Set.of("2"), ids(dao.filterRS("column1 IS NULL")));
    }

    @Test
    void addsManyRowsInOneStatement() throws SQLException {
        // The varargs add returns the number of rows inserted, here 3.
        assertEquals(3, dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606), new Row("3", null, 707)));
        assertEquals(Set.of("1", "2", "3"), ids(dao.allRS()));
        assertEquals(Set.of("3"), ids(dao.filterRS("column1 IS NULL")));
    }

    @Test
    void updatesRowById() throws SQLException {
        Row row = new Row("1", "abcd", 505);
        dao.add(row, new Row("2", "efgh", 606));
        row.setColumn1("mnopq");
        assertTrue(dao.updateRS(row));
        assertEquals(Set.of("1"), ids(dao.filterRS("column1 = 'mnopq' AND column2 = 505")));
        row.setColumn1(null);
        assertTrue(dao.updateRS(row));
        assertEquals(Set.of("1"), ids(dao.filterRS("column1 IS NULL")));
        // Id 9 was never added, so no row matches and updateRS reports false instead of inserting.
        assertFalse(dao.updateRS(new Row("9", "abcd", 505)));
    }

    @Test
    void deletesRowById() throws SQLException {
        dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606));
        assertTrue(dao.delete("1"));
        assertEquals(Set.of("2"), ids(dao.allRS()));
        // The second delete of id 1 finds nothing and returns false.
        assertFalse(dao.delete("1"));
    }

    @Test
    void clearRemovesEveryRowAndCountsThem() throws SQLException {
        dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606));
        assertEquals(2, dao.clear());
        assertEquals(Set.of(), ids(dao.allRS()));
    }

    @Test
    void findsRowById() throws SQLException {
        dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606));
        assertEquals(Set.of("2"), ids(dao.findRS("2")));
        // An unknown id yields an empty result set, not an exception.
        assertEquals(Set.of(), ids(dao.findRS("9")));
    }

    @Test
    void filtersByCondition() throws SQLException {
        dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606), new Row("3", "ijkl", 404));
        // The condition is raw SQL: 606 and 404 are even and 505 is odd, so ids 2 and 3 match.
        assertEquals(Set.of("2", "3"), ids(dao.filterRS("column2 % 2 = 0")));
    }

    @Test
    void filtersBySequenceInNamedOrAllColumns() throws SQLException {
        dao.add(new Row("a1", "abcd", 505), new Row("a2", "x50y", 7), new Row("b3", "zz", 1));
        // The sequence 50 is searched only in the named columns: a1 matches through 505, a2
        // through x50y, and b3 has neither.
        assertEquals(Set.of("a1", "a2"), ids(dao.filterRS("column1, column2", "50")));
        // A second t2 in database other, with an extra column, must not change what the
        // all-columns search reads.
        db.prepareStatement("CREATE DATABASE IF NOT EXISTS other;").execute();
        db.prepareStatement("CREATE TABLE IF NOT EXISTS other.t2 (id VARCHAR(64), extra INT);").execute();
        // With null columns every column of test.t2 is searched for b: a1 matches through abcd and
        // b3 through its id.
        assertEquals(Set.of("a1", "b3"), ids(dao.filterRS(null, "b")));
        db.prepareStatement("DROP DATABASE other;").execute();
    }

    @Test
    void listsAllRows() throws SQLException {
        dao.add(new Row("1", "abcd", 505), new Row("2", "efgh", 606));
        assertEquals(Set.of("1", "2"), ids(dao.allRS()));
    }
}
