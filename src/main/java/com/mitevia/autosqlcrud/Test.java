/*
 * Exercises SQLDAO end to end on table t2: inserts three models in one batch, prints all rows,
 * then updates, finds, filters two ways, deletes and clears. The steps share the table, so each
 * output depends on the ones before it; e.g. the find shows the updated row. Any SQLException
 * stops the remaining steps.
 */
package com.mitevia.autosqlcrud;

import java.sql.ResultSet;
import java.sql.SQLException;

class Test {

    /**
     * Each setter updates both the field and the values map, because the DAO reads only the map.
     */
    private static class MyModel extends SQLModel {

        private String column1;
        private int column2;

        public MyModel(String id, String column1, int column2) {
            super(id);
            setColumn1(column1);
            setColumn2(column2);
        }

        public void setColumn1(String column1) {
            this.column1 = column1;
            values.put("column1", column1);
        }

        public void setColumn2(int column2) {
            this.column2 = column2;
            values.put("column2", column2);
        }
    }

    public static void main(String[] args) {
        SQLDB db = new SQLDB(JDBCURL.MYSQL, "localhost:3307/test", "root", "");
        SQLDAO<MyModel> dao = new SQLDAO<>(db, "t2");
        MyModel model1 = new MyModel("1", "abcd", 505);
        MyModel model2 = new MyModel("2", "efgh", 606);
        MyModel model3 = new MyModel("3", "ijkl", 707);

        try {
            dao.add(model1, model2, model3);

            System.out.println("All:");
            ResultSet rs = dao.allRS();
            printRs(rs);

            model1.setColumn1("mnopq");
            model1.setColumn2(404);
            boolean result = dao.updateRS(model1);
            System.out.println("Update with id '1': " + result + "\n");

            System.out.println("Find with id '1':");
            rs = dao.findRS("1");
            printRs(rs);

            System.out.println("Filter by condition (column2 % 2 = 0):");
            // Only even column2 values match: 404 and 606 after the update, not 707.
            rs = dao.filterRS("column2 % 2 = 0");
            printRs(rs);

            System.out.println("Filter by sequence 'op' in column1 and column2:");
            // Matches the updated row 1, whose column1 "mnopq" contains "op"; none of the column2
            // numbers contain it.
            rs = dao.filterRS("column1, column2", "op");
            printRs(rs);

            result = dao.delete("1");
            System.out.println("Delete with id '1': " + result + "\n");

            // Row 1 is already deleted, so on a table that started empty this removes the two
            // remaining rows and prints 2.
            int deletions = dao.clear();
            System.out.println("Clear: " + deletions);


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one "column: value" line per column with a blank line between rows; on an error the
     * trace is printed and whatever was collected is still output.
     */
    private static void printRs(ResultSet rs) {
        StringBuilder sb = new StringBuilder();
        try {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(String.format("%s: %s%n", rs.getMetaData().getColumnName(i), rs.getString(i)));
                }
                sb.append("\n");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        System.out.println(sb.toString());
    }

}
