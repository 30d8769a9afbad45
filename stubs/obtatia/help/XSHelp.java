// Stand-in for the maker's framework class obtatia.help.XSHelp, which can't be had.
package obtatia.help;

public class XSHelp {

    String[] bulan = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

    // "1" or "01" ... "12" to the month's Indonesian name
    public String AngkaBulan(String bl) {
        return bulan[Integer.parseInt(bl.trim()) - 1];
    }

    // "3" to "03"
    public String duaAngka(String a) {
        a = a.trim();
        return a.length() < 2 ? "0" + a : a;
    }

    public String angkaReplaceKomaToTitik(String angka) {
        return angka == null ? null : angka.replace(",", ".").trim();
    }
}
