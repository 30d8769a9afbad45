/*
 * Holds a fixed in-memory table of payment accounts, each row holding a key, bank, account number
 * and holder. detail looks a row up by key, and list returns copies of every row.
 */
package obtatia.vpos.master;

public class Rekening {

    String[][] rek = {
        {"BCA-TOKO SENTOSA JAYA UD", "BCA", "0000-000-001", "TOKO SENTOSA JAYA UD"},
        {"BCA-RINA WULANDARI", "BCA", "0000-000-002", "RINA WULANDARI"},
        {"TUNAI", "TUNAI", "TUNAI", "TUNAI"},
    };

    public String[] detail(String idr) {
        String[] lic = null;
        for (int ir = 0; ir < rek.length; ir++) {
            // The first row whose key matches wins. No match returns null.
            if (rek[ir][0].equals(idr)) {
                lic = new String[]{rek[ir][1], rek[ir][2], rek[ir][3]};
                break;
            }
        }
        return lic;
    }//detail

    public String[][] list() {
        String[][] lic = new String[rek.length][4];
        String[] lic1 = null;
        int in = 0;
        for (int ir = 0; ir < rek.length; ir++) {
            // Each row is a new array, so callers can change the result without touching rek.
            lic1 = new String[]{rek[ir][0], rek[ir][1], rek[ir][2], rek[ir][3]};
            lic[in] = lic1;
            in++;
        }
        return lic;
    }
}
