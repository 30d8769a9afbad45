// Stand-in for the maker's framework class obtatia.db.table.History, which can't be had:
// writes the action log line with its time and user into the table history.
package obtatia.db.table;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import obtatia.db.connDb;

public class History {

    public int tambah(String db, String ket, String namauser) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            PreparedStatement ps = connDb.conn(db).prepareStatement("INSERT INTO history (waktu, ket, petugas) VALUES (current_timestamp, ?, ?)");
            try {
                ps.setString(1, ket);
                ps.setString(2, namauser);
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }
}
