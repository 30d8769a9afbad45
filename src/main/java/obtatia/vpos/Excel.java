/*
 * Exports every product to an .xlsx sheet. createProduk sets the document properties, A4 paper and
 * margins, then writes a bold header in row 0. It loads all products as JSON objects and re-keys
 * them in a TreeMap by zero-padded position. It writes one bordered row per entry from row 1 down,
 * and lokFile saves the workbook and returns its web path. The eight columns are sequence, part
 * number, name, quantity, sale price, discount, purchase price and total, and the last two are
 * always "0".
 */
package obtatia.vpos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import obtatia.file.XSFile;
import obtatia.vpos.db.nmDb;

public class Excel {
	nmDb nmDb = new nmDb();
	/**
	 * Folder name used by lokFile for both the disk path and the returned path.
	 */
	String nmfolder = "vpos";
	int x = 0;
	String hsl = "";
	String hket = "";
	String qry = "";

	/**
	 * Prints "000001" and "000011", the padding that urutString produces for one and two
	 * characters.
	 */
	public static void main(String[] args) {
		System.out.println("ObtaTia");
		Excel excel  = new Excel();
		System.out.println(excel.urutString("1"));
		System.out.println(excel.urutString("11"));
	}
	
	public void Properties(XSSFWorkbook workbook){
		workbook.getProperties().getCoreProperties().setCreator("ObtaTia");
		workbook.getProperties().getCoreProperties().setKeywords("ObtaTia");
		workbook.getProperties().getCoreProperties().setTitle("VPos");
		workbook.getProperties().getCoreProperties().setDescription("VPos");
	}
	
	/**
	 * POI margins are in inches: 0.2 left and right, 0.5 top and bottom.
	 */
	public void PageMargin(XSSFSheet spreadsheet){
		spreadsheet.setMargin(Sheet.LeftMargin, 0.2);
		spreadsheet.setMargin(Sheet.RightMargin, 0.2);
		spreadsheet.setMargin(Sheet.TopMargin, 0.5);
		spreadsheet.setMargin(Sheet.BottomMargin, 0.5);
	}
	
	/**
	 * Each call adds a new font and cell style to the workbook, and the header calls it once per
	 * cell.
	 */
	public XSSFCellStyle cellStyleHeader(XSSFWorkbook workbook){
		XSSFFont fontBold = workbook.createFont();
	    fontBold.setBold(true);
	    
		XSSFCellStyle style = workbook.createCellStyle();
		style.setBorderTop(BorderStyle.MEDIUM);
		style.setBorderBottom(BorderStyle.MEDIUM);
		style.setBorderLeft(BorderStyle.MEDIUM);
		style.setBorderRight(BorderStyle.MEDIUM);
		style.setWrapText(true);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setFont(fontBold);
		return style;
	}
	
	/**
	 * Same borders, wrapping and centring as the header style, without bold. createProduk calls it
	 * once for every data cell.
	 */
	public XSSFCellStyle cellStyle(XSSFWorkbook workbook){
		XSSFCellStyle style = workbook.createCellStyle();
		style.setBorderTop(BorderStyle.MEDIUM);
		style.setBorderBottom(BorderStyle.MEDIUM);
		style.setBorderLeft(BorderStyle.MEDIUM);
		style.setBorderRight(BorderStyle.MEDIUM);
		style.setWrapText(true);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		style.setAlignment(HorizontalAlignment.CENTER);
		return style;
	}
	
	/**
	 * Returns the path from lokFile, such as "/vpos/myfile/Produk.xlsx", or an empty string when
	 * writing fails.
	 */
	public String createProduk(String lokf) throws Exception, ClassNotFoundException, SQLException{
		XSSFWorkbook workbook = new XSSFWorkbook();
		Properties(workbook);
		XSSFSheet spreadsheet = workbook.createSheet("Data Produk - Lama");
		spreadsheet.getPrintSetup().setPaperSize(PrintSetup.A4_PAPERSIZE);
		
		PageMargin(spreadsheet);
		TableHeaderProduk(workbook, spreadsheet);
		Map < String, Object[] > lapData = MapDataProduk(DataProduk());
		
		Set<String> keyid = lapData.keySet();
		int rowid = 1;
		// A TreeMap iterates keys in ascending text order. The zero padding keeps that order
		// numeric: "000010" sorts after "000009", whereas "10" would sort before "9".
		for (String key : keyid) {
			XSSFRow row = spreadsheet.createRow(rowid++);
			Object[] objectArr = lapData.get(key);
			int cellid = 0;
			for (Object obj : objectArr){
				Cell cell = row.createCell(cellid++);
				cell.setCellStyle(cellStyle(workbook));
				cell.setCellValue((String) obj);
			}	
		}
		String fname = "Produk";
		// The file name is fixed, so each export replaces the previous Produk.xlsx in the same
		// folder.
		hsl = lokFile(workbook, lokf, fname);

		return hsl;
	}
	
	public void TableHeaderProduk(XSSFWorkbook workbook, XSSFSheet spreadsheet){
		XSSFRow headerRow = spreadsheet.createRow(0);
		Cell headerCell = headerRow.createCell(0);
		headerCell.setCellValue("URUT");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(1);
		headerCell.setCellValue("KODE PART");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(2);
		headerCell.setCellValue("NAMA BARANG");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(3);
		headerCell.setCellValue("QTY");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(4);
		headerCell.setCellValue("HARGA");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(5);
		headerCell.setCellValue("DISKON");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(6);
		headerCell.setCellValue("HARGA BELI");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		headerCell = headerRow.createCell(7);
		headerCell.setCellValue("JUMLAH");
		headerCell.setCellStyle(cellStyleHeader(workbook));
		CellUtil.setCellStyleProperty(headerCell, CellUtil.ALIGNMENT, HorizontalAlignment.CENTER);
		
		// Widths are in 1/256 of a character: 2048 gives 8 characters, 4096 gives 16, 5120 gives
		// 20 and 15360 gives 60.
		spreadsheet.setColumnWidth(0, 2048);
		spreadsheet.setColumnWidth(1, 4096);
		spreadsheet.setColumnWidth(2, 15360);
		spreadsheet.setColumnWidth(3, 4096);
		spreadsheet.setColumnWidth(4, 5120);
		spreadsheet.setColumnWidth(5, 5120);
		spreadsheet.setColumnWidth(6, 5120);
		spreadsheet.setColumnWidth(7, 5120);
		
	}
	
    @SuppressWarnings("unchecked")
	public Map<String, Object[]> MapDataProduk(JSONArray jsonArray){
		Map < String, Object[] > Data = new TreeMap<String, Object[]>();
		for (int i=0; i < jsonArray.size(); i++){
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			String nourut = (String) jsonObject.get("nourut");
			String kodepart = (String) jsonObject.get("kodepart");
			String ket = (String) jsonObject.get("ket");
			String qty = (String) jsonObject.get("qty");
			String hargajual = (String) jsonObject.get("hargajual");
			String disc = (String) jsonObject.get("disc");
			String hargabeli = (String) jsonObject.get("hargabeli");
			String hargabelijumlah = (String) jsonObject.get("hargabelijumlah");

			Data.put(urutString(Integer.toString(i+1)), new Object[]{urutString(nourut), kodepart, ket, qty, hargajual, disc, hargabeli, hargabelijumlah});
		}
		return Data;
	}
    
    @SuppressWarnings("unchecked")
	public JSONArray DataProduk() throws ClassNotFoundException, SQLException{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		int in = 0;
		ResultSet rset = nmDb.listData(nmDb.dbname(), "SELECT part_no, ket, produk_ktgr, stok, hargajual, hargabeli FROM produk");
		while (rset.next()) {
			in++;
			jsonObject = new JSONObject();
				jsonObject.put("nourut", Integer.toString(in));
				jsonObject.put("kodepart", rset.getString(1));
				jsonObject.put("ket", rset.getString(2));
				jsonObject.put("qty", rset.getString(4));
				jsonObject.put("hargajual", rset.getString(5));
				jsonObject.put("disc", "0");
				jsonObject.put("hargabeli", rset.getString(6));
				jsonObject.put("hargabelijumlah", "0");
			jsonArray.add(jsonObject);
		}
		return jsonArray;
    }
    
    /**
     * Adds one "0" per pass from the current length up to 5, so strings shorter than six
     * characters end up exactly six long. Example: "7" gets five zeros and becomes "000007", while
     * "1234567" is returned unchanged.
     */
    String urutString(String a){
		String nol = "0";
		for (int i = a.length() ; i<=5 ; i++){
			a = nol+a;
		}
		return a;
	}
    
    /**
     * The disk folder is lokf followed by "vpos/myfile/", so lokf must end with a separator.
     * Example: with "/srv/app/", the file goes to "/srv/app/vpos/myfile//Produk.xlsx" and the
     * method returns "/vpos/myfile/Produk.xlsx". It also stores the result in the hsl field.
     */
    public String lokFile(XSSFWorkbook workbook, String lokf, String fname) throws IOException, ClassNotFoundException{
		String lok = nmfolder+"/myfile/";
		String lok1 = "/"+nmfolder+"/myfile/";
		String lokfile = lokf+lok;
		new XSFile().createDir(lokfile);
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(new File(lokfile+"/"+fname+".xlsx"));
			workbook.write(out);
			out.close();
			hsl = lok1+fname+".xlsx";
		}catch(Exception e){ System.out.println("Cannot Execute Properly"); hsl = ""; if (out != null) { out.close(); } }
		
		return hsl;
	}
}
