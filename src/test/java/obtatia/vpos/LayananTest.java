package obtatia.vpos;

import static obtatia.vpos.Basis.jawab;
import static obtatia.vpos.Basis.permintaan;
import static obtatia.vpos.Basis.nilai;
import static obtatia.vpos.Basis.tunggu;
import static obtatia.vpos.Basis.unggah;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obtatia.vpos.master.Produk;

// The start: requests through the servlet
public class LayananTest {

	static Layanan layanan = new Layanan();
	int[] status = {200};

	@BeforeAll
	static void siapkan() throws Exception {
		Basis.siapkan();
		layanan.init(Basis.palsu(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? Basis.konteks() : null));
	}

	String panggil(HttpServletRequest r) throws Exception {
		StringWriter w = new StringWriter();
		status[0] = 200;
		layanan.service(r, jawab(w, status));
		return w.toString();
	}

	@Test
	void merkLewatLayanan() throws Exception {
		tunggu();
		// The arg value goes to doPost's String parameter and the request itself to its request
		// parameter. Each line ends with the newline that println adds.
		assertEquals("<div class='alert alert-success'>Berhasil</div>\n", panggil(permintaan("/Merk/doPost", null, null, "arg", "ObtaTia", "tomb", "tambah", "nama", "Federal")));
		String id = nilai("SELECT idmerk FROM produk_merk WHERE nama='FEDERAL'");
		assertTrue(panggil(permintaan("/Merk/list", null, null)).contains(id + "\tFEDERAL\n"));
		// detail's String[] comes back tab-joined, so the name is the first field.
		assertEquals("FEDERAL\t", panggil(permintaan("/Merk/detail", null, null, "arg", id)).substring(0, 8));
		assertEquals("warning\n", panggil(permintaan("/Dashboard/badgeColor", null, null, "arg", "7")));
		assertEquals(200, status[0]);
	}

	@Test
	void namaSalah() throws Exception {
		// kelas throws its own exception with the bare name, so no package prefix shows.
		assertEquals("java.lang.ClassNotFoundException: Merek\n", panggil(permintaan("/Merek/list", null, null)));
		assertEquals(500, status[0]);
		assertEquals("java.lang.NoSuchMethodException: Merk.daftar\n", panggil(permintaan("/Merk/daftar", null, null)));
		assertEquals(500, status[0]);
		// the inherited nmDb methods are not reachable
		assertTrue(panggil(permintaan("/Merk/updateData", null, null, "arg", "vpos26", "arg", "DELETE FROM produk_merk")).startsWith("java.lang.NoSuchMethodException"));
		// The dot fails the \w+ check, so the call stops before any class lookup.
		assertTrue(panggil(permintaan("/db.nmDb/dbname", null, null)).startsWith("java.lang.IllegalArgumentException"));
	}

	@Test
	void fotoProduk() throws Exception {
		tunggu();
		// The dash is dropped from the stored code, hence FT1.
		new Produk().tambah_barcode("FT-1");
		String idp = nilai("SELECT idproduk FROM produk WHERE kode='FT1'");
		byte[] jpg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
		// The .JPG upload is stored in lowercase under pic/produk, named by the product id.
		assertEquals("1\n", panggil(unggah("/Produk/upload", "foto.JPG", jpg, "idp", idp)));
		assertEquals("pic/produk/" + idp + ".jpg", nilai("SELECT myfile FROM produk WHERE idproduk='" + idp + "'"));
		assertTrue(Files.exists(Paths.get(Basis.webapp, "pic/produk/" + idp + ".jpg")));
		// anything but a jpg changes nothing
		assertEquals("0\n", panggil(unggah("/Produk/upload", "foto.png", jpg, "idp", idp)));
		assertFalse(Files.exists(Paths.get(Basis.webapp, "pic/foto.png")));
		assertEquals("pic/produk/" + idp + ".jpg", nilai("SELECT myfile FROM produk WHERE idproduk='" + idp + "'"));
	}
}
