/*
 * Manages product brands with soft deletion: the xdeleted timestamp marks a brand as removed, and
 * "hapus-batal" clears it. list returns either the active or the removed brands. aksi uppercases
 * names and writes an add or rename only when cek finds no brand with that name, ignoring case.
 * doPost calls aksi, logs the action through History and returns lapor's text for the count.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.db.nmDb;

public class Merk extends nmDb {

    History his = new History();
    Lapor lapor = new Lapor();
    int x = 0;
    String hsl = "";
    String hket = "";
    String qry = "";

    /**
     * Does nothing but print a line.
     */
    public static void main(String[] args) {

        System.out.println("VPos");

    }
    //DET

    public String[] detail(String idm) throws SQLException, ClassNotFoundException {
        String[] lic = null;
        // The three timestamps come back as strings, or null when never set. An unknown idm throws
        // SQLException at getString.
        ResultSet rset = listData(dbname(), "SELECT  COALESCE(nama,''),  xcreated, xmodified, xdeleted  FROM produk_merk WHERE idmerk=?", idm);
        rset.next();
        lic = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)};
        return lic;
    }//DET

    //list
    public String[][] list(String del) throws SQLException, ClassNotFoundException {
        // Any non-null del, even an empty string, selects the removed brands.
        if (del != null) {
            qry = "SELECT idmerk, COALESCE(nama,'') FROM produk_merk WHERE xdeleted IS NOT NULL ORDER BY nama";
        } else {
            qry = "SELECT idmerk, COALESCE(nama,'') FROM produk_merk WHERE xdeleted IS NULL ORDER BY nama";
        }
        String[][] lic = new String[SizeRow(dbname(), qry)][2];
        String[] lic1 = null;
        int in = 0;
        ResultSet rset = listData(dbname(),
                qry
        );
        while (rset.next()) {
            lic1 = new String[]{rset.getString(1), rset.getString(2)};
            lic[in] = lic1;
            in++;
        }
        return lic;
    }//list

    //MAIN
    public String doPost(HttpServletRequest request, String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");
            String idt = request.getParameter("idt");
            String nama = request.getParameter("nama");
            if (tomb != null) {
                x = aksi(tomb, idt, stringTrim(nama));
                // The history entry uses nama as received, not the trimmed value passed to aksi.
                hket = "<b>" + tomb + "-merk</b> : " + idt + "/" + nama;
                his.tambah(dbname(), hket, namauser);
                hsl = lapor.ilapor(x);
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }//MAIN

    //cek
    public boolean cek(String nama) throws SQLException, ClassNotFoundException {
        boolean tf = false;
        ResultSet cek = listData(dbname(),
                "SELECT COUNT(*) FROM produk_merk WHERE LOWER(nama)=?", nama.toLowerCase());
        cek.next();
        if (cek.getInt(1) == 0) {
            tf = true;//OK
        } else {
            tf = false;//name already exists
        }
        return tf;
    }//cek

    //aksi
    public int aksi(
            String ktgr,
            String idt,
            String nama
    ) throws SQLException, ClassNotFoundException {
        // {idt} stays the parameter list for both soft-delete statements.
        String[] p = {idt};
        if (ktgr.equals("tambah")) {
            qry = "INSERT INTO produk_merk (idmerk, nama, xcreated) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, CURRENT_TIMESTAMP)";
            p = new String[]{nama.toUpperCase()};
        } else if (ktgr.equals("ganti")) {
            qry = "UPDATE produk_merk SET nama = ?, xmodified = CURRENT_TIMESTAMP WHERE idmerk = ?";
            p = new String[]{nama.toUpperCase(), idt};
        } else if (ktgr.equals("hapus-batal")) {
            qry = "UPDATE produk_merk SET xdeleted = NULL WHERE idmerk = ?";
        } else {
            // Any action not matched above soft-deletes, including "hapus".
            qry = "UPDATE produk_merk SET xdeleted = CURRENT_TIMESTAMP WHERE idmerk = ?";
        }
        // Actions containing "hapus" skip the name check. All others run only when cek returns
        // true; if it fails, x keeps its previous value. So renaming a brand to its own name, or
        // changing only its case, is refused, because cek finds the brand itself. An unknown
        // action such as "x" takes the soft-delete statement but still needs nama to be unused.
        if (!ktgr.contains("hapus")) {
            if (cek(nama)) {//name not used yet
                x = updateData(dbname(), qry, p);
            }
        } else {//hapus DEL
            x = updateData(dbname(), qry, p);
        }
        return x;

    }//aksi
}//Merk
