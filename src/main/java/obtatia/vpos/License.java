/*
 * Reads the license table using the nmDb query methods that License inherits. LicenseSQL returns
 * the first four columns of the first row, or four "0" values when the table is empty. LId, LNama
 * and LFolder return entries 0, 1 and 3 and run the queries again on each call. cek returns the
 * number of rows in the table.
 */
package obtatia.vpos;

import java.sql.ResultSet;
import java.sql.SQLException;

import obtatia.vpos.db.nmDb;

public class License extends nmDb {
	int x = 0;
	String hsl = "";
	String hket = "";
	
	public static void main(String[] args) {
		System.out.println("ObtaTia");
	}
	
	public String[] LicenseSQL() throws SQLException, ClassNotFoundException {
		String lic[] = null;
		ResultSet cek = listData(dbname(), "SELECT COUNT(*) FROM license");
		cek.next();
		if(cek.getInt(1) > 0){
			ResultSet rset = listData(dbname(), "SELECT * FROM license");
			rset.next();
			lic = new String[] {rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4)};
		}else{
			lic = new String[] {"0", "0", "0", "0"};
		}
		return lic;
	}
	
	public String LId() throws SQLException, ClassNotFoundException{
		String a[] = LicenseSQL();
		return a[0];
	}
	
	public String LNama() throws SQLException, ClassNotFoundException{
		String a[] = LicenseSQL();
		return a[1];
	}
	
	public String LFolder() throws SQLException, ClassNotFoundException{
		String a[] = LicenseSQL();
		return a[3];
	}
	
	public int cek() throws SQLException, ClassNotFoundException{
		ResultSet cek = listData(dbname(), "SELECT COUNT(*) FROM license");
		cek.next();
		x = cek.getInt(1);
		return x;
	}
}
