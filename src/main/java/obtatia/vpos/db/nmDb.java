package obtatia.vpos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.db.connDb;

public class nmDb extends connDb {

    public String dbname() {
        String mydb = "vpos26";
        return mydb;
    }

    public String nmLink() {
        String nml = "";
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
        if (txt != null) {
            txt = txt.trim();
        }
        return txt;
    }

    public String idtrans() throws SQLException, ClassNotFoundException {
        ResultSet rset = listData(dbname(), "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");
        rset.next();
        return rset.getString(1);
    }

    public String ConvertDateDMYtoMDY(String tgl) {
        String hsl = "-";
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
        if (angka != null && !angka.equals(null) && angka.length() != 0) {
            angka = angka.replace(",", "").replace(".", "").trim();
        } else {
            angka = "0";
        }
        return angka;
    }

    public String angkaReplaceKomaTitik(String angka) {
        if (angka != null && !angka.equals(null) && angka.length() != 0) {
            angka = angka.replace(",", ".").trim();
        }
        return angka;
    }

    public String textPpn(String txt) {
        if (txt != null && txt.equals("y")) {
            txt = "ppn";
        } else {
            txt = "no ppn";
        }
        return txt;
    }

    public String textColorPpn(String txt) {
        if (txt != null && txt.equals("y")) {
            txt = "default";
        } else {
            txt = "danger";
        }
        return txt;
    }

}
