/*
 * Manages customer categories, each with a name, a discount and a discount kind. list and detail
 * read them, filling in '0' and 'kurang' when disc or ktgrdisc is null. doPost passes the request
 * to aksi, writes a history line and returns lapor's text for the count. A delete ("hapus") only
 * runs when cek_cust finds no customer in the category. Adding stores the name trimmed and
 * uppercased, and only when cek finds no category with that exact name.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.db.nmDb;

public class CustKtgr extends nmDb {

    History his = new History();
    Lapor lapor = new Lapor();
    int x = 0;
    String hsl = "";
    String hket = "";
    String qry = "";

    //DET
    public String[] detail(String idc) throws SQLException, ClassNotFoundException {
        String[] lic = null;
        ResultSet rset = listData(dbname(), "SELECT nama, COALESCE(disc,'0'), COALESCE(ktgrdisc,'kurang') FROM cust_ktgr WHERE idcustktgr=?", idc);
        rset.next();
        lic = new String[]{rset.getString(1), rset.getString(2), rset.getString(3)};
        return lic;
    }//DET

    //LIST
    public String[][] list() throws SQLException, ClassNotFoundException {
        // Sorts by discount kind, then largest discount first, then name.
        qry = "SELECT idcustktgr, nama, COALESCE(disc,'0'), COALESCE(ktgrdisc,'kurang') FROM cust_ktgr ORDER BY ktgrdisc, disc DESC, nama";
        String[][] lic = new String[SizeRow(dbname(), qry)][4];
        String[] lic1 = null;
        int in = 0;
        ResultSet rset = listData(dbname(),
                qry
        );
        while (rset.next()) {
            lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)};
            lic[in] = lic1;
            in++;
        }
        return lic;
    }//LIST

    //AKSI
    public int aksi(
            String ktgr,
            String idc,
            String nama,
            String disc,
            String ktgrdisc
    ) throws SQLException, ClassNotFoundException {
        // Delete is checked before the name is trimmed, so a null nama is fine when deleting.
        if (ktgr.equals("hapus")) {
            // a category still used by customers is not deleted
            if (cek_cust(idc) == 0) {
                qry = "DELETE FROM cust_ktgr WHERE idcustktgr=?";
                x = updateData(dbname(), qry, idc);
            } else {
                x = 0;
            }
        } else {
            // " vip " becomes "VIP". A null nama throws NullPointerException here, which doPost
            // catches and reports as 0.
            nama = stringTrim(nama).toUpperCase();
            if (ktgr.equals("tambah")) {
                // Stored names are uppercase and nama is uppercased too, so "Vip" and "VIP" count
                // as the same name.
                if (cek(nama) == 0) {
                    qry = "INSERT INTO cust_ktgr (idcustktgr, nama, disc, ktgrdisc) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?, ?)";
                    x = updateData(dbname(), qry, nama, disc, ktgrdisc);
                } else {
                    x = 0;
                }
            } else if (ktgr.equals("ganti")) { //UPDATE
                // Renaming does not call cek, so it can set a name another category already uses.
                qry = "UPDATE cust_ktgr SET nama = ?, disc = ?, ktgrdisc = ? WHERE idcustktgr = ?";
                x = updateData(dbname(), qry, nama, disc, ktgrdisc, idc);
            }
        }
        // Any action other than "hapus", "tambah" or "ganti" runs nothing and returns x as the
        // last call left it.
        return x;
    }//AKSI

    //CEK
    public int cek(String nama) throws SQLException, ClassNotFoundException {
        qry = "SELECT COUNT(*) FROM cust_ktgr WHERE nama = ?";
        ResultSet rset = listData(dbname(), qry, nama);
        rset.next();
        x = rset.getInt(1);
        return x;
    }//CEK

    //cek_cust
    public int cek_cust(String idc) throws SQLException, ClassNotFoundException {
        // Counts customers whose ktgr column holds this category id.
        qry = "SELECT COUNT(*) FROM cust WHERE ktgr = ?";
        ResultSet rset = listData(dbname(), qry, idc);
        rset.next();
        x = rset.getInt(1);
        return x;
    }//Cek

    //MAIN
    public String doPost(HttpServletRequest request, String namauser) throws ServletException, SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");

            String idc = request.getParameter("idc");
            String nama = request.getParameter("nama");
            String disc = request.getParameter("disc");
            String ktgrdisc = request.getParameter("ktgrdisc");

            if (tomb != null) {
                x = aksi(tomb, idc, nama, disc, ktgrdisc);
                // The discount goes into the history text followed by a percent sign, using the
                // untrimmed name as received.
                hket = "<b>KONSUMEN KATEGORI-" + tomb + ":</b> : " + nama + "/" + disc + "%/" + ktgrdisc;
                his.tambah(dbname(), hket, namauser);
                hsl = lapor.ilapor(x);
            }

        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            hsl = lapor.ilapor(0);
        }
        return hsl;
    }//MAIN

}//CustKtgr
