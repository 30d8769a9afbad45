/*
 * Keeps the shop's own profile in the toko table. doPost reads tomb, sends 'tambah' or 'ganti' to
 * aksi, records a summary through his.tambah and turns the update count into reply text with
 * lapor.ilapor. detail returns the row whose status is 'aktif', for display.
 */
package obtatia.vpos.master;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.db.nmDb;

public class Toko extends nmDb
{
	
	History his = new History();
	Lapor lapor = new Lapor();
	int x = 0;
	String hsl,hket,qry;
	public Toko()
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
	 * nama1 is read and stored alongside name, address and phone. Any tomb other than the two
	 * handled leaves the previous x in place, and any exception yields ilapor(0).
	 */
	public String doPost(HttpServletRequest request, String namauser)throws ServletException, SQLException,ClassNotFoundException 
	{
		  try 
		    {
				String tomb = request.getParameter("tomb");
				String idt = request.getParameter("idt");
				String nama = request.getParameter("nama");
				String alamat = request.getParameter("alamat");
				String telp = request.getParameter("telp");
				String nama1 = request.getParameter("nama1");
				
				
			    if(tomb!=null)
			    {
			    	if(tomb.equals("ganti"))
				    {
				    	x = aksi("ganti",idt,nama,alamat,telp,nama1);
				    	hket = "<b>TOKO-ganti:</b> : "+nama+"/"+alamat+"/"+telp+"/"+nama1+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("tambah"))
				    {
				    	x = aksi("tambah",idt,nama,alamat,telp,nama1);
				    	hket = "<b>TOKO-tambah:</b> : "+nama+"/"+alamat+"/"+telp+"/"+nama1+"";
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
	public String[] detail()throws SQLException,ClassNotFoundException
	{
		String[] lic = null;
		// Counting first keeps rset.next() from running on an empty result. When several rows are
		// active, the one returned is whichever the database yields first.
		ResultSet cek = listData(dbname(),"SELECT COUNT(*) FROM toko WHERE status='aktif'");
		cek.next();
		if(cek.getInt(1)>0)
		{
			ResultSet rset = listData(dbname(),"SELECT idtoko, nama, alamat, telp, nama1 FROM toko WHERE status='aktif'");
			rset.next();
			lic = new String[] {rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5)};
			
		} else
		{
			// With no active shop, the caller still gets five entries, each the string "0".
			lic = new String[] {"0","0","0","0","0"};
		}
		
		return lic;
	}
	public int aksi(String ktgr,String idt,String nama, String alamat, String telp, String nama1)throws SQLException,ClassNotFoundException
	{
		String qry = "";
		// The insert takes idt from the request as idtoko. The update reorders the same values so
		// that idt fills the final WHERE parameter.
		String[] p = {idt, nama, alamat, telp, nama1};
		if(ktgr.equals("tambah"))
		{
			qry = "INSERT INTO toko "
					+ "(idtoko, nama, alamat, telp, status, nama1) "
					+ "VALUES "
					+ "(?, ?, ?, ?, 'aktif', ?)";
		}else
		{
			qry = "UPDATE toko SET nama = ?, alamat = ?, telp = ?, nama1 = ? WHERE idtoko = ?";
			p = new String[] {nama, alamat, telp, nama1, idt};
			hket = "<b>TOKO-tambah:</b> : "+nama+"/"+alamat+"/"+telp+"";
		}
		
		x = updateData(dbname(),qry, p);
		return x;
	}
}
