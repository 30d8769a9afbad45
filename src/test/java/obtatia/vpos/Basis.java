package obtatia.vpos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import obtatia.db.connDb;
import obtatia.vpos.db.nmDb;

// Test helpers: the database vpos26 made anew from schema.sql once a run, and plain requests.
public class Basis {

	public static final String OK = "<div class='alert alert-success'>Berhasil</div>";
	public static final String GAGAL = "<div class='alert alert-danger'>Gagal</div>";
	/**
	 * Static and checked under the class lock, so several test classes in one JVM share one setup.
	 */
	static boolean siap = false;
	public static String webapp = "target/webapp";

	public static synchronized void siapkan() throws Exception {
		if (siap) {
			return;
		}
		// FORCE drops the database even while connections to it are still open.
		connDb.conn("postgres").createStatement().execute("DROP DATABASE IF EXISTS vpos26 WITH (FORCE)");
		connDb.conn("postgres").createStatement().execute("CREATE DATABASE vpos26");
		// The whole schema file is sent as a single statement string.
		connDb.conn("vpos26").createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8));
		Files.createDirectories(Paths.get(webapp, "vpos/myfile"));
		Files.createDirectories(Paths.get("target/tmp"));
		siap = true;
	}

	// waits for the next second: ids come from to_char(current_timestamp,'YYMMDDHH24MISS')
	public static void tunggu() throws InterruptedException {
		// For example, at 340 ms past a second it sleeps 670 ms and wakes 10 ms into the next
		// second, so ids made after separate calls differ.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000);
	}

	// the first column of the first row, or null
	public static String nilai(String sql) throws Exception {
		ResultSet rset = new nmDb().listData("vpos26", sql);
		return rset.next() ? rset.getString(1) : null;
	}

	// a request with the form fields given as name, value, name, value ...
	public static HttpServletRequest minta(String... f) {
		return permintaan(null, null, null, f);
	}

	// a request to a path, with a body of its own such as a multipart upload
	public static HttpServletRequest permintaan(String pathInfo, String contentType, byte[] body, String... f) {
		Map<String, String[]> p = new HashMap<String, String[]>();
		// Repeated names collect in order: "ppn", a, "ppn", b gives {a, b}, and getParameter
		// returns the first. f must have an even length.
		for (int i = 0; i < f.length; i += 2) {
			String[] lama = p.getOrDefault(f[i], new String[0]);
			String[] baru = Arrays.copyOf(lama, lama.length + 1);
			baru[lama.length] = f[i + 1];
			p.put(f[i], baru);
		}
		ServletContext ctx = konteks();
		HttpSession ses = palsu(HttpSession.class, (m, a) -> m.equals("getServletContext") ? ctx : null);
		ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
		ServletInputStream sin = new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener r) { }
		};
		return palsu(HttpServletRequest.class, (m, a) -> {
			switch (m) {
				case "getParameter": return p.containsKey(a[0]) ? p.get(a[0])[0] : null;
				case "getParameterValues": return p.get(a[0]);
				// Any header name answers with the content type, which is the header multipart
				// parsing reads.
				case "getContentType": case "getHeader": return contentType;
				// -1 stands for no body.
				case "getContentLength": return body == null ? -1 : body.length;
				case "getInputStream": return sin;
				case "getSession": return ses;
				case "getRealPath": return ctx.getRealPath((String) a[0]);
				case "getPathInfo": return pathInfo;
				default: return null;
			}
		});
	}

	// the webapp folder target/webapp, and its temp folder target/tmp
	public static ServletContext konteks() {
		// getAttribute returns target/tmp for any name, so it serves as the context's temp folder.
		return palsu(ServletContext.class, (m, a) -> m.equals("getRealPath") ? Paths.get(webapp, (String) a[0]).toAbsolutePath().toString()
				: m.equals("getAttribute") ? Paths.get("target/tmp").toFile() : null);
	}

	// an .xlsx workbook of one sheet
	public static byte[] buku(String[]... baris) throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		for (int r = 0; r < baris.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < baris[r].length; c++) {
				row.createCell(c).setCellValue(baris[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	// a multipart upload of one file in the field myfile, beside plain fields
	public static HttpServletRequest unggah(String pathInfo, String nama, byte[] isi, String... f) {
		String b = "----batas";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < f.length; i += 2) {
			s.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
		}
		s.append("--" + b + "\r\nContent-Disposition: form-data; name=\"myfile\"; filename=\"" + nama + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		// ISO-8859-1 maps each char to one byte, so the text parts and the raw file bytes join
		// without re-encoding.
		byte[] awal = s.toString().getBytes(StandardCharsets.ISO_8859_1);
		byte[] akhir = ("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = new byte[awal.length + isi.length + akhir.length];
		System.arraycopy(awal, 0, body, 0, awal.length);
		System.arraycopy(isi, 0, body, awal.length, isi.length);
		System.arraycopy(akhir, 0, body, awal.length + isi.length, akhir.length);
		// The fields travel only inside the multipart body, so getParameter on this request sees
		// none of them.
		return permintaan(pathInfo, "multipart/form-data; boundary=" + b, body);
	}

	// a response whose written text is kept in the StringWriter given
	public static HttpServletResponse jawab(StringWriter tulis, int[] status) {
		// Autoflush makes each println reach the StringWriter at once.
		PrintWriter out = new PrintWriter(tulis, true);
		return palsu(HttpServletResponse.class, (m, a) -> {
			if (m.equals("getWriter")) {
				return out;
			}
			if (m.equals("setStatus")) {
				// Only setStatus is recorded, so a handler that never calls it leaves status[0] as
				// the caller set it.
				status[0] = (Integer) a[0];
			}
			return null;
		});
	}

	public interface Jawaban {
		Object jawab(String metode, Object[] arg);
	}

	@SuppressWarnings("unchecked")
	public static <T> T palsu(Class<T> jenis, Jawaban j) {
		return (T) Proxy.newProxyInstance(Basis.class.getClassLoader(), new Class<?>[] {jenis}, (o, m, a) -> {
			Object v = j.jawab(m.getName(), a);
			// A null returned where an int or boolean is expected would fail on unboxing, so those
			// get 0 and false.
			if (v == null && m.getReturnType() == int.class) {
				return 0;
			}
			if (v == null && m.getReturnType() == boolean.class) {
				return false;
			}
			return v;
		});
	}
}
