/*
 * Keeps the product catalogue of a point-of-sale system in the database through the helper `nmDb`.
 * It covers product lookups and listings, stock batches that are consumed oldest first, sale-price
 * changes that reprice lines of open sales and their totals, form actions dispatched by `doPost`,
 * and Excel uploads. Uploads either add catalogue rows or record a whole purchase with lines,
 * stock batches and an accounting entry. Most methods write to the shared fields `x`, `qry`, `hsl`
 * and `tf` instead of locals, so one object carries the last call's values into the next. A method
 * that skips its write then returns a value left over from an earlier call.
 */
package obtatia.vpos.master;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.Acc;
import obtatia.vpos.db.nmDb;
import obtatia.vpos.trans.Pembelian;

public class Produk {
	/**
	 * Database helper used by every query here; each call passes `nmDb.dbname()` as the target
	 * database.
	 */
	nmDb nmDb = new nmDb();
	/**
	 * Writes an action log entry after each change that `doPost` makes.
	 */
	History his = new History ();
	
	/**
	 * Turns the integer result of an action into the string that `doPost` returns.
	 */
	Lapor lapor = new Lapor();

	/**
	 * Shared result holder; many methods assign to it and return it, so a method that skips its
	 * update returns whatever an earlier call left here.
	 */
	int x = 0;
	/**
	 * Result holder written only by `cekStok`.
	 */
	boolean tf = false;
	/**
	 * Reused by `doPost`, `jumlahHarga` and `jumlahHargaBeli` for their returned strings.
	 */
	String hsl = "";
	String hket = "";
	/**
	 * Overwritten with the SQL text by nearly every method just before it runs.
	 */
	String qry = "";
	
	/**
	 * Used only by `accExcel2026` to read back the purchase header and its total.
	 */
	Pembelian beli = new Pembelian();
	/**
	 * Posts the accounting entry for a purchase imported from Excel.
	 */
	Acc acc = new Acc();
	
	/**
	 * Runs one product lookup for kode '1' and prints a label; it uses no other member of the
	 * class.
	 */
	public static void main(String[] args) throws SQLException, ClassNotFoundException {
		System.out.println("ObtaTia");
		
		nmDb nmDb = new nmDb();
		
		ResultSet rset = nmDb.listData (nmDb.dbname(), "SELECT idproduk FROM produk WHERE kode='1'");
		rset.next();
		
		if (rset.wasNull()) {
			System.out.println("ObtaTia");
		}
	}
	
	/**
	 * Returns 17 fields of the product whose kode equals the trimmed barcode. Defaults fill null
	 * columns: kontrak 'KSP', uom 'pcs', lokasi '' and ppn 'n'. Index 16 holds the brand name from
	 * a subquery. The two prices at indexes 12 and 13 are formatted by to_char with comma groups,
	 * then commas become dots and the padding is trimmed, so 1500000 comes back as "1.500.000".
	 * When no row matches, next() returns false and reading a column throws SQLException.
	 */
	public String[] detail (String barcode) throws SQLException, ClassNotFoundException {
		barcode=barcode.trim();
		String[] lic = null;
		ResultSet rset = nmDb.listData (nmDb.dbname(), "SELECT idproduk,  kode,  part_no,  ket,  COALESCE(kontrak,'KSP'),  COALESCE(uom,'pcs'),  produk_ktgr,  produk_nama,  produk_kode,  subtitute_part,  barubekas,  stok,  to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'),  to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'),  COALESCE(lokasi,''),  COALESCE(ppn,'n'),  (SELECT nama FROM produk_merk WHERE idmerk=merk)  FROM produk WHERE kode=?", barcode);
			rset.next();
			
			lic = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13).replace(",", ".").trim(),rset.getString(14).replace(",", ".").trim(),rset.getString(15),rset.getString(16),rset.getString(17)};

		return lic;
	}
	
	/**
	 * Same 17-field result and formatting as `detail`, but selected by idproduk, and the key is
	 * not trimmed.
	 */
	public String[] detailId (String idp) throws SQLException, ClassNotFoundException {
		String[] lic = null;
		ResultSet rset = nmDb.listData (nmDb.dbname(), "SELECT idproduk,  kode,  part_no,  ket,  COALESCE(kontrak,'KSP'),  COALESCE(uom,'pcs'),  produk_ktgr,  produk_nama,  produk_kode,  subtitute_part,  barubekas,  stok,  to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'),  to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'),  COALESCE(lokasi,''),  COALESCE(ppn,'n'),  (SELECT nama FROM produk_merk WHERE idmerk=merk)  FROM produk WHERE idproduk=?", idp);
			rset.next();

			lic = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13).replace(",", ".").trim(),rset.getString(14).replace(",", ".").trim(),rset.getString(15),rset.getString(16),rset.getString(17)};
		
		return lic;
	}
	
	/**
	 * Handles one form post and returns the text built by `lapor.ilapor` from the action's integer
	 * result. A multipart request is treated as an Excel upload; any other request is dispatched
	 * on the `tomb` parameter. Each action that runs also writes a log entry through `his.tambah`
	 * with the user name. Any exception is caught, a message is printed and `ilapor(0)` is
	 * returned.
	 */
	public String doPost(HttpServletRequest request, HttpServletResponse response, String namauser) throws ServletException, SQLException, ClassNotFoundException {
		try {
			String tomb = request.getParameter("tomb");
			
			String idp = request.getParameter("idp");
			String barcode = request.getParameter("barcode");
			String kode = request.getParameter("kode");
			String partno = request.getParameter("partno");
			String ket = request.getParameter("ket");
			String produk_ktgr = request.getParameter("produk_ktgr");
			String lokasi = request.getParameter("lokasi");
			String nil = request.getParameter("nil");
			String[] ppn = request.getParameterValues("ppn");
			String[] idh = request.getParameterValues("idh");
			
			String ppn1 = request.getParameter("ppn1");
			
			String merk = request.getParameter("merk");
			
			// Multipart detection must come first, because the upload branch reads its fields
			// through `MultipartRequest` instead of the plain request parameters.
			String contentType = request.getContentType();
			if((contentType != null) && (contentType.indexOf("multipart/form-data") >= 0)) {
				ServletContext servletContext = request.getSession().getServletContext();
					response.setContentType("text/html");

					// the sheet is kept out of the served folders, and goes once read
					MultipartRequest m = new MultipartRequest(request, ((File) servletContext.getAttribute(ServletContext.TEMPDIR)).getPath(), 100000000);
					String myfile = m.getFilesystemName("myfile");

					// With no file chosen the result is 0, and nothing is logged or deleted.
					if (myfile == null || myfile.length() == 0) {
						x=0;
					}
					else {
						String ext = "";
						// The extension is the text after the last dot; a name without a dot gives
						// index -1, so the whole name is compared, for example "data" is not
						// "xlsx".
						int index = myfile.lastIndexOf(".");
						ext = myfile.substring(index + 1, myfile.length());
						ext = ext.toLowerCase();

						if (ext.equals("xlsx")) {
							// Only .xlsx files reach `readExcel`; its return value becomes the
							// result, and the log entry records the stored path.
							final String SOURCE_FILE = m.getFile("myfile").getPath(); x= this.readExcel(SOURCE_FILE);
							hket = "<b>PRODUK from Excel :</b> "+SOURCE_FILE; his.tambah(nmDb.dbname(), hket, namauser);
						}
						else {
							x= 0;
						}
						// Runs for both accepted and rejected extensions, so no upload stays in
						// the temp directory.
						m.getFile("myfile").delete();
					}
			} else {
				if (tomb != null) {
					// Each branch stores the action's count in `x` and logs the action. When
					// `tomb` is null or matches no branch, `x` keeps its earlier value.
					if (tomb.equals("submit-barcode")) { x=this.tambah_barcode(barcode); hket = "<b>PRODUK-tambah_barcode:</b> : "+barcode; his.tambah(nmDb.dbname(), hket, namauser);
					} else if (tomb.equals("submit-produk")) { x=this.ganti(idp,kode,partno,ket,produk_ktgr,lokasi,ppn1,merk); hket = "<b>PRODUK-tambah/ganti_produk:</b> : "+barcode; his.tambah(nmDb.dbname(), hket, namauser);
					} else if (tomb.equals("ganti-hargajual")) { x = hargajual2(idp,nil); hket = "<b>PRODUK-ganti harga jual:</b> : "+idp+"/"+nil; his.tambah(nmDb.dbname(), hket, namauser);
					} else if (tomb.equals("hapus")) {
						// Nothing selected means no delete and no log entry.
						if (idh == null || idh.length == 0) { //none selected
						} else {
							// Each selected id is deleted separately; `x` ends with the last
							// deletion's count only.
							for (int p=0;p<idh.length;p++) { x = this.hapus(idh[p]); }
							hket = "<b>PRODUK-hapus:</b> : "+String.join(",", idh); his.tambah(nmDb.dbname(), hket, namauser);
						}
					} else if (tomb.equals("status-nonaktif")) { x = this.status(idp, "n"); hket = "<b>PRODUK-STATUS-nonaktif:</b> : "+idp; his.tambah(nmDb.dbname(), hket, namauser);
					} else if (tomb.equals("status-aktif")) { x = this.status(idp, "y"); hket = "<b>PRODUK-STATUS-aktif:</b> : "+idp; his.tambah(nmDb.dbname(), hket, namauser);
					} else if (tomb.equals("ppn-yes")) {
						if (ppn == null || ppn.length == 0) { //none selected
						} else {
							// Sets ppn to 'y' on each checked product; the log records how many
							// were checked, not the ids.
							for (int p=0;p<ppn.length;p++) { x = this.gantiPpn(ppn[p], "y"); }
							hket = "<b>PRODUK-PPN-YES:</b> : "+ppn.length; his.tambah(nmDb.dbname(), hket, namauser);
						}
					} else if (tomb.equals("ppn-no")) {
						if (ppn == null || ppn.length == 0) { //none selected
						} else {
							// Same loop as the 'ppn-yes' branch, but it writes 'n'.
							for (int p=0;p<ppn.length;p++) {
								x = this.gantiPpn(ppn[p], "n");
							}
							hket = "<b>PRODUK-PPN-NO:</b> : "+ppn.length; his.tambah(nmDb.dbname(), hket, namauser);
						}
					}
				}
			}
			
			// An unmatched or empty action still reports through `x`, so the report can reflect a
			// previous call on this object.
			hsl = lapor.ilapor(x);
		} catch (Exception e) { System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0); }
		
		return hsl;
	}

	/**
	 * Adds a bare product with status 'y' and zero stock, purchase price and sale price. Its
	 * idproduk is the current time as two-digit year through seconds, so two inserts in the same
	 * second produce the same id. The stored kode has dashes removed while part_no keeps the
	 * original, so "12-34" gives kode "1234" and part_no "12-34". If that kode already exists,
	 * nothing is inserted and the stale `x` is returned.
	 */
	public int tambah_barcode (String barcode) throws SQLException, ClassNotFoundException {
		barcode=barcode.trim();
		qry = "INSERT INTO produk (idproduk, kode, part_no, status, stok, hargabeli, hargajual) "
				+ "VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?, 'y', '0', '0', '0')";
		
		ResultSet cek = nmDb.listData (nmDb.dbname(), "SELECT COUNT(*) FROM produk WHERE kode=?", barcode.replace("-", "").trim());
		cek.next();
		if (cek.getInt(1) == 0) {
			x = nmDb.updateData(nmDb.dbname(), qry, barcode.replace("-", "").trim(), barcode);
		}

		return x;
	}
	
	/**
	 * Updates the editable fields of one product after checking that no other product already uses
	 * the dash-stripped code. Excluding the product's own idproduk lets an edit keep its current
	 * code. On a conflict no update runs and the stale `x` is returned. Part number, description,
	 * category and location pass through `stringTrim`; ppn and merk are written as given.
	 */
	public int ganti (String idp, String barcode, String partno, String ket, String produk_ktgr, String lokasi, String ppn, String merk) throws SQLException, ClassNotFoundException {
		barcode = nmDb.stringTrim(barcode);
		
		qry = "UPDATE produk SET kode = ?, part_no = ?, ket = ?, "
				+ "produk_ktgr = ?, lokasi = ?, ppn = ?, merk = ? WHERE idproduk = ?";
		
		ResultSet cek = nmDb.listData (nmDb.dbname(), "SELECT COUNT(*) FROM produk WHERE kode=? AND idproduk !=?", barcode.replace("-", "").trim(), idp);
		cek.next();
		if (cek.getInt(1) == 0) {
			x = nmDb.updateData(nmDb.dbname(), qry, barcode.replace("-", ""), nmDb.stringTrim(partno), nmDb.stringTrim(ket), nmDb.stringTrim(produk_ktgr), nmDb.stringTrim(lokasi), ppn, merk, idp);
		}

		return x;
	}
	
	//STOK PRODUK
		public String[] getProdukStokJual (String idp) throws SQLException, ClassNotFoundException {
			// Picks the oldest open stock batch of a product: not 'selesai', quantity not zero and
			// not deleted, ordered by xcreated. This makes sales consume stock first in, first
			// out. The result is batch id, purchase price passed through `angkaReplace`, and
			// quantity. When no batch qualifies, the result is {"0","0","0"}.
			String[] lic = null;
			qry = "SELECT idprodukstok, "+
					"to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), "+
					"COALESCE(qty,'0') FROM produk_stok "+
					" WHERE produk=? AND COALESCE(status,'proses')!='selesai' AND COALESCE(qty,'0')!='0' AND xdeleted IS NULL ORDER BY xcreated LIMIT 1";
			ResultSet rset = nmDb.listData (nmDb.dbname(), qry, idp);
			if (rset.next()) {
				lic = new String[]{rset.getString(1),nmDb.angkaReplace(rset.getString(2)),rset.getString(3)};
			} else {
				lic = new String[]{"0","0","0"};
			}

			return lic;
		}

		//PRODUK STOK HARGA BELI STOK
		public String getHargaProdukStok (String idprodukstok) throws SQLException, ClassNotFoundException {
			// Returns one batch's purchase price, formatted with comma groups and then passed
			// through `angkaReplace`; a missing batch id makes the column read throw SQLException.
			qry = "SELECT to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999') FROM produk_stok "+
					" WHERE idprodukstok=?";
			ResultSet rset = nmDb.listData (nmDb.dbname(), qry, idprodukstok);
			rset.next();

			return nmDb.angkaReplace(rset.getString(1));
		}

		/**
		 * Applies qty = qty + stok1 - stok2 in one statement; for example qty 10 with stok1 3 and
		 * stok2 5 becomes 8. Callers use `cekStok` first to keep the result from going negative.
		 */
		public void updateStok(String idprodukstok, String stok1, String stok2) throws SQLException, ClassNotFoundException {
			qry = "UPDATE produk_stok SET qty = (qty+?)-?, xmodified=current_timestamp "
					+ " WHERE idprodukstok = ?";
			
			nmDb.updateDataTransaction(nmDb.dbname(), qry, stok1, stok2, idprodukstok);
		}
		
		public boolean cekStok (String idprodukstok, String stok1, String stok2) throws SQLException, ClassNotFoundException {
			// Evaluates the same expression as `updateStok` without writing it, and returns true
			// only when the result is zero or more. For example, qty 2 with stok1 0 and stok2 3
			// gives -1, so the result is false.
			qry = "SELECT (qty+?)-? FROM produk_stok WHERE idprodukstok = ?";

			ResultSet rset = nmDb.listData (nmDb.dbname(), qry, stok1, stok2, idprodukstok);
			rset.next();

			if (rset.getInt(1)>=0) {
				tf = true;
			} else {
				tf = false;
			}
			
			return tf;
		}

		public void statusStokSelesai(String idprodukstok) throws SQLException, ClassNotFoundException {
			// The qty=0 condition makes this a no-op while stock remains, so it can follow every
			// `updateStok`.
			qry = "UPDATE produk_stok SET status = 'selesai', xmodified=current_timestamp WHERE idprodukstok = ? AND qty=0";
			
			nmDb.updateDataTransaction(nmDb.dbname(), qry, idprodukstok);
		}
		
		public void statusStokProses(String idprodukstok) throws SQLException, ClassNotFoundException {
			// Reopens only a batch that was marked 'selesai' and has regained quantity, the
			// reverse of `statusStokSelesai`.
			qry = "UPDATE produk_stok SET status = 'proses', xmodified=current_timestamp WHERE idprodukstok = ? AND qty!=0 AND status='selesai'";
			
			nmDb.updateDataTransaction(nmDb.dbname(), qry, idprodukstok);
		}
		
		//PRODUK_STOK LIST STOK
		public String [][] listStok (String idp) throws SQLException, ClassNotFoundException {
			// Lists up to five of a product's newest undeleted batches: id, price with separators
			// converted by `angkaReplaceKomaTitik`, quantity, status (null shown as 'proses'),
			// created time and modified time.
			qry = "SELECT idprodukstok, to_char(COALESCE(produk_stok.hargabeli,'0'),'999,999,999,999,999'), "
					+ "COALESCE(produk_stok.qty,'0'), COALESCE(produk_stok.status,'proses'), produk_stok.xcreated, produk_stok.xmodified "
					+ " FROM produk_stok INNER JOIN produk ON produk_stok.produk=produk.idproduk "
					+ "WHERE produk_stok.produk=? AND produk_stok.xdeleted IS NULL ORDER BY xcreated DESC LIMIT 5";

			// The row count comes from a separate run of the same query through `SizeRow`, and the
			// loop below fills that many slots.
			String [][] lic = new String [nmDb.SizeRow(nmDb.dbname(), qry, idp)][6];
			String [] lic1 = null;
			int in = 0;
			
			ResultSet rset = nmDb.listData (nmDb.dbname(), qry, idp);
		        while (rset.next()) {
		        	lic1 = new String[] {rset.getString(1),
		        			nmDb.angkaReplaceKomaTitik(rset.getString(2)),
		        			rset.getString(3),
		        			rset.getString(4),
		        			rset.getString(5),
		        			rset.getString(6)
		        			};
		        	lic[in] = lic1;
		        	in = in + 1;
		        }
			
		       return lic;
		}
		
		//TRANSAKSI PENJUALAN
		public int hargajual (String idp, String nil) throws SQLException, ClassNotFoundException {
			// Sets a product's sale price after removing dots, so "1.500.000" is stored as
			// 1500000. Only if a row changed are open sale lines repriced and the totals of every
			// open sale recomputed. The result is 0 when no product row matched; otherwise it is
			// the repricing result.
			int y = 0;
			qry = "UPDATE produk SET hargajual = ?, waktu=current_timestamp WHERE idproduk = ?";
			x = nmDb.updateData(nmDb.dbname(), qry, nil.replace(".", ""), idp);
			
			if (x!=0) {
				y = this.TransJual_gantiHarga(idp,nil);
				this.updateJual();
			}
			
			return y;
		}
		
		//HARGA JUAL QTY
		public int TransJual_gantiHarga(String idp, String hrg) throws SQLException, ClassNotFoundException {
			// Reprices each line of this product in sales whose status is 'proses', recomputing
			// all four stored amounts from the new price. For example, price "10.000", disc 10 and
			// discktgr 'kurang' with qty 3 give hargadisc 1000, harga 9000 and hargajumlah 27000.
			// With no such line the result is 1. Otherwise it is the count from the last line's
			// update.
			String hargajual = "";
			String qry1 = "";
			hrg = hrg.replace(".", "");
			
			if (this.TransJual_gantiHarga_cek(idp) != 0) {
			
				qry = "SELECT idjualproduk, disc, discktgr, qty FROM jualproduk WHERE produk = '"+idp+"' AND jual IN (SELECT idjual FROM jual WHERE status='proses')";
				ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		        while (rset.next()) {
		        	hargajual = HargaJual(hrg,rset.getString(2),rset.getString(3));
		        	
		        	qry1 = "UPDATE jualproduk SET hargajual='"+hrg+"', "
							+ "hargadisc='"+HargaDisc(hrg,rset.getString(2))+"', "
									+ "harga='"+hargajual+"', "
											+ "hargajumlah='"+HargaQty(hargajual,rset.getString(4))+"' "
													+ "WHERE idjualproduk = '"+rset.getString(1)+"'";
					x = nmDb.updateData(nmDb.dbname(),qry1);
		        }
			} else {
				x = 1;
			}
			
			return x;
		}

		public int TransJual_gantiHarga_cek(String idp) throws SQLException, ClassNotFoundException {
			// Stores the count in `x` as well as returning it; zero means there is nothing to
			// reprice.
			qry = "SELECT COUNT(*) FROM jualproduk WHERE produk = '"+idp+"' AND jual IN (SELECT idjual FROM jual WHERE status='proses')";
			ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
			while (rset.next()) { x = rset.getInt(1); }
			
			return x;
		}
		
		/**
		 * Computes the discount amount as price × disc / 100 and cuts off everything after the
		 * decimal point. For example, "12.345" becomes 12345, and with 15 that gives 1851.75,
		 * returned as "1851". Dots in the price are read as thousand separators, so a decimal
		 * price such as "1000.50" would be read as 100050. The disc value is parsed as is.
		 * Division by 100 always has an exact decimal result, so `divide` cannot throw here.
		 */
		public String HargaDisc(String harga, String disc) {
			BigDecimal hrg = new BigDecimal(harga.replace(".", ""));
			BigDecimal dsc = new BigDecimal(disc);
			
			BigDecimal harga_disc = hrg.multiply(dsc).divide(new BigDecimal("100"));
			String str = harga_disc.toString();
			if (str.contains(".")) {
		        str = str.substring(0, str.indexOf("."));
		    }
			return str;
		}
		
		/**
		 * Applies the discount from `HargaDisc` to the price: 'kurang' subtracts it and any other
		 * value adds it. For example, 10000 with disc 10 gives 9000 for 'kurang' and 11000
		 * otherwise. A null discktgr throws NullPointerException. The fractional part is cut off
		 * the same way as in `HargaDisc`.
		 */
		public String HargaJual(String harga, String disc, String discktgr) {
			BigDecimal hrg = new BigDecimal(harga.replace(".", ""));

			BigDecimal harga_disc = new BigDecimal (HargaDisc(harga,disc));
			
	        BigDecimal harga_jml;
			if (discktgr.equals("kurang")) {
				harga_jml = hrg.subtract(harga_disc);
			} else {
				harga_jml = hrg.add(harga_disc);
			}
			String str = harga_jml.toString();
			if (str.contains(".")) {
		        str = str.substring(0, str.indexOf("."));
		    }
			return str;
		}
		
		/**
		 * Multiplies the unit price by the quantity and cuts off any fraction, so 9000 × 2.5 gives
		 * "22500".
		 */
		public String HargaQty(String harga, String qty) {
			BigDecimal hrg = new BigDecimal(harga.replace(".", ""));
			BigDecimal qt = new BigDecimal(qty);

			BigDecimal harga_jml = hrg.multiply(qt);
			String str = harga_jml.toString();
			if (str.contains(".")) {
		        str = str.substring(0, str.indexOf("."));
		    }
			return str;
		}
		
//PRODUK GANTI HARGA JUAL
	public void updateJual() throws SQLException, ClassNotFoundException {
		// Recomputes the totals of every sale with status 'proses', including sales that do not
		// contain the repriced product.
		qry = "SELECT idjual FROM jual WHERE status='proses'";

		ResultSet rset = nmDb.listData(nmDb.dbname(), qry);
		while (rset.next()) {
			this.update_jumlah(rset.getString(1));
		}
	}

	/**
	 * Sums the line amounts of one sale; a sale without lines gives '0' through COALESCE. The
	 * result is also left in `hsl`.
	 */
	public String jumlahHarga (String idj) throws SQLException, ClassNotFoundException {
		qry = "SELECT COALESCE(SUM(hargajumlah),'0') FROM jualproduk WHERE jual='"+idj+"'";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		rset.next();
		hsl = rset.getString(1);
		
		return hsl;
	}
	
	/**
	 * Sums line quantities; with no lines SUM is SQL NULL, which `getInt` reads as 0.
	 */
	public int jumlahQty(String idj) throws SQLException, ClassNotFoundException {
		qry = "SELECT SUM(qty) FROM jualproduk WHERE jual='"+idj+"'";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		rset.next();
		x = rset.getInt( 1 );
		
		return x;
	}
	
	public void update_jumlah(String idj) throws SQLException, ClassNotFoundException {
		// Both sums are queried while the statement is being built, before it runs, so the sale
		// header gets the values as they were just read.
		qry = "UPDATE jual SET jumlah="+jumlahHarga(idj)+", qty="+jumlahQty(idj)+" WHERE idjual= '"+idj+"'";
		nmDb.updateDataTransaction0(nmDb.dbname(), qry);
	}
	
	/**
	 * Price change used by the 'ganti-hargajual' action. Unlike `hargajual`, it uses the
	 * transaction variants of the update calls and recomputes only the sales that contain the
	 * product. It returns 0 when no product row changed. With no open lines, `x` still holds the
	 * product update's count, and that count is returned.
	 */
	public int hargajual2 (String idp, String nil) throws SQLException, ClassNotFoundException {
		int y = 0;
		x = this.gantiHarga_Produk(idp, nil);
		
		if (x!=0) { y = this.gantiHarga_TransJual_Item(idp, nil); }
		
		return y;
	}
	
	public int gantiHarga_Produk (String idp, String nil) throws SQLException, ClassNotFoundException {
		// Same product update as `hargajual`, run through `updateDataTransaction`; dots are
		// removed from the price first.
		qry = "UPDATE produk SET hargajual = ?, waktu=current_timestamp WHERE idproduk = ?";
		x = nmDb.updateDataTransaction (nmDb.dbname(), qry, nil.replace(".", ""), idp);
		
		return x;
	}
	
	public int cekTransJual (String idp) throws SQLException, ClassNotFoundException {
		// Counts lines of this product in sales with status 'proses'; this method does not touch
		// `x`.
		qry = "SELECT COUNT(*) FROM jual INNER JOIN jualproduk ON jual.idjual=jualproduk.jual WHERE jual.status='proses' AND jualproduk.produk='"+idp+"'";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		
		rset.next();
		return rset.getInt(1);
	}
	
	/**
	 * For each matching line, the four amounts are rewritten as in `TransJual_gantiHarga`, and the
	 * owning sale's total and quantity are recomputed at once. A sale holding the product on two
	 * lines is therefore recomputed twice, and the second pass reflects both lines. The result is
	 * the count from the last header update.
	 */
	public int gantiHarga_TransJual_Item (String idp, String hrg) throws SQLException, ClassNotFoundException {
		String hargajual = "";
		String qry1 = "";
		hrg = hrg.replace(".", "");
		
		if (this.cekTransJual(idp) != 0) { //cek IDP di Transaksi
			qry = "SELECT jualproduk.idjualproduk, jualproduk.disc, jualproduk.discktgr, jualproduk.qty, jualproduk.jual FROM jualproduk INNER JOIN jual ON jualproduk.jual = jual.idjual WHERE jualproduk.produk = '"+idp+"' AND jual.status='proses'";
			ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
	        while (rset.next()) {
	        	hargajual = HargaJual(hrg,rset.getString(2),rset.getString(3));
	        	
	        	qry1 = "UPDATE jualproduk SET hargajual='"+hrg+"', "
						+ "hargadisc='"+HargaDisc(hrg,rset.getString(2))+"', "
								+ "harga='"+hargajual+"', "
										+ "hargajumlah='"+HargaQty(hargajual,rset.getString(4))+"' "
																		+ "WHERE idjualproduk = '"+rset.getString(1)+"'";
	        	
	        	nmDb.updateDataTransaction0(nmDb.dbname(),qry1);

				x = this.gantiJumlah_TransJual(rset.getString(5));
	        }
		}
		
		return x;
	}
	
	public int gantiJumlah_TransJual(String idj) throws SQLException, ClassNotFoundException {
		String[] j = this.jumlah_TransJual(idj);
		// The amount is written quoted and the quantity unquoted; the sale passed in always has at
		// least one line here, so SUM(qty) is not null.
		x = nmDb.updateDataTransaction (nmDb.dbname(), "UPDATE jual SET jumlah='"+j[0]+"', qty="+j[1]+" WHERE idjual= '"+idj+"'");
		
		return x;
	}

	public String[] jumlah_TransJual(String idj) throws SQLException, ClassNotFoundException {
		String[] lic = null;
		// Returns {sum of line amounts, sum of quantities}; the amount falls back to '0' and the
		// quantity may be null for a sale without lines.
		qry = "SELECT COALESCE(SUM(hargajumlah),'0'), SUM(qty) FROM jualproduk WHERE jual='"+idj+"'";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		rset.next();
		
		lic = new String[]{rset.getString(1),rset.getString(2)};
		return lic;
	}
	
	/**
	 * Inserts one catalogue row, used by both non-purchase Excel layouts. An empty barcode is
	 * replaced by the part number without dashes. A category starting with "-" loses that dash, so
	 * "-Filter" becomes "Filter". The idproduk is the time to the second with the barcode
	 * appended, so rows added in the same second still differ. If the barcode already exists as a
	 * kode, nothing is inserted and the stale `x` is returned.
	 */
	public int tambah (String barcode, String partno, String ket, String kontrak, String uom, String produk_ktgr, String produk_nm, String produk_kode, String sp, String stok, String lokasi, String harga) throws SQLException, ClassNotFoundException {
		barcode = nmDb.stringTrim(barcode); partno = nmDb.stringTrim(partno); ket = nmDb.stringTrim(ket); kontrak = nmDb.stringTrim(kontrak);
		uom = nmDb.stringTrim(uom); produk_ktgr = nmDb.stringTrim(produk_ktgr); produk_nm = nmDb.stringTrim(produk_nm); produk_kode = nmDb.stringTrim(produk_kode); sp = nmDb.stringTrim(sp);
		stok = nmDb.stringTrim(stok); lokasi = nmDb.stringTrim(lokasi); harga = nmDb.stringTrim(harga);
		
		if (barcode.equals("")) { barcode=partno.replace("-", ""); }
		if (produk_ktgr.contains("-") && produk_ktgr.substring(0, 1).equals("-")) { produk_ktgr=produk_ktgr.substring(1, produk_ktgr.length()); }
		
		if (harga.equals("")) { harga="0";
		} else {
			// Traces "Rp. 12,000.00": the text from index 3 up to the last dot is " 12,000".
			// Removing commas and trimming below gives "12000". A value without "Rp", such as
			// "12,000", only loses its commas.
			if (harga.contains("Rp") && harga.contains(".")) { //"Rp. 12,000.00"
				int posisi_titik = harga.lastIndexOf(".");
				harga = harga.substring(3, posisi_titik);
			}
			harga=harga.replace(",", "").trim();
		}
		if (stok.equals("")) { stok = "0"; }

		qry = "INSERT INTO produk (idproduk, kode, part_no, ket, kontrak, uom, produk_ktgr, produk_nama, produk_kode, "
				+ "subtitute_part, barubekas, status, stok, lokasi, hargajual) "
				+ "VALUES (to_char(current_timestamp,'YYMMDDHH24MISS')||?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, "
								+ "?, 'baru', 'y', ?, ?, ?)";

		ResultSet cek = nmDb.listData (nmDb.dbname(), "SELECT COUNT(*) FROM produk WHERE kode=?", barcode);
		cek.next();
		if (cek.getInt(1) == 0) {
			x = nmDb.updateData(nmDb.dbname(), qry, barcode, barcode, partno, ket, kontrak, uom, produk_ktgr, produk_nm, produk_kode, sp, stok, lokasi, harga);
		}
			
		return x;
	}

	/**
	 * Searches products case-insensitively with one "%term%" pattern against kode, part number,
	 * description, category, name, product code and brand name. Because LIKE is used, a '%' or '_'
	 * in the term also acts as a wildcard. When ktgr is given, the ppn filter is prepended and
	 * ktgr becomes the first bound value, matching the placeholder order. Each row has 19 fields,
	 * laid out as in `list`.
	 */
	public String [][] list_cari (String cari, String ktgr) throws SQLException, ClassNotFoundException {
		String qry1 = "";
		String qry2 = "";
		cari = cari.toLowerCase().trim();
		String c = "%"+cari+"%";
		String[] p = {c, c, c, c, c, c, c};
		qry2 = "LOWER(kode) LIKE ? OR LOWER(part_no) LIKE ? OR LOWER(ket) LIKE ? OR LOWER(produk_ktgr) LIKE ? "
				+ "OR LOWER(produk_nama) LIKE ? OR LOWER(produk_kode) LIKE ? OR merk IN (SELECT idmerk FROM produk_merk WHERE LOWER(nama) LIKE ?) ";

		if (ktgr != null) {
			qry1 = "ppn=? AND ("+qry2+") ";
			p = new String[] {ktgr, c, c, c, c, c, c, c};
		} else {
			qry1 = qry2;
		}
		
		qry = "SELECT idproduk, kode, part_no, ket, kontrak, uom, produk_ktgr, produk_nama, produk_kode, subtitute_part, "+
				"barubekas, COALESCE(status,'y'), COALESCE(myfile,'-'), "+
				"(SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok, "+
				"to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'), "
				+ "COALESCE(lokasi,''), COALESCE(ppn,'n'), (SELECT nama FROM produk_merk WHERE idmerk=merk) "
				+ "FROM produk WHERE "+qry1+"ORDER BY status desc, kode";
		
		// Sizing and reading both bind the same parameter array `p`, so the count and the rows
		// come from the same filter.
		String [][] lic = new String [nmDb.SizeRow(nmDb.dbname(), qry, p)][19];
		String [] lic1 = null;
		int in = 0;

		cari=cari.trim();
		
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry, p);
		while (rset.next()) {
			lic1 = new String[] {rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),
					rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15).replace(",", ".").trim(),rset.getString(16).replace(",", ".").trim(),
					rset.getString(17),rset.getString(18),rset.getString(19)};
			lic[in] = lic1;
			in = in + 1;
		}
		
		return lic;
	}

	public String [][] list () throws SQLException, ClassNotFoundException {
		// Lists every product, active status 'y' first and then by kode. Index 13 is the quantity
		// summed over open, undeleted stock batches, not the stok column. Prices at 14 and 15 use
		// dots as thousand separators, and index 18 is the brand name.
		qry = "SELECT idproduk, kode, part_no, ket, kontrak, uom, produk_ktgr, produk_nama, produk_kode, subtitute_part, "+
				"barubekas, COALESCE(status,'y'), COALESCE(myfile,'-'), "+
				"(SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok, "+
				"to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'), COALESCE(lokasi,''), COALESCE(ppn,'n'), (SELECT nama FROM produk_merk WHERE idmerk=merk) FROM produk ORDER BY status desc, kode";
		
		String [][] lic = new String [nmDb.SizeRow(nmDb.dbname(), qry)][19];
		String [] lic1 = null;
		int in = 0;
		
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		while (rset.next()) {
			lic1 = new String[] {rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),
					rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15).replace(",", ".").trim(),rset.getString(16).replace(",", ".").trim(),
					rset.getString(17),rset.getString(18),rset.getString(19)};
			lic[in] = lic1;
			in = in + 1;
		}
		return lic;
	}
	
	public String [][] gfxBeli (String idp) throws SQLException, ClassNotFoundException {
		// Returns the ten oldest purchase-price records of a product as {date, price}. The array
		// always has ten rows; slots without a record stay {null, null}.
		String [][] lic = new String [10][2];
		String [] lic1 = null;
		int in = 0;
		qry = "SELECT waktu::date, harga FROM produk_hargabeli WHERE produk=? ORDER BY waktu LIMIT 10";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry, idp);
		while (rset.next()) {
			lic1 = new String[] {rset.getString(1),rset.getString(2)};
			lic[in] = lic1;
			in = in + 1;
		}
		
		return lic;
	}
	
	public String [][] gfxJual (String idp) throws SQLException, ClassNotFoundException {
		// Same shape as `gfxBeli`, but reads the sale-price history.
		String [][] lic = new String [10][2];
		String [] lic1 = null;
		int in = 0;
		qry = "SELECT waktu::date, harga FROM produk_hargajual WHERE produk=? ORDER BY waktu LIMIT 10";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry, idp);
		while (rset.next()) {
			lic1 = new String[] {rset.getString(1),rset.getString(2)};
			lic[in] = lic1;
			in = in + 1;
		}
		
		return lic;
	}

	/**
	 * Imports the first sheet of an .xlsx file in one of three layouts, chosen by header text.
	 * "NO" in A3 means a purchase sheet, "PART NO" or "Barcode" in A1 means a catalogue list. Data
	 * rows start at spreadsheet row 4 (index 3), and reading stops at the first row whose column A
	 * is empty. A sheet matching no layout changes nothing and returns the stale `x`. File and IO
	 * errors are printed and swallowed. A number that fails to parse in a purchase row propagates
	 * out after earlier rows are already written.
	 */
	public int readExcel(String filePath) throws IOException, ClassNotFoundException, ParseException, SQLException {
	    try (FileInputStream excelFile = new FileInputStream(new File(filePath));
	      XSSFWorkbook wb = new XSSFWorkbook(excelFile)) {
	      DataFormatter formatter=new DataFormatter();
	      
		      int awalbaris = 4;
		      int akhirbaris = 0;
		      
		      int brs = 0;
		      
		      Sheet sheet = wb.getSheetAt( 0 );
		      akhirbaris = sheet.getLastRowNum() + 1;
		      
		      // purchase sheet: supplier in A1, PPN in B2, "NO" header in A3
		      if (formatter.formatCellValue(sheet.getRow(2).getCell(0)).equals("NO")) {
		      String sup = formatter.formatCellValue(sheet.getRow(0).getCell(0)); String ppn = formatter.formatCellValue(sheet.getRow(1).getCell(1));
		    			      
				    	// One purchase id links the header, every line and every stock batch
				    	// created from this sheet.
				    	String idt = nmDb.idtrans();
				    	// The header must exist before lines are added, because each line adds its
				    	// amount to the header total.
				    	this.beliExcel2026(idt, ppn, sup);

				    	for (brs=awalbaris;brs<=akhirbaris;brs++) {
				    		if (formatter.formatCellValue(sheet.getRow(brs-1).getCell(0)).equals("")){ break; }
				    		
				    		String urut = formatter.formatCellValue(sheet.getRow(brs-1).getCell(0));
				    		String part_no = formatter.formatCellValue(sheet.getRow(brs-1).getCell(1));
				    		String desc = formatter.formatCellValue(sheet.getRow(brs-1).getCell(2));
				    		String merk = formatter.formatCellValue(sheet.getRow(brs-1).getCell(3));
				    		String stok = formatter.formatCellValue(sheet.getRow(brs-1).getCell(4));
				    		String hj = formatter.formatCellValue(sheet.getRow(brs-1).getCell(5));
				    		String disc = formatter.formatCellValue(sheet.getRow(brs-1).getCell(6));
				    		String hb = formatter.formatCellValue(sheet.getRow(brs-1).getCell(7));
				    		
				    		// Columns A through H are sequence, part number, description, brand,
				    		// quantity, sale price, discount and purchase price. `x` is set to 1
				    		// after each row even though `produkExcel2026` returns nothing.
				    		this.produkExcel2026(idt, urut, part_no, desc, merk, stok, hb, disc, hj, ppn); x=1; 
				    	}
				    	
				    	// Runs after the loop so that the finished status and accounting entry use
				    	// the complete purchase total.
				    	this.selesaiExcel2026(idt);
		      } else if (formatter.formatCellValue(sheet.getRow(0).getCell(0)).equals("PART NO")) {
		    	  for(brs=awalbaris;brs<=akhirbaris;brs++){
		    		  	if (formatter.formatCellValue(sheet.getRow(brs-1).getCell(0)).equals("")) { break; }
		    		  
		    		  	String part_no = formatter.formatCellValue(sheet.getRow(brs-1).getCell(0));
		    		  	String desc = formatter.formatCellValue(sheet.getRow(brs-1).getCell(1));
		    		  	String contract = formatter.formatCellValue(sheet.getRow(brs-1).getCell(2));
		    		  	String uom = formatter.formatCellValue(sheet.getRow(brs-1).getCell(4));
		    		  	String product_family = formatter.formatCellValue(sheet.getRow(brs-1).getCell(5));
		    		  	String product_name = formatter.formatCellValue(sheet.getRow(brs-1).getCell(6));
		    		  	String product_code = formatter.formatCellValue(sheet.getRow(brs-1).getCell(7));
		    		  	String subtitute_part = formatter.formatCellValue(sheet.getRow(brs-1).getCell(8));
		    		  	
		    		  	// Column D is not read; passing an empty barcode makes `tambah` use the
		    		  	// part number without dashes. Stock and price are 0.
		    		  	x = this.tambah("", part_no, desc, contract, uom, product_family, product_name, product_code, subtitute_part, "0", "", "0");
		    	  }
		      } else if (formatter.formatCellValue(sheet.getRow(0).getCell(0)).equals("Barcode")) {
		    	  for(brs=awalbaris;brs<=akhirbaris;brs++){
		    		  	if (formatter.formatCellValue(sheet.getRow(brs-1).getCell(0)).equals("")) { break; }

		    		  	String barcode = formatter.formatCellValue(sheet.getRow(brs-1).getCell(0));
		    		  	String part = formatter.formatCellValue(sheet.getRow(brs-1).getCell(1));
		    		  	String nama = formatter.formatCellValue(sheet.getRow(brs-1).getCell(2));
		    		  	String ktgr = formatter.formatCellValue(sheet.getRow(brs-1).getCell(3));
		    		  	String stok = formatter.formatCellValue(sheet.getRow(brs-1).getCell(4));
		    		  	String lokasi = formatter.formatCellValue(sheet.getRow(brs-1).getCell(5));
		    		  	String harga = formatter.formatCellValue(sheet.getRow(brs-1).getCell(6));
		    		  	
		    		  	// The name from column C goes into the description field, and uom is
		    		  	// always 'pcs'.
		    		  	x = this.tambah(barcode, part, nama, "", "pcs", ktgr, "", "", "", stok, lokasi, harga);
		    	  }
		      }

	      } catch (FileNotFoundException E){ E.printStackTrace(); } catch (IOException e){ e.printStackTrace(); }
	    return x;
	}

	public void beliExcel2026(String idt, String ppn, String suplier) throws SQLException, ClassNotFoundException {
		// Creates the purchase header with a zero total, the supplier id looked up by exact name
		// and the given ppn flag. When no supplier name matches, the subquery yields null. nom
		// takes the day and hour from the current time.
		String qry="INSERT INTO beli (idbeli, nom, tgl, suplier, jumlah, petugas, waktu, ppn) VALUES ('"+idt+"', to_char(current_timestamp,'DDHH24'), CURRENT_DATE, "
				+ "(SELECT idsuplier FROM suplier WHERE nama=?), '0', '1127', CURRENT_TIMESTAMP, ?)";
		
		nmDb.updateData(nmDb.dbname(), qry, suplier.toString(), ppn);
	}
	
	public void beliprodukExcel2026(String idt, String urut, String idproduk, String stok, String hargabeli, String hargabelijumlah) throws SQLException, ClassNotFoundException {
		// A quantity of exactly "0" skips both the line and its stock batch. The line id is the
		// purchase id followed by the row's sequence value. peringkat is one more than the lines
		// already on this purchase, so lines are ranked in insert order.
		if (!stok.equals("0")) {
			String idti = idt+urut;
			qry = "INSERT INTO beliproduk (idbeliproduk, beli, peringkat, produk, qty, harga, jumlahharga) VALUES (?, '"+idt+"', "
					+ "(SELECT COUNT(*)+1 FROM beliproduk WHERE beli='"+idt+"'), ?, ?, ?, ?); "
							+ "UPDATE beli SET jumlah=jumlah+? WHERE idbeli= '"+idt+"'";
			// One call runs two statements: it inserts the line and adds the line amount to the
			// purchase total, which is bound a second time for the UPDATE.
			nmDb.updateData (nmDb.dbname(), qry, idti, idproduk, stok, hargabeli, hargabelijumlah, hargabelijumlah);
			
			this.stokExcel2026(idt, idti, idproduk, stok, hargabeli);
		}
	}
	
	/**
	 * Turns one purchase row into a line. Rows with an empty part number are skipped. The unit
	 * cost is the sale price less the discount percent, not the purchase-price column, which is
	 * trimmed but not written. For example, "Rp150,000" with "10%" gives 150000 − 15000 = 135000,
	 * and quantity 4 gives a line total of 540000. Both are passed on as text from
	 * `Double.toString`, e.g. "135000.0".
	 */
	public void produkExcel2026(String idt, String urut, String partno, String ket, String merk, String stok, String hargabeli, String disc, String hargajual, String ppn) throws SQLException, ClassNotFoundException {
		if (!partno.equals("")) {
			String barcode = "";
			
			hargajual=hargajual.replace(",", "").replace("Rp", "");
			double dhj = Double.parseDouble(hargajual);
			double dhbj;
					
					double dhb;
					
					if (!disc.equals("")) {
						disc=disc.replace("%", "");
						double dsc = Double.parseDouble(disc);
						
						dhb = dhj - (dhj * (dsc/100));
					} else {
						dhb = dhj;
					}
					
					dhbj = dhb * Double.parseDouble(stok);
					
					if (merk.equals("")) { merk="NO MERK"; }
					
					partno = nmDb.stringTrim(partno); ket = nmDb.stringTrim(ket); merk = nmDb.stringTrim(merk).toUpperCase(); stok = nmDb.stringTrim(stok);
							hargajual = nmDb.stringTrim(hargajual); hargabeli = nmDb.stringTrim(hargabeli);
					
					// The product key is the part number without dashes. A new product gets
					// idproduk as purchase id plus this key, zero stock, the sale price, the ppn
					// flag and the brand; an existing product is reused unchanged.
					barcode=partno.replace("-", "").trim();
					String idproduk = idt+barcode;
					ResultSet rset = nmDb.listData (nmDb.dbname(), "SELECT COUNT(*) FROM produk WHERE kode=?", barcode);
					rset.next();
					if (rset.getInt(1) == 0) {
						// The brand row must exist before the insert, because the product's merk
						// is looked up by brand name in the same statement.
						this.tambahExcelMerk(merk);

						qry = "INSERT INTO produk (idproduk, kode, part_no, ket, status, stok, hargajual, ppn, merk) VALUES "
								+ "(?, ?, ?, ?, 'y', '0', ?, ?, "
										+ "(SELECT idmerk FROM produk_merk WHERE nama=?)"
										+ ")";

						nmDb.updateData(nmDb.dbname(), qry, idproduk, barcode, partno, ket, hargajual, ppn, merk);
					} else {
						ResultSet rset1 = nmDb.listData (nmDb.dbname(), "SELECT idproduk FROM produk WHERE kode=?", barcode);
						rset1.next();
						idproduk = rset1.getString(1);
					}
					
					this.beliprodukExcel2026(idt, urut, idproduk, stok, Double.toString(dhb), Double.toString(dhbj));
		}
	}
	
	public void selesaiExcel2026(String idt) throws SQLException, ClassNotFoundException {
		// Marks the purchase 'selesai' and then posts the accounting entry; this ordering assumes
		// all lines are already in place.
		nmDb.updateData0 (nmDb.dbname(), "UPDATE beli SET status='selesai' WHERE idbeli='"+idt+"'");
		this.accExcel2026(idt);
	}

	public void stokExcel2026(String idt, String idti, String idproduk, String stok, String hargabeli) throws SQLException, ClassNotFoundException {
		//PRODUK STOK
		nmDb.updateData(nmDb.dbname(), "INSERT INTO produk_stok (idprodukstok, produk, idbeli, hargabeli, qty, xcreated) VALUES (?, ?, '"+idt+"', ?, ?, CURRENT_TIMESTAMP)", idti, idproduk, hargabeli, stok);
	}
	
	public void accExcel2026(String idt) throws SQLException, ClassNotFoundException {
		// Builds the accounting entry from the stored purchase header: fields 0, 2 and 3 form the
		// description, and field 2 is also converted from day-month-year to month-day-year for the
		// entry date. The amount is the purchase total from `beli.jumlahHarga`, passed through
		// `angkaReplace`.
		String[] p = beli.detail(idt);
		String ket = "Pembelian : No."+p[0]+"/ Tgl."+p[2]+"/ "+p[3];
		acc.transAcc("pembelian", p[8], idt, nmDb.ConvertDateDMYtoMDY(p[2]), ket, nmDb.angkaReplace(beli.jumlahHarga(idt)), "ObtaTia");
	}
	
	public void tambahExcelMerk(String merk) throws SQLException, ClassNotFoundException {
		// Adds a brand only when no row has exactly this name; the new id is the time to the
		// second with the upper-cased name appended. Callers here already pass an upper-cased
		// name, so the check and the stored name agree.
		qry = "SELECT COUNT(*) FROM produk_merk WHERE nama=?";
		ResultSet rset = nmDb.listData(nmDb.dbname(), qry, merk); rset.next();
		if (rset.getInt(1) == 0) {
			nmDb.updateData (nmDb.dbname(), "INSERT INTO produk_merk (idmerk, nama, xcreated) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS')||?, ?, CURRENT_TIMESTAMP)", merk.toUpperCase(), merk.toUpperCase());
		}
	}
	
	public String jumlahHargaBeli (String idj) throws SQLException, ClassNotFoundException {
		// Sums the line amounts of one purchase, giving '0' for a purchase without lines, and
		// leaves the result in `hsl`.
		qry = "SELECT COALESCE(SUM(jumlahharga),'0') FROM beliproduk WHERE beli='"+idj+"'";
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry);
		rset.next();
		hsl = rset.getString(1);
		
		return hsl;
	}

	//HAPUS ITEM
	public int hapus(String idp) throws SQLException, ClassNotFoundException { 
		// Removes the product row only; its stock batches and sale lines are not touched here.
		x = nmDb.updateData(nmDb.dbname(), "DELETE FROM produk WHERE idproduk=?", idp);
		return x;
	}
	
	//GANTI status
	public int status(String ids, String sta) throws SQLException, ClassNotFoundException {
		// Sets status to the given flag; `doPost` passes 'y' for active and 'n' for inactive.
		x = nmDb.updateData(nmDb.dbname(), "UPDATE produk SET status=? WHERE idproduk=?", sta, ids); return x;
	}
	
	//GANTI FOTO
	public int upload(HttpServletRequest request, String midp, String myfile, String lokf) throws SQLException, ClassNotFoundException {
		// Accepts a .jpg or .jpeg upload that is already stored in lokf. It moves the file to
		// lokf/produk/ under the name idproduk plus extension and records "pic/produk/<name>" on
		// the product. Any other extension has its uploaded file deleted and gives 0, as does an
		// empty file name.
		if (myfile == null || myfile.length() == 0) { x = 0; }
		else {
			String ext = "";
			int index = myfile.lastIndexOf(".");
			ext = myfile.substring(index + 1, myfile.length());
			ext = ext.toLowerCase();

			if (ext.equals("jpg") || ext.equals("jpeg")) {
				//HAPUS MY FILE
				File fdel = new File(lokf);
				if (fdel.exists()) { for (File file : fdel.listFiles()) { fdel.delete(); }	}
		
				String newname = midp+"."+ext;

				String awal = lokf + "/"+myfile;
				String baru = lokf + "/produk/"+newname;
				
				//delete old
				File f = new File(baru);
				// An existing picture under the target name is removed first, so the rename does
				// not meet a file already there.
				f.delete();
				
				//rename
				File f1 = new File(awal);
				File f2 = new File(baru);
				f1.renameTo(f2);


				//TAMBAH NAMA FOTO di DATABASE (myfile)
				x = nmDb.updateData(nmDb.dbname(), "UPDATE produk SET myfile=? WHERE idproduk=?", "pic/produk/"+newname, midp);
			}
			else { new File(lokf + "/"+myfile).delete(); x = 0; }
		}
		
		return x;
	}
	
	public String textColorPpn(String txt) {
		// Delegates entirely to `nmDb.textColorPpn`.
		return nmDb.textColorPpn(txt);
	}
	
	public String [][] listPpn(String ktgr) throws SQLException, ClassNotFoundException {
		// Lists products whose ppn flag, with null read as 'n', equals ktgr. It returns the same
		// 19 fields and ordering as `list`.
		qry = "SELECT idproduk, kode, part_no, ket, kontrak, uom, produk_ktgr, produk_nama, produk_kode, subtitute_part, "+
				"barubekas, COALESCE(status,'y'), COALESCE(myfile,'-'), "+
				"(SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) AS stok, "+
				"to_char(COALESCE(hargabeli,'0'),'999,999,999,999,999'), to_char(COALESCE(hargajual,'0'),'999,999,999,999,999'), COALESCE(lokasi,''), "
				+ "COALESCE(ppn,'n'), (SELECT nama FROM produk_merk WHERE idmerk=merk) FROM produk WHERE COALESCE(ppn,'n') = ? ORDER BY status desc, kode";
		
		String [][] lic = new String [nmDb.SizeRow(nmDb.dbname(), qry, ktgr)][19];
		String [] lic1 = null;
		int in = 0;
		
		ResultSet rset = nmDb.listData (nmDb.dbname(), qry, ktgr);
		while (rset.next()) {
			lic1 = new String[] {rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),
					rset.getString(10),rset.getString(11),rset.getString(12),rset.getString(13),rset.getString(14),rset.getString(15).replace(",", ".").trim(),rset.getString(16).replace(",", ".").trim(),
					rset.getString(17),rset.getString(18),rset.getString(19)};
			lic[in] = lic1;
			in = in + 1;
		}
		return lic;
	}
	
	public int gantiPpn(String idp, String ppn) throws SQLException, ClassNotFoundException {
		// Writes one product's ppn flag; `doPost` calls it once per checked product.
		qry = "UPDATE produk SET ppn = ? WHERE idproduk = ?";
		x = nmDb.updateData(nmDb.dbname(), qry, ppn, idp);

		return x;
	}
}
