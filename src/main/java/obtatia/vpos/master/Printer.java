/*
 * Keeps printer rows (name and host), soft-deleted by stamping the deleted column. list shows only
 * printers not deleted. detail returns three "0" strings for an unknown id. doPost runs aksi, logs
 * the escaped name and reports the count through lapor. ApiUrl builds the HTTP address of a
 * printer's print page from its host.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.Acc;
import obtatia.vpos.db.nmDb;

public class Printer extends nmDb {

    History his = new History();
    Lapor lapor = new Lapor();
    int x = 0;
    String hsl = "";
    String hket = "";
    String qry = "";

    public static void main(String[] args) {
        System.out.println("VPos");
    }

    //detail
    public String[] detail(String idp) throws SQLException, ClassNotFoundException {
        String[] lic = null;
        // The count is checked first, so an unknown id gets placeholders instead of a read from an
        // empty result.
        ResultSet cek = listData(dbname(),
                "SELECT COUNT(*) FROM printer WHERE idprinter=?", idp);
        cek.next();
        if (cek.getInt(1) > 0) {
            // deleted comes back as a string, or null for a printer still in use.
            ResultSet rset = listData(dbname(), "SELECT nama, host, deleted FROM printer WHERE idprinter=?", idp);
            rset.next();
            lic = new String[]{rset.getString(1), rset.getString(2), rset.getString(3)};
        } else {
            lic = new String[]{"0", "0", "0"};
        }
        return lic;
    }//detail

    //list
    public String[][] list() throws SQLException, ClassNotFoundException {
        int in = 0;
        qry = "SELECT idprinter, nama, host FROM printer WHERE deleted IS NULL ORDER BY nama";
        String[][] lic = new String[SizeRow(dbname(), qry)][3];
        String[] lic1 = null;
        ResultSet rset = listData(dbname(), qry);
        while (rset.next()) {
            lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3)};
            lic[in] = lic1;
            in++;
        }
        return lic;
    }//list

    //aksi
    public int aksi(
            String ktgr,
            String idp,
            String nama,
            String alamat
    ) throws SQLException, ClassNotFoundException {
        // {idp} stays the parameters for the soft-delete branch.
        String[] p = {idp};
        if (ktgr.equals("tambah")) {
            qry = "INSERT INTO printer (idprinter, nama, host) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?)";
            p = new String[]{nama, alamat};
        } else if (ktgr.equals("ganti")) {
            qry = "UPDATE printer SET nama = ?, host = ? WHERE idprinter = ?";
            p = new String[]{nama, alamat, idp};
        } else {
            // Any action other than "tambah" or "ganti" stamps deleted; the row itself is kept.
            qry = "UPDATE printer SET deleted = current_timestamp WHERE idprinter = ?";
        }//hapus
        x = updateData(dbname(), qry, p);
        return x;
    }//aksi

    //MAIN
    public String doPost(HttpServletRequest request, String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");
            String idp = request.getParameter("idp");
            String nama = request.getParameter("nama");
            String alamat = request.getParameter("alamat");

            if (tomb != null) {
                x = aksi(tomb, idp, nama, alamat);
                // Only here is the name passed through Acc.escHtml before it goes into the history
                // text.
                hket = "<b>PRINTER-" + tomb + ":</b> : " + Acc.escHtml(nama);
                his.tambah(dbname(), hket, namauser);
            }

            // This runs even without tomb, so a plain request reports the last x (0 on a new
            // instance).
            hsl = lapor.ilapor(x);

        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }//MAIN

    //     APIURL
    public String ApiUrl(String printer_host) throws SQLException, ClassNotFoundException {
        return "http://" + printer_host + "/xpos_print/indexApi.jsp";
    }
    //     APIURL
}//Printer
