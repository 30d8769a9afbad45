/*
 * Exercises the master-data classes directly through their doPost actions and their list and
 * detail readers. These cover customer categories and customers, brands, printers, suppliers, the
 * shop record, bank accounts and the licence. Results are matched against the OK and GAGAL strings
 * and looked up in the returned tables with cari. The tests share one database, so they find their
 * own rows by name or id rather than by position. They call tunggu before inserts whose ids come
 * from the clock.
 */
package obtatia.vpos.master;

import static obtatia.vpos.Basis.GAGAL;
import static obtatia.vpos.Basis.OK;
import static obtatia.vpos.Basis.minta;
import static obtatia.vpos.Basis.nilai;
import static obtatia.vpos.Basis.tunggu;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obtatia.vpos.Basis;
import obtatia.vpos.License;

// Master data
public class MasterTest {

	@BeforeAll
	static void siapkan() throws Exception {
		Basis.siapkan();
	}

	static String[] cari(String[][] daftar, int kolom, String nilai) {
		// nilai.equals is used rather than the reverse, so rows with a null in that column are
		// skipped; no match gives null.
		return Arrays.stream(daftar).filter(b -> nilai.equals(b[kolom])).findFirst().orElse(null);
	}

	@Test
	void pelangganDenganKategori() throws Exception {
		tunggu();
		// The name is stored in capitals, as the lookup of GROSIR shows.
		assertEquals(OK, new CustKtgr().doPost(minta("tomb", "tambah", "nama", "grosir", "disc", "5", "ktgrdisc", "kurang"), "ObtaTia"));
		String[] k = cari(new CustKtgr().list(), 1, "GROSIR");
		assertArrayEquals(new String[] {"GROSIR", "5", "kurang"}, new CustKtgr().detail(k[0]));
		// the same name again is refused
		assertEquals(GAGAL, new CustKtgr().doPost(minta("tomb", "tambah", "nama", "Grosir", "disc", "5", "ktgrdisc", "kurang"), "ObtaTia"));

		int jumlah = new Cust().jumlah();
		tunggu();
		// The spaces around " Sari " are trimmed away, and the apostrophe in the address must
		// survive both the insert and the search.
		String[] f = {"tomb", "tambah", "nama", " Sari ", "almt", "Jl. Jum'at", "telp", "0811", "nik", "3301", "ktgrcust", k[0]};
		assertEquals(OK, new Cust().doPost(minta(f), "ObtaTia"));
		assertEquals(jumlah + 1, new Cust().jumlah());
		// an existing customer (same name and NIK) is not added again
		tunggu();
		assertEquals(GAGAL, new Cust().doPost(minta(f), "ObtaTia"));
		String[] c = new Cust().list_cari("grosir")[0];
		assertArrayEquals(new String[] {"Sari", "Jl. Jum'at", "0811", "3301", "GROSIR"}, new Cust().detail(c[0]));
		// list_cari finds the row by address as well as by category name, in any case.
		assertEquals(c[0], new Cust().list_cari("jum'at")[0][0]);
		assertEquals(0, new Cust().cek(c[0]));

		// a category still in use is not deleted
		assertEquals(GAGAL, new CustKtgr().doPost(minta("tomb", "hapus", "idc", k[0]), "ObtaTia"));
		// Moving the customer to category 0000 shows it as UMUM and frees the GROSIR category for
		// the deletion below.
		assertEquals(OK, new Cust().doPost(minta("tomb", "ganti", "idc", c[0], "almt", "Jl. Melati", "telp", "0812", "nik", "3301", "ktgrcust", "0000"), "ObtaTia"));
		assertEquals("UMUM", new Cust().detail(c[0])[4]);
		assertEquals(OK, new CustKtgr().doPost(minta("tomb", "ganti", "idc", k[0], "nama", "grosir's", "disc", "7", "ktgrdisc", "tambah"), "ObtaTia"));
		assertArrayEquals(new String[] {"GROSIR'S", "7", "tambah"}, new CustKtgr().detail(k[0]));
		assertEquals(OK, new CustKtgr().doPost(minta("tomb", "hapus", "idc", k[0]), "ObtaTia"));
		assertEquals(OK, new Cust().doPost(minta("tomb", "hapus", "idc", c[0]), "ObtaTia"));
		assertEquals(0, new Cust().list_cari("melati").length);
		assertTrue(nilai("SELECT ket FROM history ORDER BY idhistory DESC").startsWith("<b>KONSUMEN-hapus"));
	}

	@Test
	void merk() throws Exception {
		tunggu();
		// The trailing space is trimmed before the name is stored in capitals.
		assertEquals(OK, new Merk().doPost(minta("tomb", "tambah", "nama", "Aspira "), "ObtaTia"));
		String[] m = cari(new Merk().list(null), 1, "ASPIRA");
		assertEquals("ASPIRA", new Merk().detail(m[0])[0]);
		// a name in use, in any case, is refused when adding and when renaming
		assertEquals(GAGAL, new Merk().doPost(minta("tomb", "tambah", "nama", "aspira"), "ObtaTia"));
		// Renaming the brand to its own name in another case is refused too.
		assertEquals(GAGAL, new Merk().doPost(minta("tomb", "ganti", "idt", m[0], "nama", "Aspira"), "ObtaTia"));
		assertEquals(OK, new Merk().doPost(minta("tomb", "ganti", "idt", m[0], "nama", "Aspira's"), "ObtaTia"));
		// Deleting only hides the brand: list(null) drops it, list("y") still shows it, and
		// hapus-batal brings it back.
		assertEquals(OK, new Merk().doPost(minta("tomb", "hapus", "idt", m[0]), "ObtaTia"));
		assertEquals(null, cari(new Merk().list(null), 0, m[0]));
		assertEquals("ASPIRA'S", cari(new Merk().list("y"), 0, m[0])[1]);
		assertEquals(OK, new Merk().doPost(minta("tomb", "hapus-batal", "idt", m[0]), "ObtaTia"));
		assertEquals("ASPIRA'S", cari(new Merk().list(null), 0, m[0])[1]);
	}

	@Test
	void printer() throws Exception {
		tunggu();
		assertEquals(OK, new Printer().doPost(minta("tomb", "tambah", "nama", "Kasir", "alamat", "localhost:9100"), "ObtaTia"));
		String[] p = cari(new Printer().list(), 1, "Kasir");
		assertEquals(OK, new Printer().doPost(minta("tomb", "ganti", "idp", p[0], "nama", "Kasir & Gudang's", "alamat", "localhost:9200"), "ObtaTia"));
		// Printer names keep their case and characters, and the third field is null here.
		assertArrayEquals(new String[] {"Kasir & Gudang's", "localhost:9200", null}, new Printer().detail(p[0]));
		// the log keeps the name as text
		assertEquals("<b>PRINTER-ganti:</b> : Kasir &amp; Gudang&#39;s", nilai("SELECT ket FROM history ORDER BY idhistory DESC"));
		// The address from detail is wrapped into the printer's API URL.
		assertEquals("http://localhost:9200/xpos_print/indexApi.jsp", new Printer().ApiUrl(new Printer().detail(p[0])[1]));
		assertEquals(OK, new Printer().doPost(minta("tomb", "hapus", "idp", p[0]), "ObtaTia"));
		assertEquals(null, cari(new Printer().list(), 0, p[0]));
		// An unknown id gives zeros instead of null.
		assertArrayEquals(new String[] {"0", "0", "0"}, new Printer().detail("tidak-ada"));
	}

	@Test
	void suplier() throws Exception {
		int jumlah = new Suplier().list_jumlah();
		tunggu();
		assertEquals(OK, new Suplier().doPost(minta("tomb", "tambah", "nama", "PT Jum'at", "alamat", "Solo", "telp", "1"), "ObtaTia"));
		assertEquals(jumlah + 1, new Suplier().list_jumlah());
		String[] s = cari(new Suplier().list(), 1, "PT Jum'at");
		// Column 4 is the active flag, which is y on insert.
		assertEquals("y", s[4]);
		assertEquals(OK, new Suplier().doPost(minta("tomb", "status-nonaktif", "ids", s[0]), "ObtaTia"));
		assertEquals("n", cari(new Suplier().list(), 0, s[0])[4]);
		assertEquals(OK, new Suplier().doPost(minta("tomb", "status-aktif", "ids", s[0]), "ObtaTia"));
		// an edit that keeps the name changes address and phone only
		assertEquals(OK, new Suplier().doPost(minta("tomb", "ganti", "ids", s[0], "nama", "PT Jum'at", "alamat", "Klaten", "telp", "2"), "ObtaTia"));
		assertArrayEquals(new String[] {s[0], "PT Jum'at", "Klaten", "2", "y"}, cari(new Suplier().list(), 0, s[0]));
		assertEquals(OK, new Suplier().doPost(minta("tomb", "hapus", "ids", s[0]), "ObtaTia"));
		assertEquals(jumlah, new Suplier().list_jumlah());
	}

	@Test
	void tokoRekeningLisensi() throws Exception {
		assertEquals(OK, new Toko().doPost(minta("tomb", "tambah", "idt", "T1", "nama", "Toko Jum'at", "alamat", "Solo", "telp", "1", "nama1", "Sentosa Jaya"), "ObtaTia"));
		assertEquals(OK, new Toko().doPost(minta("tomb", "ganti", "idt", "T1", "nama", "Toko Jum'at", "alamat", "Klaten", "telp", "2", "nama1", "Sentosa Jaya"), "ObtaTia"));
		assertArrayEquals(new String[] {"T1", "Toko Jum'at", "Klaten", "2", "Sentosa Jaya"}, new Toko().detail());

		// The three accounts come from the schema's seed rows. detail takes the bank and the
		// holder joined by a dash, and a key with no match gives null.
		assertEquals(3, new Rekening().list().length);
		assertArrayEquals(new String[] {"BCA", "0000-000-002", "RINA WULANDARI"}, new Rekening().detail("BCA-RINA WULANDARI"));
		assertEquals(null, new Rekening().detail("BRI"));

		// no licence ships
		assertEquals(0, new License().cek());
		assertArrayEquals(new String[] {"0", "0", "0", "0"}, new License().LicenseSQL());
		assertEquals("0", new License().LNama());
	}
}
