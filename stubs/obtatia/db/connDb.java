// Stand-in for the maker's framework class obtatia.db.connDb, which can't be had.
// Written from its callers: plain SQL on PostgreSQL, one shared connection per database.
// Settings: system properties db.host, db.port, db.user, db.password, or the environment
// DB_HOST, DB_PORT, DB_USER, DB_PASSWORD; by default localhost:5432, user postgres, no password.
package obtatia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class connDb {

    private static final Map<String, Connection> koneksi = new HashMap<String, Connection>();

    static String setting(String nama, String awal) {
        String v = System.getProperty(nama);
        if (v == null) {
            v = System.getenv(nama.toUpperCase().replace('.', '_'));
        }
        return v == null ? awal : v;
    }

    public static synchronized Connection conn(String db) throws SQLException, ClassNotFoundException {
        Connection c = koneksi.get(db);
        if (c == null || c.isClosed()) {
            Class.forName("org.postgresql.Driver");
            c = DriverManager.getConnection("jdbc:postgresql://" + setting("db.host", "localhost") + ":" + setting("db.port", "5432") + "/" + db,
                    setting("db.user", "postgres"), setting("db.password", ""));
            koneksi.put(db, c);
        }
        return c;
    }

    // the whole result is read at once, so it stays readable while further queries run
    public ResultSet listData(String db, String sql) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            return conn(db).createStatement().executeQuery(sql);
        }
    }

    public int SizeRow(String db, String sql) throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(db, sql);
        int n = 0;
        while (rset.next()) {
            n++;
        }
        rset.getStatement().close();
        return n;
    }

    // runs one or more statements; the sum of their update counts
    private static int jalankan(Connection c, String sql) throws SQLException {
        Statement st = c.createStatement();
        try {
            int n = 0;
            boolean hasil = st.execute(sql);
            while (hasil || st.getUpdateCount() != -1) {
                if (!hasil) {
                    n += st.getUpdateCount();
                }
                hasil = st.getMoreResults();
            }
            return n;
        } finally {
            st.close();
        }
    }

    public int updateData(String db, String sql) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            return jalankan(conn(db), sql);
        }
    }

    public void updateData0(String db, String sql) throws SQLException, ClassNotFoundException {
        updateData(db, sql);
    }

    public int updateDataTransaction(String db, String sql) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            Connection c = conn(db);
            c.setAutoCommit(false);
            try {
                int n = jalankan(c, sql);
                c.commit();
                return n;
            } catch (SQLException e) {
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(true);
            }
        }
    }

    public void updateDataTransaction0(String db, String sql) throws SQLException, ClassNotFoundException {
        updateDataTransaction(db, sql);
    }
}
