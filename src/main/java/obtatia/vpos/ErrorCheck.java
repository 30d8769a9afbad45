/*
 * Checks and repairs stock and sales data through the shared nmDb helper. checkStok compares each
 * listed product's open stock with its latest saved snapshot in produk_stok_cek and saves a new
 * snapshot when they differ. listCheckStok reads recent snapshots back beside live stock, and
 * listProdukJual lists today's sales lines for one product code. repairDataPenjualanKeuangan posts
 * accounting entries for finished sales that have no acc_journal row. Each listing method writes
 * its query into the shared qry field before running it.
 */
package obtatia.vpos;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.vpos.db.nmDb;
import obtatia.vpos.trans.Penjualan;

public class ErrorCheck {
	/**
	 * Shared database helper; every query passes nmDb.dbname() to choose the database.
	 */
	nmDb nmDb = new nmDb();
	int x = 0;
	boolean tf = false;
	String hsl = "";
	String hket = "";
	/**
	 * Holds the query text of whichever listing method ran last.
	 */
	String qry = "";
	
	/**
	 * Fixed list of product codes scanned by checkStok; a new array is built on each call.
	 */
	public String[] kodeproduk(){
		String lic[] = {"670B1508", "920491478", "920491479", "920491340", "920931280", "KKR150STD"};
		return lic;
	}

	public static void main(String[] args) throws SQLException, ClassNotFoundException {
		new ErrorCheck().checkStok();
	}
	
	/**
	 * Column 2 is open stock: rows not marked 'selesai' (a null status counts as 'proses') and not
	 * deleted, with '0' when there are none. Column 3 is the newest snapshot, or null if the
	 * product has none. Example: stock "5" against snapshot "3" inserts a snapshot of 5, while "5"
	 * against "5" inserts nothing.
	 */
	public void checkStok() throws SQLException, ClassNotFoundException {
		String[] arr = kodeproduk();
		for (int ir = 0; ir < arr.length; ir++) {
			ResultSet rset = nmDb.listData(nmDb.dbname(), "SELECT idproduk, (SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok, (SELECT qty FROM produk_stok_cek WHERE idproduk=produk.idproduk ORDER BY xcreated DESC LIMIT 1) FROM produk WHERE kode = '"+arr[ir]+"'");
			// An unknown code only prints a message, and the loop moves on to the next code.
			if (!rset.isBeforeFirst() ) {    
				System.out.println("No data found / ResultSet is empty"); 
			}else {
		        // Only the first matching product is checked, even if several share the code.
		        rset.next();
		        System.out.print(rset.getString(2));
		        // The comparison is on text, not numbers. A null snapshot never equals the stock,
		        // so a product's first check always inserts.
		        if (!rset.getString(2).equals(rset.getString(3))){
		        	nmDb.updateDataTransaction0(nmDb.dbname(), "INSERT INTO produk_stok_cek (idproduk, qty, xcreated) VALUES ('"+rset.getString(1)+"', '"+rset.getString(2)+"', current_timestamp)" );
		        }
		    }
		}
	}
	
	/**
	 * Returns up to the 10 newest snapshots, each row being idproduk, kode, snapshot qty, xcreated
	 * and current open stock.
	 */
	public String[][] listCheckStok() throws SQLException, ClassNotFoundException {
		qry = "SELECT produk.idproduk, produk.kode, qty, xcreated, (SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok FROM produk_stok_cek INNER JOIN produk ON produk_stok_cek.idproduk=produk.idproduk ORDER BY xcreated DESC LIMIT 10";
		// The array height comes from nmDb.SizeRow on the same query text, before the query is run
		// again to fill the rows.
		String lic[][] = new String[nmDb.SizeRow(nmDb.dbname(), qry)][5];
		String lic1[] = null;
		int in = 0;
	
		ResultSet rset = nmDb.listData(nmDb.dbname(), qry);
		while (rset.next()) {
			lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5)};
			lic[in] = lic1;
			in++;
		}
		return lic;
	}
	
	
	
	/**
	 * Returns today's sale lines for one product code, with the newest modification first. Each
	 * row holds idjual, nom, tgl, media, idproduk, kode, ket, qty, xmodified and status, with
	 * 'proses' used when status is null.
	 */
	public String[][] listProdukJual(String kode) throws SQLException, ClassNotFoundException{
		// escape single quotes so the code cannot break out of the SQL literal
		String kodeSql = String.valueOf(kode).replace("'", "''");
		qry = "SELECT jual.idjual, jual.nom, jual.tgl, jual.media, produk.idproduk, produk.kode, produk.ket, jualproduk.qty, jual.xmodified, COALESCE(jual.status,'proses') FROM jualproduk " +
				"	INNER JOIN produk ON jualproduk.produk = produk.idproduk " +
				"	INNER JOIN jual ON jual.idjual = jualproduk.jual " +
				"	WHERE produk.kode='"+kodeSql+"' AND jual.tgl = current_date ORDER BY jual.xmodified DESC";
		String lic[][] = new String[nmDb.SizeRow(nmDb.dbname(), qry)][9];
		String lic1[] = null;
		int in = 0;
	
		ResultSet rset = nmDb.listData(nmDb.dbname(), qry);
		if (rset.isBeforeFirst() ) {    
			while (rset.next()){
				// Each row is replaced by this ten-element array, so every filled row has length
				// 10.
				lic1 = new String[]{rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(5), rset.getString(6), rset.getString(7), rset.getString(8), rset.getString(9), rset.getString(10)};
				lic[in] = lic1;
				in++;	
			}
		}else {
			System.out.println("No data found / ResultSet is empty"); 
		}
		return lic;
	}
	
	/**
	 * Takes up to 9 finished sales, in idjual order, that have no acc_journal row with a matching
	 * idjournal. It posts a sales entry and a cost entry for each one. It then returns how many
	 * finished sales still lack a journal row.
	 */
	public int repairDataPenjualanKeuangan() throws SQLException, ClassNotFoundException{
		Penjualan jual = new Penjualan();
		Acc acc = new Acc();
		String jml = "";
		
		qry = "SELECT idjual FROM jual WHERE status='selesai' AND idjual NOT IN (SELECT idjournal FROM acc_journal) ORDER BY idjual LIMIT 9";
		ResultSet rset = nmDb.listData(nmDb.dbname(), qry);
		if (rset.isBeforeFirst() ) {    
			while (rset.next()) {
				String idj = rset.getString(1);
				String [] j = jual.detail(idj);
				String ket = "Penjualan : No."+j[0]+"/ Tgl."+j[1]+"/ "+j[3]+"-"+j[4]+"/ "+j[6];
				// Online sales use detail field 10 as the amount, and all others use field 9. The
				// null check keeps equals from being called on a missing media value.
				if (j[6] != null && j[6].equals("online")) {
					jml = j[10];
				}else {
					jml = j[9];
				}
				// The sales amount and the cost amount from field 24 both pass through
				// nmDb.angkaReplace before posting.
				acc.transAcc("penjualan", j[22], idj, j[25], ket, nmDb.angkaReplace(jml), j[7]);
				acc.transAcc("penjualanhpp", j[22], idj, j[25], ket, nmDb.angkaReplace(j[24]), j[7]);
			}
		}else {
			System.out.println("No data found / ResultSet is empty"); 
		}
		
		// The count runs after the loop, so it reflects the entries just posted.
		ResultSet cek = nmDb.listData(nmDb.dbname(), "SELECT COUNT(*) FROM jual WHERE status='selesai' AND idjual NOT IN (SELECT idjournal FROM acc_journal)");
		cek.next();
		return cek.getInt(1);
	}
	
	
}
