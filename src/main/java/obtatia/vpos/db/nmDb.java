/*
 * Adds query and update helpers to the connection inherited from connDb, plus small converters for
 * form and display strings. Subclasses pass dbname() as the database to listData, SizeRow and
 * updateData. Every statement is prepared by siapkan, which binds the string arguments to the ?
 * marks in order. Query and update calls are serialized on the connDb class lock.
 * updateDataTransaction turns off auto-commit, runs updateData, then commits or rolls back, and
 * finally turns auto-commit back on.
 */
package obtatia.vpos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import obtatia.db.connDb;

public class nmDb extends connDb {

    /**
     * Names the database used by every query here and by subclasses; nmLink derives its short name
     * from this value.
     */
    public String dbname() {
        return "vpos26";
    }

    // SQL whose values go to its ? marks in order, as untyped literals, on the connection of connDb
    PreparedStatement siapkan(String db, String sql, String... p) throws SQLException, ClassNotFoundException {
        PreparedStatement ps = conn(db).prepareStatement(sql);
        for (int i = 0; i < p.length; i++) {
            // JDBC parameter indexes start at 1, so the i-th argument fills the (i+1)-th ? mark.
            ps.setObject(i + 1, p[i], Types.OTHER);
        }
        return ps;
    }

    public ResultSet listData(String db, String sql, String... p) throws SQLException, ClassNotFoundException {
        // Holds the same class lock as updateData, so a query never runs in the middle of an
        // update. The statement stays open after the call returns, because its ResultSet still
        // needs it.
        synchronized (connDb.class) {
            return siapkan(db, sql, p).executeQuery();
        }
    }

    /**
     * Counts rows by running the query and stepping through every row. Callers use the count to
     * size an array and then run the same SQL again to fill it.
     */
    public int SizeRow(String db, String sql, String... p) throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(db, sql, p);
        int n = 0;
        while (rset.next()) {
            n++;
        }
        // Closing the statement also closes its result set, which listData leaves open.
        rset.getStatement().close();
        return n;
    }

    // one or more statements; the sum of their update counts
    public int updateData(String db, String sql, String... p) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            PreparedStatement ps = siapkan(db, sql, p);
            try {
                int n = 0;
                boolean hasil = ps.execute();
                // execute() returns true when the current result is a ResultSet. The loop ends
                // only when there is no ResultSet and the update count is -1. Example: "UPDATE
                // ...; DELETE ..." touching 2 and 3 rows returns 5, and any result sets add
                // nothing.
                while (hasil || ps.getUpdateCount() != -1) {
                    if (!hasil) {
                        n += ps.getUpdateCount();
                    }
                    hasil = ps.getMoreResults();
                }
                return n;
            } finally {
                ps.close();
            }
        }
    }

    public int updateDataTransaction(String db, String sql, String... p) throws SQLException, ClassNotFoundException {
        // Java monitors are re-entrant, so updateData can take this lock again while it is already
        // held here.
        synchronized (connDb.class) {
            Connection c = conn(db);
            // Auto-commit must be off before updateData runs, so that all its statements succeed
            // or fail together at the commit below.
            c.setAutoCommit(false);
            try {
                int n = updateData(db, sql, p);
                c.commit();
                return n;
            } catch (SQLException e) {
                // On a SQLException every statement in the batch is undone, and the exception is
                // then rethrown to the caller.
                c.rollback();
                throw e;
            } finally {
                // Restores auto-commit, so later plain updateData calls on this connection commit
                // one by one again.
                c.setAutoCommit(true);
            }
        }
    }

    public String nmLink() {
        String nml = "";
        // "vpos26" maps to "vpos" and "xpos24" to "xpos"; any other name is returned unchanged.
        // With dbname() as written here, the result is "vpos".
        if (dbname().equals("vpos26")) {
            nml = "vpos";
        } else if (dbname().equals("xpos24")) {
            nml = "xpos";
        } else {
            nml = dbname();
        }
        return nml;
    }

    public String stringTrim(String txt) {
        // A null value passes through as null rather than becoming an empty string.
        if (txt != null) {
            txt = txt.trim();
        }
        return txt;
    }

    public String idtrans() throws SQLException, ClassNotFoundException {
        // Takes the time from the database clock, not the JVM, as 12 digits (two each for year,
        // month, day, hour, minute, second). The INSERTs in the master classes use the same
        // expression to build ids.
        ResultSet rset = listData(dbname(), "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
        rset.next();
        return rset.getString(1);
    }

    public String ConvertDateDMYtoMDY(String tgl) {
        String hsl = "-";
        // "-", "null", empty and null input all give "-". Otherwise the first two slash-separated
        // parts are swapped, so "a/b/c" becomes "b/a/c". Input with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        if (tgl != null && !tgl.equals("-") && !tgl.equals("null") && !tgl.equals("")) {
            String[] dateParts = tgl.split("/");
            String tg = dateParts[0];
            String bl = dateParts[1];
            String th = dateParts[2];
            hsl = bl + "/" + tg + "/" + th;
        }
        return hsl;
    }

    public String angkaReplace(String angka) {
        if (angka != null && angka.length() != 0) {
            // Removes every comma and dot, so both "1,250" and "1.250" become "1250". Null or
            // empty input gives "0".
            angka = angka.replace(",", "").replace(".", "").trim();
        } else {
            angka = "0";
        }
        return angka;
    }

    public String angkaReplaceKomaTitik(String angka) {
        if (angka != null && angka.length() != 0) {
            // Turns each comma into a dot, so "12,5" becomes "12.5". Null or empty input is
            // returned unchanged.
            angka = angka.replace(",", ".").trim();
        }
        return angka;
    }

    public String textPpn(String txt) {
        // Only an exact lowercase "y" counts. "Y", null and any other value give "no ppn".
        if (txt != null && txt.equals("y")) {
            txt = "ppn";
        } else {
            txt = "no ppn";
        }
        return txt;
    }

    public String textColorPpn(String txt) {
        // Uses the same test as textPpn, giving "default" for "y" and "danger" for everything
        // else.
        if (txt != null && txt.equals("y")) {
            txt = "default";
        } else {
            txt = "danger";
        }
        return txt;
    }

}
