/*
 * Runs a public method named by the request path on a new instance of the class it names, binds
 * its parameters from the request and prints the result as plain text. service splits the path and
 * kelas finds the class across paket. Each parameter type then picks the request, the response or
 * the next arg. An exception anywhere gives a 500 whose body is the exception's text.
 */
package obtatia.vpos;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start: /{Kelas}/{metode} calls method metode of a new instance of class Kelas. String
 * parameters take the request's arg values in order (null where none is left), double parameters
 * take them parsed, and the request and the response go where they are asked for.
 */
public class Layanan extends HttpServlet {

	/**
	 * Tried in order, so a name in obtatia.vpos hides the same name in master or trans.
	 */
	String[] paket = {"obtatia.vpos.", "obtatia.vpos.master.", "obtatia.vpos.trans."};

	@Override
	public void init() {
		// the upload folders of Produk and ExcelUpload
		new File(getServletContext().getRealPath("/vpos/myfile")).mkdirs();
		new File(getServletContext().getRealPath("/pic/produk")).mkdirs();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		Object hsl;
		try {
			// "/Merk/list" splits into "", "Merk", "list". A null path becomes "null", has one
			// part and is refused. \w+ rejects dots, as in "db.nmDb".
			String[] p = String.valueOf(request.getPathInfo()).split("/");
			if (p.length != 3 || !p[1].matches("\\w+")) {
				throw new IllegalArgumentException("Panggil /{Kelas}/{metode}");
			}
			Class<?> kelas = kelas(p[1]);
			Method m = null;
			// Only methods declared in the class itself count, so inherited ones stay out of
			// reach; among overloads the last one found wins.
			for (Method mm : kelas.getDeclaredMethods()) {
				if (Modifier.isPublic(mm.getModifiers()) && mm.getName().equals(p[2])) {
					m = mm;
				}
			}
			if (m == null) {
				throw new NoSuchMethodException(p[1] + "." + p[2]);
			}
			String[] arg = request.getParameterValues("arg");
			List<String> args = arg == null ? List.of() : Arrays.asList(arg);
			String ct = request.getContentType();
			if (p[2].equals("upload") && ct != null && ct.contains("multipart/form-data")) {
				// the photo is saved first; upload then moves it to pic/produk
				String pic = getServletContext().getRealPath("/pic");
				// Saves the file under pic and caps the body at 100000000 bytes.
				MultipartRequest mr = new MultipartRequest(request, pic, 100000000);
				args = Arrays.asList(mr.getParameter("idp"), mr.getFilesystemName("myfile"), pic);
			}
			Class<?>[] jenis = m.getParameterTypes();
			Object[] nilai = new Object[jenis.length];
			int a = 0;
			for (int i = 0; i < jenis.length; i++) {
				if (jenis[i] == HttpServletRequest.class) {
					nilai[i] = request;
				} else if (jenis[i] == HttpServletResponse.class) {
					nilai[i] = response;
				} else {
					// A double parameter with no arg left fails parsing and gives a 500.
					String v = a < args.size() ? args.get(a) : null;
					a++;
					nilai[i] = jenis[i] == double.class ? Double.parseDouble(v) : v;
				}
			}
			hsl = m.invoke(kelas.getDeclaredConstructor().newInstance(), nilai);
		} catch (Exception e) {
			// Unwrapped so that the body names the method's own exception rather than the
			// reflection wrapper.
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().println(t.toString());
			return;
		}
		PrintWriter out = response.getWriter();
		// A null row prints an empty line, and a null result prints nothing.
		if (hsl instanceof String[][]) {
			for (String[] baris : (String[][]) hsl) {
				out.println(baris == null ? "" : String.join("\t", baris));
			}
		} else if (hsl instanceof String[]) {
			out.println(String.join("\t", (String[]) hsl));
		} else if (hsl != null) {
			out.println(hsl);
		}
	}

	Class<?> kelas(String nama) throws ClassNotFoundException {
		for (String pk : paket) {
			try {
				return Class.forName(pk + nama);
			} catch (ClassNotFoundException e) {
				// the next package
			}
		}
		throw new ClassNotFoundException(nama);
	}
}
