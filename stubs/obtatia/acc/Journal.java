// Stand-in for the maker's framework class obtatia.acc.Journal, which can't be had:
// the rows of the table acc_journal, one per transaction and account.
package obtatia.acc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import obtatia.db.connDb;

public class Journal {

    public String idtrans(String idt, String idakun) {
        return idt + "-" + idakun;
    }

    // tgl comes as MM/DD/YYYY or YYYY-MM-DD
    Date tanggal(String tgl) {
        String[] t = tgl.trim().split("/");
        if (t.length == 3) {
            tgl = t[2] + "-" + t[0] + "-" + t[1];
        }
        return Date.valueOf(tgl);
    }

    public int aksi(String db, String ktgr, String idrow, String namaakun, String idt, String idakun, String tgl, String ket,
            String nil, String ktgrkas, String namauser) throws SQLException, ClassNotFoundException {
        String sql;
        if (ktgr.equals("tambah")) {
            sql = "INSERT INTO acc_journal (tgl, ket, nil, ktgrkas, petugas, namaakun, idjournal, idakun, waktu, idaccjournal) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, ?)";
        } else if (ktgr.equals("ganti")) {
            sql = "UPDATE acc_journal SET tgl = ?, ket = ?, nil = ?, ktgrkas = ?, petugas = ?, namaakun = ?, "
                    + "idjournal = ?, idakun = ?, waktu = current_timestamp WHERE idaccjournal = ?";
        } else {
            sql = "DELETE FROM acc_journal WHERE idaccjournal = ?";
        }
        synchronized (connDb.class) {
            PreparedStatement ps = connDb.conn(db).prepareStatement(sql);
            try {
                if (sql.startsWith("DELETE")) {
                    ps.setString(1, idrow);
                } else {
                    ps.setDate(1, tanggal(tgl));
                    ps.setString(2, ket);
                    ps.setBigDecimal(3, new BigDecimal(nil));
                    ps.setString(4, ktgrkas);
                    ps.setString(5, namauser);
                    ps.setString(6, namaakun);
                    ps.setString(7, idt);
                    ps.setString(8, idakun);
                    ps.setString(9, idrow);
                }
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    public int aksiJournal(String db, String ktgr, String idt, String idakun, String tgl, String ket, String nil,
            String ktgrkas, String namauser) throws SQLException, ClassNotFoundException {
        return aksi(db, ktgr, idtrans(idt, idakun), new Akun().getName(idakun), idt, idakun, tgl, ket, nil, ktgrkas, namauser);
    }
}
