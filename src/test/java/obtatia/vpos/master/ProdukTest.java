/*
 * Exercises products and stock through Produk's doPost actions and direct calls. It also covers
 * the Excel paths: purchase, part, barcode and price sheets uploaded as .xlsx, and the product
 * export. produkBerstok adds a supplier and reads a one-row purchase sheet, so a test starts with
 * a product holding one stock batch. id looks products up by code, the barcode without dashes.
 * Sale and purchase ids come from the clock, so tunggu separates inserts that would otherwise
 * share a second.
 */
package obtatia.vpos.master;

import static obtatia.vpos.Basis.GAGAL;
import static obtatia.vpos.Basis.OK;
import static obtatia.vpos.Basis.buku;
import static obtatia.vpos.Basis.jawab;
import static obtatia.vpos.Basis.minta;
import static obtatia.vpos.Basis.nilai;
import static obtatia.vpos.Basis.tunggu;
import static obtatia.vpos.Basis.unggah;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obtatia.vpos.Basis;
import obtatia.vpos.Excel;
import obtatia.vpos.ExcelUpload;
import obtatia.vpos.trans.Pembelian;
import obtatia.vpos.trans.Penjualan;

// Products and stock
public class ProdukTest {

	@BeforeAll
	static void siapkan() throws Exception {
		Basis.siapkan();
	}

	static String kirim(HttpServletRequest r) throws Exception {
		// The response only receives text the tests never read; the returned string is what gets
		// checked.
		return new Produk().doPost(r, jawab(new StringWriter(), new int[1]), "ObtaTia");
	}

	static String id(String kode) throws Exception {
		return nilai("SELECT idproduk FROM produk WHERE kode='" + kode + "'");
	}

	static boolean ada(String[][] daftar, String idp) {
		return Arrays.stream(daftar).anyMatch(b -> b[0].equals(idp));
	}

	// a purchase sheet: supplier in A1, PPN in B2, "NO" in A3, the rows from row 4
	static byte[] lembarBeli(String suplier, String ppn, String[]... baris) throws Exception {
		// Three heading rows come first, so the given rows start at index 3, the sheet's fourth
		// row.
		String[][] b = new String[baris.length + 3][];
		b[0] = new String[] {suplier};
		b[1] = new String[] {"PPN", ppn};
		b[2] = new String[] {"NO", "PART NO", "DESCRIPTION", "MERK", "QTY", "HARGA", "DISC", "HARGA BELI"};
		System.arraycopy(baris, 0, b, 3, baris.length);
		return buku(b);
	}

	// a product with one stock batch, bought from a purchase sheet
	public static String produkBerstok(String suplier, String part, String qty, String harga) throws Exception {
		tunggu();
		new Suplier().aksi("tambah", null, suplier, "Solo", "1");
		File f = File.createTempFile("beli", ".xlsx");
		// A 10% disc on a price of 10000 gives the 9.000 batch price that stokBatch checks.
		Files.write(f.toPath(), lembarBeli(suplier, "n", new String[] {"1", part, "Barang " + part, "ACME", qty, harga, "10%", harga}));
		assertEquals(1, new Produk().readExcel(f.getPath()));
		// For example, part HJ-1 is stored with code HJ1.
		return id(part.replace("-", ""));
	}

	@Test
	void dataProduk() throws Exception {
		tunggu();
		assertEquals(OK, kirim(minta("tomb", "submit-barcode", "barcode", "PX-100")));
		// a barcode that exists already is not added again
		tunggu();
		// PX100 is the code PX-100 was stored under, so this barcode counts as a duplicate and the
		// count stays 1.
		assertEquals(GAGAL, kirim(minta("tomb", "submit-barcode", "barcode", "PX100")));
		assertEquals("1", nilai("SELECT COUNT(*) FROM produk WHERE kode='PX100'"));
		tunggu();
		assertEquals(OK, kirim(minta("tomb", "submit-barcode", "barcode", "PX-200")));
		String a = id("PX100");
		String b = id("PX200");
		assertEquals("PX-100", new Produk().detail("PX100")[2]);

		new Merk().aksi("tambah", null, "Federal Parts");
		String m = nilai("SELECT idmerk FROM produk_merk WHERE nama='FEDERAL PARTS'");
		// Every field of the product form is sent, and detailId returns the brand by its name.
		assertEquals(OK, kirim(minta("tomb", "submit-produk", "idp", a, "kode", "PX-100", "partno", "PX-100", "ket", "Rantai O'ring", "produk_ktgr", "RANTAI", "lokasi", "R1", "ppn1", "y", "merk", m)));
		String[] d = new Produk().detailId(a);
		assertEquals(Arrays.asList("PX100", "PX-100", "Rantai O'ring", "RANTAI", "R1", "y", "FEDERAL PARTS"), Arrays.asList(d[1], d[2], d[3], d[6], d[14], d[15], d[16]));
		// another product's barcode is refused
		assertEquals(GAGAL, kirim(minta("tomb", "submit-produk", "idp", b, "kode", "PX-100", "partno", "PX-100", "ket", "x", "produk_ktgr", "x", "lokasi", "x", "ppn1", "n", "merk", m)));

		assertEquals(a, new Produk().list_cari("o'ring", null)[0][0]);
		// The second argument filters on the ppn flag: a has y, so it shows under y and not under
		// n, while b keeps n.
		assertTrue(ada(new Produk().list_cari("FEDERAL", "y"), a));
		assertFalse(ada(new Produk().list_cari("federal", "n"), a));
		assertTrue(ada(new Produk().list_cari("px200", "n"), b));
		assertTrue(ada(new Produk().list(), b));

		assertEquals(OK, kirim(minta("tomb", "status-nonaktif", "idp", a)));
		// Column 11 of a search row holds the active flag.
		assertEquals("n", new Produk().list_cari("PX100", null)[0][11]);
		assertEquals(OK, kirim(minta("tomb", "status-aktif", "idp", a)));
		assertEquals("y", new Produk().list_cari("PX100", null)[0][11]);

		// Several products change at once by repeating the ppn field.
		assertEquals(OK, kirim(minta("tomb", "ppn-yes", "ppn", a, "ppn", b)));
		assertTrue(ada(new Produk().listPpn("y"), a) && ada(new Produk().listPpn("y"), b));
		assertEquals(OK, kirim(minta("tomb", "ppn-no", "ppn", a, "ppn", b)));
		assertTrue(ada(new Produk().listPpn("n"), a) && ada(new Produk().listPpn("n"), b));

		// Likewise, hapus takes repeated idh values.
		assertEquals(OK, kirim(minta("tomb", "hapus", "idh", a, "idh", b)));
		assertEquals("0", nilai("SELECT COUNT(*) FROM produk WHERE kode IN ('PX100','PX200')"));
	}

	@Test
	void gantiHargaJual() throws Exception {
		String idp = produkBerstok("PT Harga", "HJ-1", "5", "10000");
		// sales and purchases share the journal's transaction ids, which come from the time
		tunggu();
		Penjualan jual = new Penjualan();
		// buka stays unpaid and tutup is paid below, so the price change meets one open and one
		// finished sale.
		String buka = jual.idjual("ObtaTia", "n", "reguler");
		tunggu();
		String tutup = jual.idjual("ObtaTia", "n", "reguler");
		assertEquals(OK, new Penjualan().doPostJual(minta("idj", buka, "tomb", "jualmobile", "idp", idp, "qty", "2"), "ObtaTia"));
		assertEquals(OK, new Penjualan().doPostJual(minta("idj", tutup, "tomb", "jualmobile", "idp", idp, "qty", "1"), "ObtaTia"));
		new Penjualan().bayar(tutup, "10000", "10000", "0", "ObtaTia");

		assertEquals(OK, kirim(minta("tomb", "ganti-hargajual", "idp", idp, "nil", "12.000")));
		assertEquals("12.000", new Produk().detailId(idp)[13]);
		// the open sale is repriced, the finished one is not
		assertEquals("24.000", new Penjualan().listItem(buka)[0][13]);
		assertEquals("24.000", new Penjualan().detail(buka)[9]);
		// The paid sale keeps its one item at the old price of 10000.
		assertEquals("10.000", new Penjualan().listItem(tutup)[0][13]);
		assertTrue(Arrays.stream(new Produk().gfxJual(idp)).anyMatch(b -> "12000".equals(b[1])));

		assertEquals(1, new Produk().hargajual(idp, "13.000"));
		// hargajual rewrites the open sale's total too: 2 × 13000 = 26000, stored unformatted.
		assertEquals("26000", nilai("SELECT jumlah FROM jual WHERE idjual='" + buka + "'"));

		// with no open sale the price changes and no sale is touched
		new Penjualan().bayar(buka, "26000", "26000", "0", "ObtaTia");
		assertEquals(OK, kirim(minta("tomb", "ganti-hargajual", "idp", idp, "nil", "15.000")));
		assertEquals("15.000", new Produk().detailId(idp)[13]);
		// With buka paid, no open sale is left to reprice.
		assertEquals("26.000", new Penjualan().listItem(buka)[0][13]);
	}

	@Test
	void stokBatch() throws Exception {
		String idp = produkBerstok("PT Stok", "ST-1", "5", "10000");
		String[][] s = new Produk().listStok(idp);
		assertEquals(1, s.length);
		// One batch of 5 at 10000 less 10% gives 9.000, with status proses.
		assertEquals(Arrays.asList("9.000", "5", "proses"), Arrays.asList(s[0][1], s[0][2], s[0][3]));
		String[] j = new Produk().getProdukStokJual(idp);
		// The same batch unformatted: its id, 9000 and 5.
		assertEquals(Arrays.asList(s[0][0], "9000", "5"), Arrays.asList(j));
		assertEquals("9000", new Produk().getHargaProdukStok(j[0]));
		assertEquals("9000.0", new Produk().gfxBeli(idp)[0][1]);

		// Against the batch's 5, the first pair of values passes and the second fails.
		assertTrue(new Produk().cekStok(j[0], "0", "5"));
		assertFalse(new Produk().cekStok(j[0], "1", "7"));
		new Produk().updateStok(j[0], "0", "5");
		// an emptied batch is no longer sold from
		assertEquals("0", new Produk().getProdukStokJual(idp)[2]);
		new Produk().statusStokProses(j[0]);
		new Produk().statusStokSelesai(j[0]);
		assertEquals("selesai", new Produk().listStok(idp)[0][3]);
		new Produk().statusStokProses(j[0]);
		// An empty batch stays selesai when asked to go back to proses.
		assertEquals("selesai", new Produk().listStok(idp)[0][3]);
		new Produk().updateStok(j[0], "2", "0");
		new Produk().statusStokProses(j[0]);
		// Once the batch holds 2 again it can reopen, and it then cannot be closed while stock
		// remains.
		assertEquals(Arrays.asList("2", "proses"), Arrays.asList(new Produk().listStok(idp)[0][2], new Produk().listStok(idp)[0][3]));
		new Produk().statusStokSelesai(j[0]);
		assertEquals("proses", new Produk().listStok(idp)[0][3]);
	}

	@Test
	void imporExcel() throws Exception {
		tunggu();
		new Suplier().aksi("tambah", null, "PT Excel", "Solo", "1");
		new Merk().aksi("tambah", null, "NTN");
		// two new brands in one sheet, one of them typed twice in small letters
		byte[] beli = lembarBeli("PT Excel", "y",
				new String[] {"1", "EB-1", "Bearing", "NTN", "4", "50,000", "10%", "45000"},
				new String[] {"2", "EB-2", "Seal O'ring", "", "2", "Rp30000", "", "30000"},
				new String[] {"3", "EB-3", "Busi", "bosch", "1", "10000", "", "10000"},
				new String[] {"4", "EB-4", "Filter", "Mahle", "1", "10000", "", "10000"},
				new String[] {"5", "EB-5", "Relay", "bosch", "1", "10000", "", "10000"});
		// The purchase total is 4×45000 + 2×30000 + 3×10000 = 270000, taken from the HARGA BELI
		// column.
		assertEquals(OK, kirim(unggah(null, "beli.xlsx", beli)));
		String idb = nilai("SELECT idbeli FROM beli WHERE suplier=(SELECT idsuplier FROM suplier WHERE nama='PT Excel')");
		// detail gives the status, the formatted total and the PPN flag from B2.
		assertEquals(Arrays.asList("selesai", "270.000", "y"), Arrays.asList(new Pembelian().detail(idb)[6], new Pembelian().detail(idb)[4], new Pembelian().detail(idb)[8]));
		assertEquals(5, new Pembelian().list_item(idb).length);
		assertEquals("NTN", new Produk().detail("EB1")[16]);
		// A blank brand becomes NO MERK. New brands are added in capitals, and bosch typed twice
		// yields one BOSCH row.
		assertEquals("NO MERK", new Produk().detail("EB2")[16]);
		assertEquals("BOSCH", new Produk().detail("EB3")[16]);
		assertEquals("MAHLE", new Produk().detail("EB4")[16]);
		assertEquals("BOSCH", new Produk().detail("EB5")[16]);
		assertEquals("1", nilai("SELECT COUNT(*) FROM produk_merk WHERE nama='BOSCH'"));
		// The selling price is read from HARGA with its comma separator: 50,000 becomes 50.000.
		assertEquals("50.000", new Produk().detail("EB1")[13]);
		assertEquals("4", new Produk().getProdukStokJual(id("EB1"))[2]);
		// The Rp prefix is stripped, so EB-2's batch price is 30000.
		assertEquals("30000", new Produk().getProdukStokJual(id("EB2"))[1]);
		assertEquals("4", nilai("SELECT COUNT(*) FROM acc_journal WHERE idjournal='" + idb + "' AND nil=270000"));

		tunggu();
		// A sheet headed PART NO with two blank rows, so product rows start on the fourth row. A
		// leading dash on a category is dropped, as EP-2 shows.
		assertEquals(OK, kirim(unggah(null, "part.xlsx", buku(new String[] {"PART NO"}, new String[] {""}, new String[] {""},
				new String[] {"EP-1", "Gasket", "KSP", "", "set", "MESIN", "GASKET", "G1", "EP-9"},
				new String[] {"EP-2", "Piston", "KSP", "", "pcs", "-MESIN", "PISTON", "P1", ""}))));
		assertEquals(Arrays.asList("Gasket", "KSP", "set", "MESIN", "GASKET", "G1", "EP-9"), Arrays.asList(Arrays.copyOfRange(new Produk().detail("EP1"), 3, 10)));
		assertEquals("MESIN", new Produk().detail("EP2")[6]);

		assertEquals(OK, kirim(unggah(null, "barcode.xlsx", buku(new String[] {"Barcode"}, new String[] {""}, new String[] {""},
				new String[] {"899001", "EC-1", "Oli", "OLI", "3", "B1", "Rp. 12,000.00"},
				new String[] {"899002", "EC-2", "Gemuk", "OLI", "", "B2", "5000"}))));
		// "Rp. 12,000.00" comes out as 12.000.
		assertEquals(Arrays.asList("EC-1", "Oli", "12.000", "B1"), Arrays.asList(new Produk().detail("899001")[2], new Produk().detail("899001")[3], new Produk().detail("899001")[13], new Produk().detail("899001")[14]));
		// A blank fifth column gives 0 in this field.
		assertEquals("0", new Produk().detail("899002")[11]);

		// the selling price sheet: part no in column B, price in column F
		assertEquals(OK, new ExcelUpload().doPost(unggah(null, "harga.xlsx", buku(new String[] {"GANTI-HARGA-JUAL"}, new String[] {"NO"},
				new String[] {"1", "EP-1", "", "", "", "75000"}, new String[] {"2", "899001", "", "", "", "Rp13,500"})), jawab(new StringWriter(), new int[1]), "ObtaTia"));
		// Price rows start after the NO row. Both a part number and a barcode are matched, and
		// Rp13,500 gives 13.500.
		assertEquals("75.000", new Produk().detail("EP1")[13]);
		assertEquals("13.500", new Produk().detail("899001")[13]);

		// an upload that isn't .xlsx changes nothing
		String jumlah = nilai("SELECT COUNT(*) FROM produk");
		// A .csv and an .xls upload both give GAGAL, and the product count stays the same.
		assertEquals(GAGAL, kirim(unggah(null, "barcode.csv", "899003,x".getBytes())));
		assertEquals(GAGAL, new ExcelUpload().doPost(unggah(null, "harga.xls", "x".getBytes()), jawab(new StringWriter(), new int[1]), "ObtaTia"));
		assertEquals(jumlah, nilai("SELECT COUNT(*) FROM produk"));
		assertEquals("75.000", new Produk().detail("EP1")[13]);
		// no upload stays in the served folder
		for (String f : new String[] {"beli.xlsx", "harga.xlsx", "barcode.csv", "harga.xls"}) {
			// Each file is expected to be gone from vpos/myfile after processing, whether it was
			// read or refused.
			assertFalse(Files.exists(Paths.get(Basis.webapp, "vpos/myfile", f)), f);
		}
	}

	@Test
	void eksporExcel() throws Exception {
		// twelve products or more, so that the rows pass 000009
		String[][] part = new String[15][];
		part[0] = new String[] {"PART NO"};
		for (int i = 1; i < 15; i++) {
			// Rows 1 and 2 stay blank as the part sheet needs, and rows 3 to 14 hold EX-1 to
			// EX-12.
			part[i] = new String[] {i < 3 ? "" : "EX-" + (i - 2)};
		}
		assertEquals(OK, kirim(unggah(null, "part.xlsx", buku(part))));
		// The base path ends with a slash because the returned web path, vpos/myfile/Produk.xlsx,
		// is where the file is read back from under it.
		String link = new Excel().createProduk(Paths.get(Basis.webapp).toAbsolutePath() + "/");
		assertEquals("/vpos/myfile/Produk.xlsx", link);
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(Paths.get(Basis.webapp, link)))) {
			boolean ada = false;
			for (int r = 1; r <= wb.getSheetAt(0).getLastRowNum(); r++) {
				ada |= "EX-1".equals(wb.getSheetAt(0).getRow(r).getCell(1).getStringCellValue());
				// Column A numbers the rows with six digits, so row 10 holds 000010.
				assertEquals(String.format("%06d", r), wb.getSheetAt(0).getRow(r).getCell(0).getStringCellValue());
			}
			assertTrue(ada);
			assertEquals("KODE PART", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
		}
	}
}
