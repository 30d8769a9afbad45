/*
 * Runs fixed aggregate queries through the inherited listData and dbname calls and copies each
 * result into String arrays for display. It also has two helpers that turn a number into CSS class
 * names or progress-bar HTML. Most totals count only jual rows whose status is 'selesai', limited
 * to the current year or to one chosen day. The date-filtered reports build the same CURRENT_DATE
 * or DATE(...) expression from three parts and splice it into their SQL. Several methods store
 * their query text in the shared qry field, and each call overwrites it.
 */
package obtatia.vpos;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.help.XSHelp;
import obtatia.vpos.db.nmDb;
import obtatia.vpos.master.Rekening;

/**
 * Extends nmDb. Its listData and dbname back every query here, and its SizeRow sizes the two
 * variable-length lists.
 */
public class Dashboard extends nmDb {

    XSHelp xhelp = new XSHelp();
    /**
     * rek.list() supplies the three pembayaran values that rekapJual and jumlahBayarRekening
     * compare against.
     */
    Rekening rek = new Rekening();
    /**
     * Holds the last count returned by produk_list_jumlah.
     */
    int x=0;
    String hsl = "";
    String hket = "";

    /**
     * Last query text built by a report method, replaced on each call; gfxJualQty uses a local
     * variable of the same name instead.
     */
    String qry = "";

    public Dashboard() {

    }

    public static void main(String[] args) {

    }

    // Doubles single quotes so the value stays inside an SQL string literal; null is passed through.
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Renders a numeric value as a plain SQL number literal; null is passed through.
    private static String sqlNumber(String value) throws SQLException {
        if (value == null) {
            return null;
        }
        try {
            // Input is trimmed, then parsed, so " 5 " becomes "5" and "1E+1" becomes "10", and
            // only a plain decimal number reaches the SQL. Text such as "abc" fails to parse and
            // surfaces as SQLException, with the parse error as its cause.
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid numeric value: " + value, e);
        }
    }

    /**
     * Returns the number of produk rows and also keeps it in x; a single next() is enough because
     * COUNT(*) always yields one row.
     */
    public int produk_list_jumlah() throws SQLException, ClassNotFoundException{

        qry = "SELECT COUNT(*) FROM produk";

        ResultSet rset = listData(dbname(), qry);
            rset.next();

            this.x = rset.getInt(1);

        return x;
    }

    /**
     * Returns {current year, total qty} over jualproduk lines belonging to this year's 'selesai'
     * jual rows. COALESCE makes the total "0" when there are no such lines, and the aggregate
     * always yields one row.
     */
    public String[] media_jml() throws SQLException, ClassNotFoundException{
        String[] lic = null;

        ResultSet rset = listData(dbname(), "SELECT extract(YEAR FROM CURRENT_DATE), COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE status='selesai' AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE))");
            rset.next();

            lic = new String[]{rset.getString(1), rset.getString(2)};

        return lic;
    }

    /**
     * Builds up to three {media, qty total} rows. The outer query ranks media by how many
     * 'selesai' jual rows they had this year; for each media, a second query sums jualproduk qty.
     * Slots beyond the number of groups found stay null, so callers must check each entry.
     */
    public String[][] media_list() throws SQLException, ClassNotFoundException{

        String[][] lic = new String[3][2];
        String[] lic1 = null;

        int in = 0;

        this.qry = "SELECT media, COUNT(*) AS jml FROM jual WHERE status='selesai' AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE) GROUP BY media ORDER BY jml DESC LIMIT 3";

        ResultSet rset = listData(dbname(), qry);

            while(rset.next()){
                
                // IS NOT DISTINCT FROM lets the group whose media is NULL match its own rows,
                // which plain = never would. The outer row's media is passed as the value for the
                // ? placeholder.
                ResultSet rsi = listData(dbname(),"SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE media IS NOT DISTINCT FROM ? AND status='selesai' AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE))", rset.getString(1));
                rsi.next();
                lic1 = new String[]{
                    rset.getString(1),
                    rsi.getString(1)
                };
                // in never passes 2 here, because LIMIT 3 caps the outer rows at the array length.
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

    /**
     * Top ten ket values by summed qty on this year's 'selesai' jual rows, as {ket, sum}. Products
     * sharing a ket are merged because grouping is by ket, not idproduk. Unfilled slots stay null.
     */
    public String[][] produk_jual_list() throws SQLException, ClassNotFoundException{

        String[][] lic = new String[10][2];
        String[] lic1 = null;

        int in = 0;

        this.qry = "SELECT produk.ket, SUM(qty) AS jml FROM jualproduk INNER JOIN produk ON jualproduk.produk = produk.idproduk WHERE jual IN (SELECT idjual FROM jual WHERE status='selesai' AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)) GROUP BY produk.ket ORDER BY jml DESC LIMIT 10";

        ResultSet rset = listData(dbname(), qry);


            while(rset.next()){
                lic1 = new String[]{
                    rset.getString(1),
                    rset.getString(2)
                };
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

    public String[][] produk_stok_list() throws SQLException, ClassNotFoundException{

        String[][] lic = new String[10][2];
        String[] lic1 = null;

        int in = 0;

        // Top ten products by summed produk_stok qty. Only entries not marked 'selesai' count, and
        // a NULL status is treated as 'proses', so it is included. Rows with xdeleted set are
        // excluded, and the ket comes from a correlated subquery per group.
        this.qry = "SELECT (SELECT ket FROM produk WHERE idproduk=produk_stok.produk), SUM(qty) AS stok FROM produk_stok WHERE COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL GROUP BY produk ORDER BY stok DESC LIMIT 10";

        ResultSet rset = listData(dbname(), qry);


            while(rset.next()){
                lic1 = new String[]{
                    rset.getString(1),
                    rset.getString(2)
                };
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

    public String[][] produk_stok_min_list(String qty) throws SQLException, ClassNotFoundException{

        // Lists every produk with stok at or below qty, lowest stock first, then by ket. A
        // non-numeric qty throws SQLException before any query runs. A null qty yields "stok
        // <=null", which matches no rows.
        this.qry = "SELECT ket, stok, part_no FROM produk WHERE stok <="+sqlNumber(qty)+" ORDER BY stok, ket";

        // The outer length comes from SizeRow on the same query text, and the loop writes one slot
        // per fetched row, so that count must cover every row listData returns. Each slot is then
        // replaced by a three-element {ket, stok, part_no} array despite the declared width of 2.
        String[][] lic = new String[SizeRow(dbname(), this.qry)][2];
        String[] lic1 = null;

        int in = 0;
        ResultSet rset = listData(dbname(), this.qry);


            while(rset.next()){
                lic1 = new String[]{
                    rset.getString(1),
                    rset.getString(2),
                    rset.getString(3)
                };
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

    public String[][] cust_nil_list() throws SQLException, ClassNotFoundException{

        String[][] lic = new String[10][2];
        String[] lic1 = null;

        int in = 0;

        // Top ten customers by summed jumlah on this year's 'selesai' sales. jml is to_char text,
        // but the format pads each value to the same width with leading spaces, so ordering on the
        // text follows numeric order for non-negative totals.
        this.qry = "SELECT cust.nama, to_char(SUM(jumlah),'999,999,999,999,999') AS jml FROM jual INNER JOIN cust ON jual.cust = cust.idcust WHERE status='selesai' AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE) GROUP BY cust.nama ORDER BY jml DESC LIMIT 10";

        ResultSet rset = listData(dbname(), qry);


            while(rset.next()){


                // Turns comma grouping into dot grouping and strips the padding; for example,
                // 1234567 formats as a space-padded "1,234,567" and becomes "1.234.567".
                lic1 = new String[]{
                    rset.getString(1),
                    rset.getString(2).replace(",", ".").trim()
                };
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

    public String[] profitToday() throws SQLException, ClassNotFoundException{
        String[] lic = null;

        // Returns two figures for today: the total jumlah of every jual row dated today, and the
        // sum of hargajumlah minus the sum of hargabeli over those rows' jualproduk lines. Unlike
        // the yearly reports, neither figure filters on status. Both COALESCE to 0, so a day with
        // no sales gives "0" and "0".
        ResultSet rset = listData(dbname(),"SELECT (SELECT COALESCE(SUM(jumlah),'0') FROM jual WHERE tgl = CURRENT_DATE),(SELECT COALESCE(SUM(hargajumlah),'0') - COALESCE(SUM(hargabeli),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE tgl = CURRENT_DATE))");
        rset.next();

        lic = new String[]{
            rset.getString(1),
            rset.getString(2)
        };
        return lic;
    }

    public String[][] gfxJualQty() throws SQLException, ClassNotFoundException{

        // Twelve slots, one per possible month value, each filled as {month, qty this year, qty
        // last year, qty two years ago, "0"}.
        String[][] lic = new String[12][5];
        String[] lic1 = null;

        int in = 0;

        // Month numbers come from jual rows of any year or status, so a month appears only if some
        // jual row ever fell in it. Rows follow bln order, but the slot index is the row position,
        // not the month, and unused trailing slots stay null. For example, if rows exist only in
        // months 3 and 5, slot 0 holds month 3 and slot 1 holds month 5. The three qty columns
        // count only 'selesai' sales of their year.
        String qry = "SELECT bln, "
                + "(SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date) AND extract(MONTH FROM tgl)=bln AND status='selesai')), "
                + "(SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date - interval '1' year) AND extract(MONTH FROM tgl)=bln AND status='selesai')), "
                + "(SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual IN (SELECT idjual FROM jual WHERE extract(YEAR FROM tgl)=extract(YEAR FROM current_date - interval '2' year) AND extract(MONTH FROM tgl)=bln AND status='selesai')) "
                + "FROM (SELECT extract(MONTH FROM tgl) AS bln FROM jual) AS b "
                + " GROUP BY bln ORDER BY bln";

        ResultSet rset = listData(dbname(), qry);

        while(rset.next()){
            lic1 = new String[]{
                rset.getString(1),
                rset.getString(2),
                rset.getString(3),
                rset.getString(4),
                "0"
            };
            lic[in] = lic1;
            in++;
        }
        return lic;
                
    }

    /**
     * Maps a percentage to progress-bar classes in ten-point bands and returns the bar markup.
     * Values below 10, including negatives, give "progress-bar-danger". Values of 90 and above,
     * and NaN, fall to the final branch. For example, 45.5 lands in the 40–50 band and gives
     * "progress-bar-primary".
     */
    public String progressBar(double persen){

        String wrn = "";

        if (persen < 10.00) {
            wrn = "progress-bar-danger";
        }else if (persen < 20.00 && persen >= 10.00) {
		wrn = "progress-bar-danger progress-bar-striped";
	}
        else if (persen < 30.00 && persen >= 20.00) {
		wrn = "progress-bar-warning";
	}
        else if (persen < 40 && persen >= 30) {
		wrn = "progress-bar-warning progress-bar-striped";
	}
	else if (persen < 50 && persen >= 40) {
		wrn = "progress-bar-primary";
	}
	else if (persen < 60 && persen >= 50) {
		wrn = "progress-bar-striped";
	}
	else if (persen < 70 && persen >= 60) {
		wrn = "progress-bar-info";
	}
	else if (persen < 80 && persen >= 70) {
		wrn = "progress-bar-info progress-bar-striped";
	}
        else if (persen < 90 && persen >= 80) {
		wrn = "progress-bar-success";
	} else{
            wrn = "progress-bar-success progress-bar-striped";
        }

        String hsl;

        // Above 75, the label goes inside the coloured bar; otherwise it precedes the inner div.
        // The width uses Double's own text (45.5 gives "45.5%"). The label uses String.format with
        // two decimals in the default locale (45.5 gives "45.50%").
        if (persen > 75) {
            hsl = "<div class='progress progress-md'><div class='progress-bar "+wrn+"' style='width: "+persen+"%'>" + String.format("%.2f", persen) + "% </div>" + "</div>";
        }else{
            hsl = "<div class='progress progress-md'>" + String.format("%.2f", persen) + "% " + "<div class='progress-bar "+wrn+"' style='width: "+persen+"%'></div>" + "</div>";
        }
        
        return hsl;
    }

    public String badgeColor(double qty){

        String wrn = "";

        // Each band includes its upper bound: 20 gives "info", 20.01 "success", and 12 "primary".
        // Exactly 5, anything below it, and NaN all give "danger".
        if (qty > 20.00 ) {
		wrn = "success";
	}else if (qty <= 20.00 && qty > 15.00 ) {
		wrn = "info";
	}
        else if (qty <= 15.00 && qty > 10.00) {
		wrn = "primary";
	}
        else if (qty <= 10.00 && qty > 5.00) {
		wrn = "warning";
	}else{
            wrn = "danger";
        }

        return wrn;
    }

    public String[] rekapJual(String th,String bl,String tg) throws SQLException, ClassNotFoundException{

        // Takes the first column of the first three rek.list() rows as the pembayaran values; the
        // list must have at least three rows or the indexing throws.
        String[][] rk = rek.list();

        String rk1 = rk[0][0],
                rk2 = rk[1][0],
                rk3 = rk[2][0];

        String[] lic = null;

        String wd = "";

        // If any part is missing or is the literal text "null", today's date is used. Otherwise
        // the parts are joined in bl-tg-th order inside DATE('...'), with quotes doubled.
        if (th != null && bl != null && tg != null) {
            if (th.equals("null") || bl.equals("null") || tg.equals("null")) {
                wd = "CURRENT_DATE";
            }else{
                wd = "DATE('"+sqlEscape(bl)+"-"+sqlEscape(tg)+"-"+sqlEscape(th)+"')";
            }
        }else{
            wd = "CURRENT_DATE";
        }

        // Returns nineteen formatted totals for the chosen day, filtered on waktu cast to a date.
        // First come jumlah, then qty, for ppn 'y' and then ppn 'n', each as the sum over reguler,
        // offline and online followed by the three media separately. Last come the jumlah sums per
        // pembayaran value. Each subquery scans jual once with a CASE, so non-matching rows add 0.
        qry = "SELECT "
                + "to_char(jmlppnreguler+jmlppnoffline+jmlppnonline,'999,999,999,999,999') AS jmlppn, "
                + "to_char(jmlppnreguler,'999,999,999,999,999') AS ppnreguler, "
                + "to_char(jmlppnoffline,'999,999,999,999,999') AS ppnoffline, "
                + "to_char(jmlppnonline,'999,999,999,999,999') AS ppnonline, "

                + "to_char(jmlnoppnreguler+jmlnoppnoffline+jmlnoppnonline,'999,999,999,999,999') AS jmlnoppn, "
                + "to_char(jmlnoppnreguler,'999,999,999,999,999') AS noppnreguler, "
                + "to_char(jmlnoppnoffline,'999,999,999,999,999') AS noppnoffline, "
                + "to_char(jmlnoppnonline,'999,999,999,999,999') AS noppnonline, "

                + "to_char(qtyppnreguler+qtyppnoffline+qtyppnonline,'999,999,999,999,999') AS qtyppn, "
                + "to_char(qtyppnreguler,'999,999,999,999,999') AS qtyppnreg, "
                + "to_char(qtyppnoffline,'999,999,999,999,999') AS qtyppnoff, "
                + "to_char(qtyppnonline,'999,999,999,999,999') AS qtyppnonl, "

                + "to_char(qtynoppnreguler+qtynoppnoffline+qtynoppnonline,'999,999,999,999,999') AS qtynoppn, "
                + "to_char(qtynoppnreguler,'999,999,999,999,999') AS qtynoppnreg, "
                + "to_char(qtynoppnoffline,'999,999,999,999,999') AS qtynoppnoff, "
                + "to_char(qtynoppnonline,'999,999,999,999,999') AS qtynoppnonl, "

                + "to_char(jmlrek1,'999,999,999,999,999') AS rek1, "
                + "to_char(jmlrek2,'999,999,999,999,999') AS rek2, "
                + "to_char(jmlrek3,'999,999,999,999,999') AS rek3 "

                + "FROM ("

                + "SELECT "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='reguler' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlppnreguler, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='offline' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlppnoffline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='online' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlppnonline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='reguler' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlnoppnreguler, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='offline' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlnoppnoffline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='online' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlnoppnonline, "

                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='reguler' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtyppnreguler, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='offline' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtyppnoffline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='y' AND media='online' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtyppnonline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='reguler' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtynoppnreguler, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='offline' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtynoppnoffline, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND ppn='n' AND media='online' AND waktu::DATE = "+wd+" THEN qty ELSE 0 END)) FROM jual) AS qtynoppnonline, "

                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk1+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek1, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk2+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek2, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk3+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek3 "
                + ") a";

        ResultSet rset = listData(dbname(), qry);
        rset.next();

        // Values keep the query's column order, and each one passes through
        // xhelp.angkaReplaceKomaToTitik.
        lic = new String[]{
            
            xhelp.angkaReplaceKomaToTitik(rset.getString(1)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(2)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(3)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(4)),

            xhelp.angkaReplaceKomaToTitik(rset.getString(5)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(6)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(7)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(8)),

            xhelp.angkaReplaceKomaToTitik(rset.getString(9)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(10)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(11)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(12)),

            xhelp.angkaReplaceKomaToTitik(rset.getString(13)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(14)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(15)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(16)),

            xhelp.angkaReplaceKomaToTitik(rset.getString(17)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(18)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(19))
        };

        return lic;
    }

    /**
     * Uses the same day selection and rek.list() precondition as rekapJual, narrowed to one ppn
     * value and one media value. Returns the sum for each of the three pembayaran values, followed
     * by their total.
     */
    public String[] jumlahBayarRekening(String th,String bl,String tg,String ppn,String media) throws SQLException, ClassNotFoundException{

        String[][] rk = rek.list();

        String rk1 = rk[0][0],
                rk2 = rk[1][0],
                rk3 = rk[2][0];

        String[] lic = null;

        String wd = "";

        if (th != null && bl != null && tg != null) {
            if (th.equals("null") || bl.equals("null") || tg.equals("null")) {
                wd = "CURRENT_DATE";
            }else{
                wd = "DATE('"+sqlEscape(bl)+"-"+sqlEscape(tg)+"-"+sqlEscape(th)+"')";
            }
        }else{
            wd = "CURRENT_DATE";
        }
        
        qry = "SELECT to_char(jmlrek1,'999,999,999,999,999') AS rek1, to_char(jmlrek2,'999,999,999,999,999') AS rek2, to_char(jmlrek3,'999,999,999,999,999') AS rek3, to_char(jmlrek1 + jmlrek2 + jmlrek3,'999,999,999,999,999') AS jml FROM ("
                + "SELECT "                
                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk1+"' AND ppn='"+sqlEscape(ppn)+"' AND media='"+sqlEscape(media)+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek1, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk2+"' AND ppn='"+sqlEscape(ppn)+"' AND media='"+sqlEscape(media)+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek2, "
                + "(SELECT (SUM(CASE WHEN status='selesai' AND pembayaran = '"+rk3+"' AND ppn='"+sqlEscape(ppn)+"' AND media='"+sqlEscape(media)+"' AND waktu::DATE = "+wd+" THEN jumlah ELSE 0 END)) FROM jual) AS jmlrek3 "
                + ") a";

        ResultSet rset = listData(dbname(), qry);
        rset.next();

        lic = new String[]{

            xhelp.angkaReplaceKomaToTitik(rset.getString(1)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(2)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(3)),
            xhelp.angkaReplaceKomaToTitik(rset.getString(4))

        };

        return lic;
    }

    public String[][] listJualBayar(String th,String bl,String tg,String ktgrbayar) throws SQLException, ClassNotFoundException{

        String wd = "";
        if (th != null && bl != null && tg != null) {
            if (th.equals("null") || bl.equals("null") || tg.equals("null")) {
                wd = "CURRENT_DATE";
            }else{
                wd = "DATE('"+sqlEscape(bl)+"-"+sqlEscape(tg)+"-"+sqlEscape(th)+"')";
            }
        }else{
            wd = "CURRENT_DATE";
        }

        // Lists each 'selesai' jual row for the chosen day whose pembayaran equals ktgrbayar,
        // ordered by idjual. Inner joins drop rows without a match in cust, profil or cust_ktgr,
        // and a NULL status counts as 'proses' and is excluded. The tab before WHERE separates it
        // from the last join condition, which has no trailing space.
        qry = "SELECT idjual, nom, to_char(tgl,'DD/MM/YYYY'), cust.nama, COALESCE(media,''), to_char(jumlah,'999,999,999,999,999'), profil.nama, COALESCE(ket,''), cust_ktgr.nama FROM jual "
                + "INNER JOIN cust ON jual.cust = cust.idcust "
                + "INNER JOIN profil ON jual.petugas = profil.nik "
                + "INNER JOIN cust_ktgr ON cust.ktgr=cust_ktgr.idcustktgr"
                + "\tWHERE COALESCE(jual.status,'proses')='selesai' AND pembayaran = '"+sqlEscape(ktgrbayar)+"' AND waktu::DATE = "+wd+" ORDER BY idjual";

        // Nine columns per row; as in produk_stok_min_list, SizeRow on the same text must count
        // every row the loop fetches.
        String[][] lic = new String[SizeRow(dbname(), qry)][9];
        String[] lic1 = null;

        int in = 0;
        ResultSet rset = listData(dbname(), qry);


            while(rset.next()){


                // The sixth value, jumlah, is switched from comma to dot grouping with its padding
                // trimmed. Media and ket arrive as "" rather than null.
                lic1 = new String[]{
                    rset.getString(1),
                    rset.getString(2),
                    rset.getString(3),
                    rset.getString(4),
                    rset.getString(5),
                    rset.getString(6).replace(",", ".").trim(),
                    rset.getString(7),
                    rset.getString(8),
                    rset.getString(9)
                };
                lic[in] = lic1;
                in++;
            }

        return lic;
    }

}
