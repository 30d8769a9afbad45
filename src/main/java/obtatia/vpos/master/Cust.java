/*
 * Manages customer rows, each joined to a category name, for reading, searching and changing
 * through a form. doPost reads the request parameters and trims the text fields. It then calls
 * aksi, which inserts, updates or deletes, and on insert first uses cek_cust to check for a
 * duplicate. After aksi, doPost writes a history entry and returns lapor's text for the affected
 * row count. The fields x, qry, hsl and hket are overwritten by each method, so an instance keeps
 * the last query, count and message between calls.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.db.nmDb;

public class Cust extends nmDb {

    History his = new History();
    Lapor lapor = new Lapor();
    /**
     * Holds the latest count. Inside aksi, cek_cust writes it first and updateData then overwrites
     * it.
     */
    int x = 0;
    String hsl = "";
    String hket = "";
    String qry = "";

    //DET
    public String[] detail(String idc) throws SQLException, ClassNotFoundException {
        String[] lic = null;
        // Only the alamat, telp and nik columns become empty strings when null; both nama columns
        // are read as stored.
        ResultSet rset = listData(dbname(),
                "SELECT cust.nama, COALESCE(alamat,''), COALESCE(telp,''), COALESCE(nik,''), cust_ktgr.nama "
                + "FROM cust "
                + "INNER JOIN cust_ktgr ON cust.ktgr=cust_ktgr.idcustktgr "
                + "WHERE idcust=?", idc);
        // The inner join drops customers whose category has no row. For those, and for an unknown
        // idc, next() returns false and the getString calls throw SQLException.
        rset.next();
        lic = new String[]{
            rset.getString(1), // v[0]
            rset.getString(2), // v[1]
            rset.getString(3), // v[2]
            rset.getString(4), // v[3]
            rset.getString(5) // v[4]
        };
        return lic;
    }//DET

    //LIST CARI
    public String[][] list_cari(String cari) throws SQLException, ClassNotFoundException {
        String qw = "";
        String[] p = {};
        // A null cari lists every customer. Otherwise it does a case-insensitive substring match
        // on customer name, address or category name, with the same pattern bound three times;
        // "Bud" becomes "%bud%". Any % or _ inside cari also works as a LIKE wildcard.
        if (cari != null) {
            qw = "WHERE"
                    + " LOWER(cust.nama) LIKE ? OR"
                    + " LOWER(alamat) LIKE ? OR LOWER(cust_ktgr.nama) LIKE ?";
            String c = "%" + cari.toLowerCase() + "%";
            p = new String[]{c, c, c};
        }
        qry = "SELECT idcust, cust.nama, COALESCE(alamat,''), COALESCE(telp,''), COALESCE(nik,''), cust_ktgr.nama "
                + "FROM cust "
                + "INNER JOIN cust_ktgr ON cust.ktgr=cust_ktgr.idcustktgr "
                + qw
                + " ORDER BY cust.nama";
        // The array is sized from a first run of the query. The second run fills it row by row in
        // the same ORDER BY order.
        String[][] lic = new String[SizeRow(dbname(), qry, p)][6];
        String[] lic1 = null;
        int in = 0;
        ResultSet rset = listData(dbname(),
                qry, p);
        while (rset.next()) {
            lic1 = new String[]{
                rset.getString(1),
                rset.getString(2),
                rset.getString(3),
                rset.getString(4),
                rset.getString(5),
                rset.getString(6)
            };
            lic[in] = lic1;
            in++;
        }
        return lic;
    }//LIST CARI

    //AKSI
    public int aksi(
            String ktgr,
            String idc,
            String nama,
            String almt,
            String telp,
            String nik,
            String ktgrcust
    ) throws SQLException, ClassNotFoundException {
        // The first argument is the action name. "tambah" inserts only when no customer has the
        // same name and nik, "ganti" updates, and any other value deletes by idc.
        if (ktgr.equals("tambah")) {
            if (cek_cust(nama, nik) == 0) {
                // The id is the database time to the second, in the same 12-digit form as idtrans.
                qry = "INSERT INTO cust (idcust, nama, alamat, telp, nik, ktgr) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?, ?, ?, ?)";
                x = updateData(dbname(), qry, nama, almt, telp, nik, ktgrcust);
            } else {
                // A duplicate returns 0, the same as a statement that touched no rows.
                x = 0;
            }
        } else if (ktgr.equals("ganti")) {
            // The name is not among the updated columns, so "ganti" keeps the stored nama.
            qry = "UPDATE cust SET alamat = ?, telp = ?, nik = ?, ktgr = ? WHERE idcust = ?";
            x = updateData(dbname(), qry, almt, telp, nik, ktgrcust, idc);
        } else {
            qry = "DELETE FROM cust WHERE idcust=?";
            x = updateData(dbname(), qry, idc);
        }
        return x;
    }//AKSI

    //cek_cust
    public int cek_cust(String nama, String nik) throws SQLException, ClassNotFoundException {
        // Both fields must match exactly and case-sensitively. A null nik compares as SQL NULL, so
        // it never matches and the count is 0.
        qry = "SELECT COUNT(*) FROM cust WHERE nama = ? AND nik=?";
        ResultSet rset = listData(dbname(), qry, nama, nik);
        rset.next();
        x = rset.getInt(1);
        return x;
    }//Cek

    //CEK
    public int cek(String idc) throws SQLException, ClassNotFoundException {
        // Counts jual rows whose cust column holds this customer id.
        qry = "SELECT COUNT(*) FROM jual WHERE cust = ?";
        ResultSet rset = listData(dbname(), qry, idc);
        rset.next();
        x = rset.getInt(1);
        return x;
    }//CEK

    //jumlah
    public int jumlah() throws SQLException, ClassNotFoundException {
        qry = "SELECT COUNT(*) FROM cust";
        ResultSet rset = listData(dbname(), qry);
        rset.next();
        x = rset.getInt(1);
        return x;
    }//jumlah

    //MAIN
    public String doPost(HttpServletRequest request, String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");
            String idc = request.getParameter("idc");
            String nama = request.getParameter("nama");
            String almt = request.getParameter("almt");
            String telp = request.getParameter("telp");
            String nik = request.getParameter("nik");
            String ktgrcust = request.getParameter("ktgrcust"); //ktgr cust disc

            // Without a tomb parameter nothing runs, and hsl returns whatever the previous call
            // left ("" on a new instance).
            if (tomb != null) {
                // Only the text fields are trimmed; idc and ktgrcust are passed on as received.
                nama = stringTrim(nama);
                almt = stringTrim(almt);
                telp = stringTrim(telp);
                nik = stringTrim(nik);
                x = aksi(tomb, idc, nama, almt, telp, nik, ktgrcust);
                // The history entry is written after aksi, even when x is 0.
                hket = "<b>KONSUMEN-" + tomb + ":</b> : " + nama + "/" + almt + "/" + telp;
                his.tambah(dbname(), hket, namauser);
                hsl = lapor.ilapor(x);
            }

        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }//MAIN

}//Cust
