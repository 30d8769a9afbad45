/*
 * Manages supplier rows in the suplier table. doPost reads a form's tomb value and routes it to
 * aksi, hapus or status, then passes the update count to lapor.ilapor to build the reply text.
 * list_jumlah and list read the rows back. Every change made through doPost also passes a summary
 * string, the database name and the user name to his.tambah. The count x and the query text qry
 * are instance fields that several methods reuse.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.db.nmDb;

public class Suplier extends nmDb
{
	
	History his = new History();
	Lapor lapor = new Lapor();
	int x = 0;
	String hsl,hket,qry;
	public Suplier()
    {
		hsl = "";
	    qry = "";
		hket = ""; 
    }
		
	public static void main(String[] args) 
	{
		System.out.println("ObtaTia");
	}  

	/**
	 * Missing or unknown tomb values change nothing, and the reply then reports whatever x the
	 * previous call on this instance left, which is 0 on a new instance. Any exception is reported
	 * as ilapor(0).
	 */
	public String doPost(HttpServletRequest request, String namauser)throws ServletException, SQLException,ClassNotFoundException 
	{
		  try 
		    {
				String tomb = request.getParameter("tomb");
				String ids = request.getParameter("ids");
				String nama = request.getParameter("nama");
				String alamat = request.getParameter("alamat");
				String telp = request.getParameter("telp");
				
				
			    if(tomb!=null)
			    {
			    	if(tomb.equals("ganti"))
				    {
				    	x = aksi("ganti",ids,nama,alamat,telp);
				    	hket = "<b>SUPLIER-ganti:</b> : "+nama+"/"+alamat+"/"+telp+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("tambah"))
				    {
				    	x = aksi("tambah",ids,nama,alamat,telp);
				    	hket = "<b>SUPLIER-tambah:</b> : "+nama+"/"+alamat+"/"+telp+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("hapus"))
				    {
				    	x = hapus(ids);
				    	hket = "<b>SUPLIER-hapus:</b> : "+ids+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("status-nonaktif"))
				    {
				    	x = status(ids,"n");
				    	hket = "<b>SUPLIER-STATUS-nonaktif:</b> : "+ids+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("status-aktif"))
				    {
				    	x = status(ids,"y");
				    	hket = "<b>SUPLIER-STATUS-aktif:</b> : "+ids+"";
						his.tambah(dbname(),hket,namauser);
				    }
			    }
		    	
		    	hsl = lapor.ilapor(x);
		    	
		    }catch (Exception e) 
		    {
		    	System.out.println("Cannot Execute Properly");
		    	hsl = lapor.ilapor(0);
		    }
		    
		    return hsl;
	}
	public int list_jumlah()throws SQLException,ClassNotFoundException
	{
		qry = "SELECT COUNT(*) FROM suplier";
		ResultSet rset = listData(dbname(),qry);
		rset.next();
		x = rset.getInt(1);
		return x;
	}
	public String[][] list()throws SQLException,ClassNotFoundException
	{
		// The array is sized by list_jumlah before the rows are read. Each row holds id, name,
		// address, phone and a status in which null reads as 'y'.
		String[][] lic = new String[list_jumlah()][5];
		String[] lic1 = null;
		int in = 0;
		// Sorting status descending puts active 'y' suppliers before inactive 'n' ones, with each
		// group ordered by name.
		qry = "SELECT idsuplier, nama, alamat, telp, COALESCE(status,'y') FROM suplier ORDER BY status desc, nama";
		ResultSet rset = listData(dbname(),qry);
		while (rset.next())
		{
			 lic1 = new String[] { rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)}; 
			 lic[in] = lic1;
			 in++;
		}
		return lic;
	}
	public int aksi(String ktgr,String ids,String nama, String alamat, String telp)throws SQLException,ClassNotFoundException
	{
		String qry1 = "";
		String[] p = {nama, alamat, telp}, p1 = {};
		if(ktgr.equals("tambah"))
		{
			// The id is built from the current time as YYMMDDHH24MISS: twelve digits, two each for
			// year, month, day, hour, minute and second.
			qry = "INSERT INTO suplier "
					+ "(idsuplier, nama, alamat, telp, status) "
					+ "VALUES "
					+ "(to_char(current_timestamp,'YYMMDDHH24MISS'), ?, ?, ?, 'y')";
		}else
		{
			qry = "UPDATE suplier SET nama = ?, alamat = ?, telp = ? WHERE idsuplier = ?";
			qry1 = "UPDATE suplier SET alamat = ?, telp = ? WHERE idsuplier = ?";
			p = new String[] {nama, alamat, telp, ids};
			p1 = new String[] {alamat, telp, ids};
		}
		// When no supplier has this name, the full statement runs. When one does, an update keeps
		// the name and writes only address and phone to the row with ids.
		ResultSet cek = listData(dbname(),"SELECT COUNT(*) FROM suplier WHERE nama=?", nama);
		cek.next();
		if(cek.getInt(1)==0)
		{
			x = updateData(dbname(),qry, p);
		}else
		{
			x = updateData(dbname(),qry1, p1);
		}
		return x;
	}
	public int hapus(String ids)throws SQLException,ClassNotFoundException 
	{
		x = updateData(dbname(),"DELETE FROM suplier WHERE idsuplier=?", ids);
		return x;
	}
	public int status(String ids,String sta)throws SQLException,ClassNotFoundException 
	{
		// doPost calls this with 'n' to deactivate a supplier and with 'y' to activate it.
		x = updateData(dbname(),"UPDATE suplier SET status=? WHERE idsuplier=?", sta, ids);
		return x;
	}
}
