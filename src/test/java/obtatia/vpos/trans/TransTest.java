/*
 * Integration tests that drive the purchase, sale, journal, dashboard and stock-check code through
 * its form handlers and read methods against one shared database. Form fields go in as name/value
 * pairs through minta, and handler answers are compared with OK or GAGAL. Outcomes are checked
 * with direct SQL through nilai and with the classes' own list and detail arrays. Each test
 * creates its own suppliers, products and customers under distinct names, and dashboard figures
 * are compared as increases over a baseline, so the tests do not depend on rows left by one
 * another.
 */
package obtatia.vpos.trans;

import static obtatia.vpos.Basis.GAGAL;
import static obtatia.vpos.Basis.OK;
import static obtatia.vpos.Basis.minta;
import static obtatia.vpos.Basis.nilai;
import static obtatia.vpos.Basis.tunggu;
import static obtatia.vpos.master.ProdukTest.produkBerstok;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obtatia.vpos.Acc;
import obtatia.vpos.Basis;
import obtatia.vpos.Dashboard;
import obtatia.vpos.ErrorCheck;
import obtatia.vpos.master.Cust;
import obtatia.vpos.master.CustKtgr;
import obtatia.vpos.master.Produk;
import obtatia.vpos.master.Suplier;

// Purchases, sales, journal, dashboard and maintenance
public class TransTest {

	/**
	 * Runs once for the whole class, so every test below works on the same database state.
	 */
	@BeforeAll
	static void siapkan() throws Exception {
		Basis.siapkan();
	}

	/**
	 * Sends the pairs to the purchase handler as user ObtaTia and returns its answer unchanged, so
	 * callers can compare it with OK or GAGAL.
	 */
	static String beli(String... f) throws Exception {
		return new Pembelian().doPost(minta(f), "ObtaTia");
	}

	static String jual(String idj, String... f) throws Exception {
		// copyOf pads the two-element prefix with nulls up to the full length, and arraycopy then
		// fills those slots from index 2; for example, jual("J1", "tomb", "hapus") sends {"idj",
		// "J1", "tomb", "hapus"}.
		String[] g = Arrays.copyOf(new String[] {"idj", idj}, f.length + 2);
		System.arraycopy(f, 0, g, 2, f.length);
		return new Penjualan().doPostJual(minta(g), "ObtaTia");
	}

	// a new open sale; its id, like the journal's, comes from the time
	static String bukaJual(String ppn, String media) throws Exception {
		// tunggu comes before idjual because, as penjualanDanBayar checks, a second open within
		// the same second gives an empty id instead of a sale.
		tunggu();
		return new Penjualan().idjual("ObtaTia", ppn, media);
	}

	static String jurnal(String idt, String akun) throws Exception {
		// Gives side and amount joined by a slash, such as "debet/35000", for the one row of this
		// transaction on this account.
		return nilai("SELECT ktgrkas||'/'||nil FROM acc_journal WHERE idjournal='" + idt + "' AND idakun='" + akun + "'");
	}

	static long angka(String s) {
		// Drops the thousands dots of a formatted figure, so "64.000" becomes 64000, and null
		// becomes 0.
		return s == null ? 0 : Long.parseLong(s.replace(".", ""));
	}

	@Test
	void pembelian() throws Exception {
		tunggu();
		new Suplier().aksi("tambah", null, "PT Beli", "Solo", "1");
		String sup = nilai("SELECT idsuplier FROM suplier WHERE nama='PT Beli'");
		new Produk().tambah_barcode("PB-A");
		tunggu();
		new Produk().tambah_barcode("PB-B");
		// The stored product code has no dash, so the product added as "PB-A" is found under
		// "PBA".
		String a = nilai("SELECT idproduk FROM produk WHERE kode='PBA'");
		String b = nilai("SELECT idproduk FROM produk WHERE kode='PBB'");
		String idt = "B" + System.currentTimeMillis();
		String tgl = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		assertEquals(OK, beli("tomb", "submit-pembelian", "idt", idt, "nom", "P-01", "tgl", tgl, "spl", sup, "ppn", "n"));
		// 2 × 10.000 gives 20.000; the next line adds 3 × 5.000 = 15.000, so the purchase totals
		// 35.000 at detail index 4.
		assertEquals(OK, beli("tomb", "beli", "idt", idt, "pdk", a, "qty", "2", "hrb", "10.000", "jml", "20.000"));
		tunggu();
		assertEquals(OK, beli("tomb", "beli", "idt", idt, "pdk", b, "qty", "3", "hrb", "5.000", "jml", "15.000"));
		// a product is added only once to a purchase
		tunggu();
		assertEquals(GAGAL, beli("tomb", "beli", "idt", idt, "pdk", a, "qty", "1", "hrb", "10.000", "jml", "10.000"));
		String[][] item = new Pembelian().list_item(idt);
		assertEquals(2, item.length);
		assertEquals("35.000", new Pembelian().detail(idt)[4]);
		assertEquals(OK, beli("tomb", "hapus-item", "idt", idt, "idti", item[1][0]));
		assertEquals("20.000", new Pembelian().detail(idt)[4]);
		assertEquals(OK, beli("tomb", "beli", "idt", idt, "pdk", b, "qty", "3", "hrb", "5.000", "jml", "15.000"));

		// done: stock batches and the purchase journal
		assertEquals(OK, beli("tomb", "ganti-status", "idt", idt, "sts", "selesai"));
		// Index 1 is the batch price and index 2 its quantity, both unformatted, taken from the
		// purchase lines when the purchase completes.
		assertEquals(Arrays.asList("10000", "2"), Arrays.asList(new Produk().getProdukStokJual(a)).subList(1, 3));
		assertEquals(Arrays.asList("5000", "3"), Arrays.asList(new Produk().getProdukStokJual(b)).subList(1, 3));
		// Completion books four rows: accounts 20 and 22 debited and accounts 10 and 17 credited,
		// each for the full 35000.
		assertEquals("debet/35000", jurnal(idt, "20"));
		assertEquals("kredit/35000", jurnal(idt, "10"));
		assertEquals("debet/35000", jurnal(idt, "22"));
		assertEquals("kredit/35000", jurnal(idt, "17"));
		// done twice: nothing is booked again
		assertEquals(GAGAL, beli("tomb", "ganti-status", "idt", idt, "sts", "selesai"));
		assertEquals("4", nilai("SELECT COUNT(*) FROM acc_journal WHERE idjournal='" + idt + "'"));
		// the product follows its batches, and one without a brand sells as NO MERK
		assertEquals(Arrays.asList("2", "10.000"), Arrays.asList(new Produk().detailId(a)).subList(11, 13));
		String j = bukaJual("n", "reguler");
		assertEquals(OK, jual(j, "tomb", "tambah-barcode", "barcode", "PBA"));
		// Selling one by barcode lowers the product's stock from 2 to 1.
		assertEquals("1", new Produk().detailId(a)[11]);
		assertEquals("NO MERK", new Penjualan().listItem(j)[0][6]);
		// Each item in the print data is code, name, brand, discount, quantity and a final field,
		// joined by underscores and closed by a semicolon; this product has no name, so its name
		// prints as null.
		assertTrue(new Penjualan().dataPrint(j).endsWith("&kata_item=PB-A_null_NO MERK_0_1_kurang;"));

		String[] bt = tgl.split("/");
		String[][] daftar = new Pembelian().list(bt[2], bt[0], "n", sup);
		assertEquals(1, daftar.length);
		// Columns 0, 1, 4, 5 and 6 are id, number, supplier, formatted total and status.
		assertEquals(Arrays.asList(idt, "P-01", "PT Beli", "35.000", "selesai"), Arrays.asList(daftar[0][0], daftar[0][1], daftar[0][4], daftar[0][5], daftar[0][6]));
		assertEquals("35.000", new Pembelian().listJumlahHarga(bt[2], bt[0], "n", sup));
		// The purchase was entered with ppn "n", so filtering on "y" finds nothing.
		assertEquals(0, new Pembelian().list(bt[2], bt[0], "y", sup).length);
		// With null year and month and supplier "all", the list is not narrowed to this supplier
		// or month.
		assertTrue(Arrays.stream(new Pembelian().list(null, null, null, "all")).anyMatch(r -> r[0].equals(idt)));

		// cancelled: its items go; deleted: the purchase and its journal go
		String idt2 = idt + "-2";
		assertEquals(OK, beli("tomb", "submit-pembelian", "idt", idt2, "nom", "P-02", "tgl", tgl, "spl", sup, "ppn", "n"));
		tunggu();
		assertEquals(OK, beli("tomb", "beli", "idt", idt2, "pdk", a, "qty", "1", "hrb", "10.000", "jml", "10.000"));
		// an item of another purchase is not deleted
		assertEquals(GAGAL, beli("tomb", "hapus-item", "idt", idt, "idti", new Pembelian().list_item(idt2)[0][0]));
		assertEquals(Arrays.asList("35.000", "10.000"), Arrays.asList(new Pembelian().detail(idt)[4], new Pembelian().detail(idt2)[4]));
		assertEquals(OK, beli("tomb", "ganti-status", "idt", idt2, "sts", "batal"));
		assertEquals(0, new Pembelian().list_item(idt2).length);
		assertEquals("batal", new Pembelian().detail(idt2)[6]);
		assertEquals(OK, beli("tomb", "hapus", "idt", idt));
		// Deleting the purchase also removes the four journal rows booked on completion.
		assertEquals("0", nilai("SELECT COUNT(*) FROM beli WHERE idbeli='" + idt + "'"));
		assertEquals("0", nilai("SELECT COUNT(*) FROM acc_journal WHERE idjournal='" + idt + "'"));
	}

	@Test
	void penjualanDanBayar() throws Exception {
		// Returns the new product's id with one batch of 5 at 10000; the second product has 3 at
		// 20000.
		String a = produkBerstok("PT Jual", "PJ-1", "5", "10000");
		String b = produkBerstok("PT Jual 2", "PJ-2", "3", "20000");
		Dashboard d = new Dashboard();
		String[] rekap = d.rekapJual(null, null, null);
		String[] tunai = d.jumlahBayarRekening("null", "null", "null", "y", "reguler");
		String[] profit = d.profitToday();

		tunggu();
		Penjualan buka = new Penjualan();
		String j = buka.idjual("ObtaTia", "y", "reguler");
		// a second sale in the same second is not opened, and gives no id
		assertEquals("", buka.idjual("ObtaTia", "y", "reguler"));
		assertEquals(OK, jual(j, "tomb", "tambah-barcode", "barcode", "PJ1"));
		tunggu();
		assertEquals(OK, jual(j, "tambahitem", "1", "idp", b));
		String[][] it = new Penjualan().listItem(j);
		assertEquals(2, it.length);
		// a quantity and a discount changed
		assertEquals(OK, jual(j, "tomb", "ganti", "idjp", it[1][0], "idprodukstok", it[1][15], "hrgjml", "20.000", "hrg", "20.000", "dsc", "10", "qty0", "1", "qty", "3"));
		it = new Penjualan().listItem(j);
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(it[0][1], it[1][1]));
		assertEquals(Arrays.asList("3", "10", "2.000", "18.000", "54.000", "54.000", "0"), Arrays.asList(it[1][7], it[1][8], it[1][11], it[1][12], it[1][13], it[1][14], it[1][16]));
		// 10.000 for the first line plus 54.000 for the second gives 64.000.
		assertEquals("64.000", new Penjualan().detail(j)[9]);
		assertEquals(OK, jual(j, "tomb", "ganti-pembayaran", "sts", "TUNAI"));

		// paid: done, the emptied batch closed, the sales and cost journals posted
		assertEquals(OK, jual(j, "tomb", "bayar", "nil", "64.000", "bayar", "70.000", "sisa", "6.000"));
		String[] dt = new Penjualan().detail(j);
		assertEquals(Arrays.asList("selesai", "64.000", "70.000", "6.000", "63.000"), Arrays.asList(dt[12], dt[9], dt[10], dt[11], dt[24]));
		// All 3 of b's batch were sold, so its status becomes selesai, while a's batch, at 4 of 5,
		// stays proses.
		assertEquals("selesai", new Produk().listStok(b)[0][3]);
		assertEquals(Arrays.asList("4", "proses"), Arrays.asList(new Produk().listStok(a)[0][2], new Produk().listStok(a)[0][3]));
		assertEquals("8", nilai("SELECT COUNT(*) FROM acc_journal WHERE idjournal='" + j + "'"));
		assertEquals("debet/64000", jurnal(j, "16"));
		assertEquals("kredit/64000", jurnal(j, "68"));
		assertEquals("debet/63000", jurnal(j, "71"));
		assertEquals("kredit/63000", jurnal(j, "21"));

		String print = new Penjualan().dataPrint(j);
		assertTrue(print.startsWith("&kata_header="), print);
		assertTrue(print.endsWith("&kata_item=PJ-1_Barang PJ-1_ACME_0_1_kurang;PJ-2_Barang PJ-2_ACME_10_3_kurang;"), print);
		assertFalse(Arrays.stream(new Penjualan().list(null, null, null, null, null)).anyMatch(r -> r[0].equals(j)));
		// The sale date is day first, so tg[2], tg[1] and tg[0] are the year, month and day that
		// list and jumlahBayarRekening take.
		String[] tg = dt[1].split("/");
		assertTrue(Arrays.stream(new Penjualan().list(tg[2], tg[1], tg[0], "y", "reguler")).anyMatch(r -> r[0].equals(j) && r[6].equals("64.000")));
		assertFalse(new Penjualan().nom().equals(dt[0]));

		// the dashboard and the daily recap on that sale
		assertEquals(angka(rekap[0]) + 64000, angka(d.rekapJual(null, null, null)[0]));
		assertEquals(angka(rekap[18]) + 64000, angka(d.rekapJual("null", "null", "null")[18]));
		assertEquals(angka(tunai[2]) + 64000, angka(d.jumlahBayarRekening(tg[2], tg[1], tg[0], "y", "reguler")[2]));
		assertEquals(angka(tunai[3]) + 64000, angka(d.jumlahBayarRekening(null, null, null, "y", "reguler")[3]));
		assertTrue(Arrays.stream(d.listJualBayar(null, null, null, "TUNAI")).anyMatch(r -> r[0].equals(j)));
		String[] p = d.profitToday();
		// Index 0 rises by the 64000 sold and index 1 by 1000, which is 64000 less the 63000 cost.
		assertEquals(Long.parseLong(profit[0]) + 64000, Long.parseLong(p[0]));
		assertEquals(Long.parseLong(profit[1]) + 1000, Long.parseLong(p[1]));
		assertTrue(Arrays.stream(d.produk_jual_list()).anyMatch(r -> r[0] != null && r[0].equals("Barang PJ-2") && r[1].equals("3")));
	}

	@Test
	void gantiBatalHapus() throws Exception {
		String a = produkBerstok("PT Batal", "PG-1", "4", "10000");
		String j = bukaJual("n", "reguler");
		// Selling 3 from a batch of 4 leaves 1 in the batch.
		assertEquals(OK, jual(j, "tomb", "jualmobile", "idp", a, "qty", "3"));
		assertEquals("1", new Produk().listStok(a)[0][2]);
		assertEquals(OK, jual(j, "tomb", "ganti-media", "sts", "online"));
		assertEquals(OK, jual(j, "tomb", "ganti-resi", "sts", "R-1"));
		assertEquals(OK, jual(j, "tomb", "ganti-keterangan", "sts", "kirim sore"));
		assertEquals(OK, jual(j, "tomb", "ganti-pembayaran", "sts", "BCA-RINA WULANDARI"));
		assertEquals(OK, jual(j, "tomb", "ganti-konsumen", "nama", "Ma'ruf ", "almt", "Solo", "telp", "08"));
		String[] dt = new Penjualan().detail(j);
		assertEquals(Arrays.asList("online", "BCA-RINA WULANDARI", "R-1", "kirim sore", "Ma'ruf", "Solo"), Arrays.asList(dt[6], dt[8], dt[15], dt[16], dt[18], dt[19]));

		tunggu();
		new Cust().aksi("tambah", null, "Rudi", "Solo", "1", "9", "0000");
		String c = nilai("SELECT idcust FROM cust WHERE nama='Rudi'");
		assertEquals(OK, jual(j, "tomb", "submit-ganti", "idc", c, "media", "offline", "bayar", "TUNAI"));
		dt = new Penjualan().detail(j);
		assertEquals(Arrays.asList(c, "Rudi", "offline", "TUNAI", "member"), Arrays.asList(dt[2], dt[3], dt[6], dt[8], dt[21]));
		// Setting the customer to "0000" makes the sale's customer type umum instead of member.
		assertEquals(OK, jual(j, "updatekonsumen", "1", "idc", "0000"));
		assertEquals("umum", new Penjualan().detail(j)[21]);

		// a cancelled sale returns its stock
		assertEquals(OK, jual(j, "tomb", "ganti-status", "sts", "batal"));
		assertEquals("batal", new Penjualan().detail(j)[12]);
		assertEquals(0, new Penjualan().listItem(j).length);
		assertEquals("4", new Produk().listStok(a)[0][2]);

		// a line set to 0 goes and the lines after it move up; a deleted sale's stock goes back to its batches
		String b = produkBerstok("PT Batal 2", "PG-2", "2", "10000");
		String j3 = bukaJual("n", "reguler");
		// Each product sells 1 per line, so a's batch goes from 4 to 2 and b's from 2 to 1.
		for (String p : new String[] {a, b, a}) {
			tunggu();
			assertEquals(OK, jual(j3, "tomb", "jualmobile", "idp", p, "qty", "1"));
		}
		String[] x = new Penjualan().listItem(j3)[0];
		assertEquals(OK, jual(j3, "tomb", "ganti", "idjp", x[0], "idprodukstok", x[15], "hrgjml", "10.000", "hrg", "10.000", "dsc", "0", "qty0", "1", "qty", "0"));
		String[][] it = new Penjualan().listItem(j3);
		assertEquals(Arrays.asList("1", b, "2", a), Arrays.asList(it[0][1], it[0][2], it[1][1], it[1][2]));
		String j4 = bukaJual("n", "reguler");
		assertEquals(OK, jual(j3, "tomb", "hapus"));
		assertEquals("0", new Penjualan().detail(j3)[0]);
		// the next receipt number is not one in use
		assertFalse(new Penjualan().detail(bukaJual("n", "reguler"))[0].equals(new Penjualan().detail(j4)[0]));
		// The removed line and the deleted sale each return one unit of a, giving 2 + 1 + 1 = 4,
		// and b's one unit returns to give 2.
		assertEquals(Arrays.asList("4", "2"), Arrays.asList(new Produk().listStok(a)[0][2], new Produk().listStok(b)[0][2]));
	}

	@Test
	void hargaMemberDanStokHabis() throws Exception {
		String a = produkBerstok("PT Diskon", "PD-1", "10", "10000");
		new CustKtgr().aksi("tambah", null, "member kurang", "10", "kurang");
		tunggu();
		new CustKtgr().aksi("tambah", null, "member tambah", "5", "tambah");
		// The category is looked up in upper case although it was added in lower case.
		new Cust().aksi("tambah", null, "Member Satu", "Solo", "1", "1", nilai("SELECT idcustktgr FROM cust_ktgr WHERE nama='MEMBER KURANG'"));
		tunggu();
		new Cust().aksi("tambah", null, "Member Dua", "Solo", "1", "2", nilai("SELECT idcustktgr FROM cust_ktgr WHERE nama='MEMBER TAMBAH'"));

		String j1 = bukaJual("n", "reguler");
		assertEquals(OK, jual(j1, "updatekonsumen", "1", "idc", nilai("SELECT idcust FROM cust WHERE nama='Member Satu'")));
		assertEquals(OK, jual(j1, "tomb", "jualmobile", "idp", a, "qty", "2"));
		String[] it = new Penjualan().listItem(j1)[0];
		// The "kurang" category takes 10% off 10.000, giving 9.000, and 2 × 9.000 = 18.000.
		assertEquals(Arrays.asList("10", "kurang", "9.000", "18.000"), Arrays.asList(it[8], it[9], it[12], it[13]));

		String j2 = bukaJual("n", "reguler");
		assertEquals(OK, jual(j2, "updatekonsumen", "1", "idc", nilai("SELECT idcust FROM cust WHERE nama='Member Dua'")));
		assertEquals(OK, jual(j2, "tomb", "jualmobile", "idp", a, "qty", "1"));
		it = new Penjualan().listItem(j2)[0];
		// The "tambah" category adds 5% to 10.000, giving 10.500.
		assertEquals(Arrays.asList("5", "tambah", "10.500", "10.500"), Arrays.asList(it[8], it[9], it[12], it[13]));

		// with no stock batch left, nothing is sold
		tunggu();
		new Produk().tambah_barcode("PD-0");
		// PD-0 exists but has no stock batch, and TIDAK-ADA is no product; both are refused and j2
		// keeps its single line.
		assertEquals(GAGAL, jual(j2, "tomb", "tambah-barcode", "barcode", "PD0"));
		assertEquals(GAGAL, jual(j2, "tomb", "tambah-barcode", "barcode", "TIDAK-ADA"));
		assertEquals(1, new Penjualan().listItem(j2).length);
		// nor past what the batch holds
		String[] x = new Penjualan().listItem(j1)[0];
		// Raising the line from 2 to 10 is refused, since only 7 of the batch of 10 remain after
		// the sales of 2 and 1.
		assertEquals(GAGAL, jual(j1, "tomb", "ganti", "idjp", x[0], "idprodukstok", x[15], "hrgjml", "10.000", "hrg", "10.000", "dsc", "10", "qty0", "2", "qty", "10"));
		assertEquals("2", new Penjualan().listItem(j1)[0][7]);
	}

	@Test
	void grafikJualBulanan() throws Exception {
		String a = produkBerstok("PT Grafik", "GR-1", "5", "10000");
		String j = bukaJual("n", "reguler");
		assertEquals(OK, jual(j, "tomb", "jualmobile", "idp", a, "qty", "2"));
		assertEquals(OK, jual(j, "tomb", "bayar", "nil", "20.000", "bayar", "20.000", "sisa", "0"));
		// the sale moved to another month of this year, where it is the only one
		String bln = nilai("UPDATE jual SET tgl=make_date(extract(YEAR FROM tgl)::int, extract(MONTH FROM tgl)::int % 12 + 1, 1) WHERE idjual='" + j + "' RETURNING extract(MONTH FROM tgl)");
		assertTrue(Arrays.stream(new Dashboard().gfxJualQty()).anyMatch(r -> bln.equals(r[0]) && r[1].equals("2")));
		// more media than the three shown, one of them empty
		nilai("INSERT INTO jual (idjual, tgl, media, status) VALUES ('MD1', CURRENT_DATE, 'm1', 'selesai'), ('MD2', CURRENT_DATE, 'm2', 'selesai'), "
				+ "('MD3', CURRENT_DATE, 'm3', 'selesai'), ('MD4', CURRENT_DATE, NULL, 'selesai') RETURNING idjual");
		try {
			assertEquals(3, new Dashboard().media_list().length);
		} finally {
			// The finally block removes the four rows even if the assertion fails; the pattern MD_
			// matches MD followed by exactly one character.
			nilai("DELETE FROM jual WHERE idjual LIKE 'MD_' RETURNING idjual");
		}
	}

	@Test
	void jurnalManual() throws Exception {
		// f[1] is the action, f[7] the date and f[11] the amount, and these are overwritten below
		// to change and then delete the same row.
		String[] f = {"tomb", "tambah", "idt", "MAN-1", "akn", "89", "tgl", "12/05/2026", "ket", "Listrik", "jml", "50000", "ktgrakn", "debet"};
		assertEquals(OK, new Acc().doPost(minta(f), "ObtaTia"));
		// the same line again is refused
		assertEquals(GAGAL, new Acc().doPost(minta(f), "ObtaTia"));
		String baris = "SELECT namaakun||'/'||tgl||'/'||nil||'/'||ktgrkas FROM acc_journal WHERE idjournal='MAN-1'";
		// Account 89 gives the stored account name, and the date 12/05/2026 is read month first as
		// 2026-12-05.
		assertEquals("BEBAN ADMIN-BEBAN ADMIN LAINNYA/2026-12-05/50000/debet", nilai(baris));
		f[1] = "ganti";
		// The change sends the date in year-month-day form, and it is stored as given.
		f[7] = "2026-12-06";
		f[11] = "60000";
		assertEquals(OK, new Acc().doPost(minta(f), "ObtaTia"));
		assertEquals("BEBAN ADMIN-BEBAN ADMIN LAINNYA/2026-12-06/60000/debet", nilai(baris));
		// without tomb nothing is done and nothing is answered
		assertEquals("", new Acc().doPost(minta("akn", "89"), "ObtaTia"));
		f[1] = "hapus";
		assertEquals(OK, new Acc().doPost(minta(f), "ObtaTia"));
		// After the delete no row matches, and nilai gives null.
		assertEquals(null, nilai(baris));

		new Acc().transAcc("pembelian", "y", "MAN-2", "12/05/2026", "x", "1000", "ObtaTia");
		// transAcc for pembelian with "y" books four rows, and delAcc returns how many it removed.
		assertEquals(4, new Acc().delAcc("MAN-2"));
		assertEquals("EKUITAS-MODAL DISETOR", new Acc().namaJournal("55"));
		assertEquals("ASSET-KAS", new Acc().namaJournal("99"));
		// The input is read day/month/year, and month 3 takes its Indonesian name.
		assertEquals("5 Maret 2020", new Acc().TgBulanTh("5/3/2020"));
		assertEquals(15, new Acc().listJournal().length);
	}

	@Test
	void dashboardWarna() {
		Dashboard d = new Dashboard();
		assertTrue(d.progressBar(5).contains("5.00% <div class='progress-bar progress-bar-danger'"));
		assertTrue(d.progressBar(45).contains("progress-bar-primary"));
		assertTrue(d.progressBar(80).contains("progress-bar-success' style='width: 80.0%'>80.00% </div>"));
		// Each value tested gives a different badge color; the results step down from success at
		// 21 to danger at 5.
		assertEquals(Arrays.asList("success", "info", "primary", "warning", "danger"),
				Arrays.asList(d.badgeColor(21), d.badgeColor(20), d.badgeColor(15), d.badgeColor(10), d.badgeColor(5)));
	}

	@Test
	void pemeliharaan() throws Exception {
		String a = produkBerstok("PT Cek", "670B-1508", "3", "10000");
		String b = produkBerstok("PT Cek 2", "920491478", "2", "10000");
		ErrorCheck.main(new String[0]);
		// The check records each product's current stock quantity in produk_stok_cek.
		assertEquals("3", nilai("SELECT qty FROM produk_stok_cek WHERE idproduk='" + a + "'"));
		assertEquals("2", nilai("SELECT qty FROM produk_stok_cek WHERE idproduk='" + b + "'"));
		// an unchanged stock is not noted again
		ErrorCheck.main(new String[0]);
		// Running the check again with the stock unchanged leaves a single row.
		assertEquals("1", nilai("SELECT COUNT(*) FROM produk_stok_cek WHERE idproduk='" + a + "'"));
		// Columns 0 to 4 hold the id, the code without its dash and quantities; both quantity
		// columns checked here are 3.
		assertTrue(Arrays.stream(new ErrorCheck().listCheckStok()).anyMatch(r -> r[0].equals(a) && r[1].equals("670B1508") && r[2].equals("3") && r[4].equals("3")));

		String j = bukaJual("n", "reguler");
		assertEquals(OK, jual(j, "tomb", "jualmobile", "idp", a, "qty", "1"));
		assertTrue(Arrays.stream(new ErrorCheck().listProdukJual("670B1508")).anyMatch(r -> r[0].equals(j) && r[7].equals("1")));

		// a completed sale without its journal gets it posted
		assertEquals(OK, jual(j, "tomb", "bayar", "nil", "10.000", "bayar", "10.000", "sisa", "0"));
		// The paid sale had eight journal rows, and deleting them sets up the repair.
		assertEquals(8, new Acc().delAcc(j));
		// The repair returns 0 here, yet it reposts the eight rows, as the next two lines check.
		assertEquals(0, new ErrorCheck().repairDataPenjualanKeuangan());
		assertEquals("debet/10000", jurnal(j, "10"));
		assertEquals("8", nilai("SELECT COUNT(*) FROM acc_journal WHERE idjournal='" + j + "'"));
	}
}
