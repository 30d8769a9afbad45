/*
 * Takes an uploaded spreadsheet from the "myfile" field of a multipart request and applies new
 * sale prices from it. doPost saves the upload to the container temp folder and checks the
 * extension. For .xlsx files it runs readExcel, records a History entry and deletes the upload.
 * readExcel accepts only a sheet titled GANTI-HARGA-JUAL and passes each data row to
 * gantiProdukHargajual, which updates hargajual for a matching product kode. The instance field x
 * carries the outcome back to doPost, which turns it into the reply through Lapor.ilapor.
 */
package obtatia.vpos;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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
import obtatia.vpos.db.nmDb;

public class ExcelUpload {
	nmDb nmDb = new nmDb();
	History his = new History();
	Lapor lapor = new Lapor();
	int x = 0;
	boolean tf = false;
	String hsl = "";
	String hket = "";
	String qry = "";

	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}
	
	/**
	 * A request that is not multipart reads no file, and ilapor receives whatever value x already
	 * holds.
	 */
	public String doPost(HttpServletRequest request, HttpServletResponse response, String namauser) throws ServletException, SQLException, ClassNotFoundException{
        try{
		if (request.getContentType() != null && request.getContentType().indexOf("multipart/form-data") >= 0) {
		ServletContext servletContext = request.getSession().getServletContext();
	    response.setContentType("text/html");        
	    // the sheet is kept out of the served folders, and goes once read
	    MultipartRequest m = new MultipartRequest(request, ((File) servletContext.getAttribute(ServletContext.TEMPDIR)).getPath(), 100000000);
		String myfile = m.getFilesystemName("myfile");
		if( myfile != null && myfile.length() != 0 ) {
			String ext = "";
			// The extension is the text after the last dot, compared in lower case, so
			// "harga.XLSX" passes. A name with no dot gives index -1, and the whole name is
			// compared.
			int index = myfile.lastIndexOf(".");
			ext = myfile.substring(index+1, myfile.length()); 
			ext = ext.toLowerCase();
			
			if(ext.equals("xlsx")){
				String SOURCE_FILE = m.getFile("myfile").getPath();
				x = readExcel(SOURCE_FILE);

				hket = "<b>PRODUK from Excel :</b> "+SOURCE_FILE;
				his.tambah(nmDb.dbname(), hket, namauser);
			}else{
				x = 0;
			}
			// The uploaded file is deleted whatever its extension, after any reading has finished.
			m.getFile("myfile").delete();
		}else{
			x = 0;
		}
		}
		hsl = lapor.ilapor(x);
        }catch(Exception e) { System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0); }
		return hsl;
	}
	
	/**
	 * Expects A1 to read "GANTI-HARGA-JUAL" and A2 to read "NO". Data starts on sheet row 3, with
	 * the number in column A, the part number in B and the price in F. Because x is an instance
	 * field, the method returns its earlier value when no row is processed.
	 */
	public int readExcel(String filePath) throws IOException, ClassNotFoundException, ParseException, SQLException {
		try (FileInputStream excelFile = new FileInputStream(new File(filePath));
		      XSSFWorkbook wb = new XSSFWorkbook(excelFile)) {
		      DataFormatter formatter = new DataFormatter();
		      int awalbaris = 3;
		      int akhirbaris = 0;
		      String judul = "";
		      String nomor = "";
		      String judul2 = "";
			  Sheet sheet = wb.getSheetAt(0);
			  akhirbaris = sheet.getLastRowNum()+1;

			  judul = formatter.formatCellValue(sheet.getRow(0).getCell(0));
			  if(judul.equals("GANTI-HARGA-JUAL")){
				  judul2 = formatter.formatCellValue(sheet.getRow(1).getCell(0));
				  if(judul2.equals("NO")){
					  for(int brs=awalbaris; brs <= akhirbaris; brs++){
						  nomor = formatter.formatCellValue(sheet.getRow(brs-1).getCell(0));
						  // The first blank number cell ends the scan, and later rows are ignored.
						  if(nomor.equals("")) break;
						  String urut = formatter.formatCellValue(sheet.getRow(brs-1).getCell(0));
						  String part_no = formatter.formatCellValue(sheet.getRow(brs-1).getCell(1));
						  String hrgjual = formatter.formatCellValue(sheet.getRow(brs-1).getCell(5));
						  
						  gantiProdukHargajual(urut, part_no, hrgjual);
						  // x becomes 1 once a row has been passed on, even if no product matched
						  // it.
						  x = 1;
					  }
				  }
			  }
			  
			  
		    } catch (FileNotFoundException E) { E.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
			return x;
	}
	
	/**
	 * Rows with an empty part number are skipped. Example: part "AB-12-3" with price "Rp
	 * 1,250,000" becomes kode "AB123" and price " 1250000" before nmDb.stringTrim is applied.
	 */
	public void gantiProdukHargajual(String urut, String partno, String hargajual) throws SQLException, ClassNotFoundException{
		if (!partno.equals("")){
			String barcode = "";
			hargajual = hargajual.replace(",", "").replace("Rp", "");
			partno = nmDb.stringTrim(partno);
			hargajual = nmDb.stringTrim(hargajual);
			barcode = partno.replace("-", "").trim();
			// escape single quotes so uploaded values cannot break out of the SQL literals
			barcode = barcode.replace("'", "''");
			hargajual = hargajual.replace("'", "''");
			
			// Only a code that already exists is updated, and unknown codes are skipped without
			// any report.
			ResultSet rset = nmDb.listData(nmDb.dbname(), "SELECT COUNT(*) FROM produk WHERE kode='"+barcode+"'");
			rset.next();
			if (rset.getInt(1) > 0){
				qry = "UPDATE produk SET hargajual='"+hargajual+"' WHERE kode='"+barcode+"'";
				nmDb.updateData0(nmDb.dbname(), qry);
			}
		}
	}
}
