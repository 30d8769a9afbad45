// Stand-in for the maker's framework class obtatia.acc.Akun, which can't be had:
// the account's name from the table acc_akun.
package obtatia.acc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class Akun {

    String db = "vpos26";

    public String getName(String idakun) throws SQLException, ClassNotFoundException {
        synchronized (connDb.class) {
            PreparedStatement ps = connDb.conn(db).prepareStatement("SELECT nama FROM acc_akun WHERE idakun = ?");
            try {
                ps.setString(1, idakun);
                ResultSet rset = ps.executeQuery();
                return rset.next() ? rset.getString(1) : null;
            } finally {
                ps.close();
            }
        }
    }
}
