/*
 * Records purchases as a header row in beli, whose jumlah holds the running total, and line items
 * in beliproduk. Each line item adds its jumlahharga to that total, or subtracts it, in the same
 * transaction. doPost routes a form's tomb value to tambah, tambah_item, hapus_item, hapus or
 * status and logs each action through his.tambah. Setting status to 'selesai' copies the items
 * into produk_stok and posts the total through acc.transAcc, while 'batal' removes the items.
 * Amounts leave the database as to_char text with grouping commas turned into dots, and the dots
 * are stripped again before numbers are written back.
 */
package obtatia.vpos.trans;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.vpos.Acc;
import obtatia.vpos.db.nmDb;

public class Pembelian extends nmDb
{
	
	History his = new History();
	Lapor lapor = new Lapor();
	Acc acc = new Acc();
	int x = 0;
	String hsl,hket,qry;
	public Pembelian()
    {
		hsl = "";
	    qry = "";
		hket = ""; 
    }
		
	public static void main(String[] args) 
	{
		System.out.println("ObtaTia");
	}  
	public String[][] list(String th,String bl,String ktgr,String suplier)throws SQLException,ClassNotFoundException
	{
		int in = 0;
		String qry1 = "";
		String qry2 = "";
		String qry3 = "";
		// A null supplier, the text "null" or "all" applies no supplier filter. Any other value
		// limits rows to that supplier id.
		if(suplier!=null && !suplier.equals("null"))
		{
			if(suplier.equals("all"))
			{
				qry3 = "";
			} else
			{
				qry3 = "AND beli.suplier='"+suplier+"'";
			}
		}else
		{
			qry3 = "";
		}
		if(ktgr!=null)
		{
			qry2 = "AND ppn='"+ktgr+"'";
		}
		// Year and month must both be present for a monthly list; otherwise only today's purchases
		// are listed. The ppn and supplier conditions are appended in either case.
		if(th!=null&&bl!=null)
		{
			qry1 = "extract(YEAR FROM tgl)='"+th+"' AND extract(MONTH FROM tgl)='"+bl+"' "+qry2+" "+qry3+"";
		}else
		{
			qry1 = "tgl=CURRENT_DATE "+qry2+" "+qry3+"";
		}
		// Both DD/MM/YYYY and MM/DD/YYYY forms of the date are returned, at indexes 2 and 3.
		qry = "SELECT idbeli, nom, to_char(tgl,'DD/MM/YYYY'), to_char(tgl,'MM/DD/YYYY'), suplier.nama, " 
				 + "to_char(jumlah,'999,999,999,999,999'), COALESCE(beli.status,'proses') FROM beli "
				 + "INNER JOIN suplier ON beli.suplier=suplier.idsuplier "
				 + "WHERE "+qry1+" ORDER BY waktu";
		String[][] lic = new String[SizeRow(dbname(),qry)][7];
		String[] lic1 = null;
		ResultSet rset = listData(dbname(),qry);
		while (rset.next())
		{
			 // A total of 1234567 comes back from to_char as "1,234,567" with leading spaces and
			 // is returned as "1.234.567".
			 lic1 = new String[] { rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),
					 	 rset.getString(6).replace(",", ".").trim(),rset.getString(7)}; 
			 lic[in] = lic1;
			 in++;
		}
		return lic;
	}
	public String listJumlahHarga(String th,String bl,String ktgr,String suplier)throws SQLException,ClassNotFoundException
	{
		String qry1 = "";
		String qry2 = "";
		String qry3 = "";
		if(suplier!=null && !suplier.equals("null"))
		{
			if(suplier.equals("all"))
			{
				qry3 = "";
			} else
			{
				qry3 = "AND beli.suplier='"+suplier+"'";
			}
		}else
		{
			qry3 = "";
		}
		if(ktgr!=null)
		{
			qry2 = "AND ppn='"+ktgr+"'";
		}
		if(th!=null&&bl!=null)
		{
			qry1 = "extract(YEAR FROM tgl)='"+th+"' AND extract(MONTH FROM tgl)='"+bl+"' "+qry2+" "+qry3+"";
		}else
		{
			qry1 = "tgl=CURRENT_DATE "+qry2+" "+qry3+"";
		}
		// Applies the same filters as list but sums jumlah. With no matching rows, COALESCE yields
		// 0, so the returned string is never null.
		qry = "SELECT to_char(COALESCE(SUM(jumlah),'0'),'999,999,999,999,999') FROM beli "
				 + "WHERE "+qry1+"";
		ResultSet rset = listData(dbname(),qry);
		rset.next();
		return rset.getString(1).replace(",", ".").trim();
	}
	public String[][] list_item(String idt)throws SQLException,ClassNotFoundException
	{
		qry = "SELECT idbeliproduk, peringkat, produk.idproduk, produk.part_no, produk.ket, satuan, qty, "
						+ "to_char(harga,'999,999,999,999,999'), to_char(jumlahharga,'999,999,999,999,999') FROM beliproduk "
						+ "INNER JOIN produk ON beliproduk.produk=produk.idproduk "
						+ "WHERE beli = ? ORDER BY peringkat";
		// Rows are sized with SizeRow on the same query and idt, then filled in peringkat order.
		// Indexes 7 and 8 hold the unit price and the line total, both with dots.
		String[][] lic = new String[SizeRow(dbname(),qry, idt)][9];
		String[] lic1 = null;
		int in = 0;
		ResultSet rset = listData(dbname(),qry, idt);
		while (rset.next())
		{
			 lic1 = new String[] { rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),
					 				rset.getString(7),rset.getString(8).replace(",", ".").trim(),rset.getString(9).replace(",", ".").trim()}; 
			 lic[in] = lic1;
			 in++;
		}
		return lic;
	}
	public String doPost(HttpServletRequest request, String namauser)throws ServletException, SQLException,ClassNotFoundException 
	{
		  try 
		    {
				String tomb = request.getParameter("tomb");
				String idt = request.getParameter("idt");
				String pdk = request.getParameter("pdk");
				String nmp = request.getParameter("nmp");
				String qty = request.getParameter("qty");
				String hrb = request.getParameter("hrb");
				String jml = request.getParameter("jml");
				String nom = request.getParameter("nom");
				String tgl = request.getParameter("tgl");
				String spl = request.getParameter("spl");
				String idti = request.getParameter("idti");
				String sts = request.getParameter("sts");
				String ppn = request.getParameter("ppn");
				
				
			    // hsl is set only when tomb is present, so without it the previous reply is
			    // returned, which starts out empty. Any exception gives ilapor(0).
			    if(tomb!=null)
			    {
			    	if(tomb.equals("submit-pembelian"))
			    	{
			    		x = tambah(idt,nom,tgl,spl,namauser,ppn);
				    	String hket = "<b>PEMBELIAN-tambah:</b> : "+nom+"/"+tgl+"/"+spl+"/PPN: "+ppn+"";
						his.tambah(dbname(),hket,namauser);
			    	} else if(tomb.equals("beli"))
				    {
		    			x = tambah_item(idt,pdk,qty,hrb,jml);
		    			
				    	String hket = "<b>PEMBELIAN-tambah-item:</b> : "+idt+"/"+nmp+"/"+qty+"/"+hrb+"/"+jml+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("hapus-item"))
				    {
				    	x = hapus_item(idt,idti);
				    	String hket = "<b>PEMBELIAN-hapus-item:</b> : "+idt+"/"+nmp+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("hapus"))
				    {
				    	x = hapus(idt,namauser);
				    	String hket = "<b>PEMBELIAN-hapus:</b> : "+idt+"";
						his.tambah(dbname(),hket,namauser);
				    }else if(tomb.equals("ganti-status"))
				    {
				    	x = status(idt,sts,namauser);
				    	String hket = "<b>PEMBELIAN-status:</b> : "+idt+"/"+sts+"";
						his.tambah(dbname(),hket,namauser);
				    }
		    		
		    		hsl = lapor.ilapor(x);
			    }
		    	
		    }catch (Exception e) 
		    {
		    	System.out.println("Cannot Execute Properly");
		    	hsl = lapor.ilapor(0);
		    }
		    
		    return hsl;
	}
	public int tambah(String idt, String nom, String tgl,String suplier,String namauser,String ppn)throws SQLException,ClassNotFoundException
	{
		
		// The header starts with jumlah 0, which tambah_item and hapus_item then raise and lower.
		// petugas is the nik of the profil row whose nama is the user name.
		qry = "INSERT INTO beli "
				+ "(idbeli, nom, tgl, suplier, jumlah, petugas, waktu, ppn) "
				+ "VALUES "
				+ "(?, ?, ?, ?, '0', (SELECT nik FROM profil WHERE nama=?), "
						+ "CURRENT_TIMESTAMP, ?)";
		x = updateData(dbname(),qry, idt, nom, tgl, suplier, namauser, ppn);
		return x;
	}
	public String[] detail(String idt)throws SQLException,ClassNotFoundException
	{
		String[] lic = null;
		ResultSet rset = listData(dbname(),"SELECT nom, "
												+ " tgl, to_char(tgl,'DD/MM/YYYY'), "
												+ " suplier.nama, "
												+ " to_char(jumlah,'999,999,999,999,999'), "
												+ " profil.nama, "
												+ " COALESCE(beli.status,'proses'), "
												+ " waktu, "
												+ "  COALESCE(ppn,'n') "
												+ " FROM beli INNER JOIN suplier ON beli.suplier=suplier.idsuplier "
												+ "INNER JOIN profil ON beli.petugas=profil.nik "
												+ "WHERE idbeli=?", idt);
		
		rset.next();
		// status relies on these positions: 0 is the number, 2 the DD/MM/YYYY date, 3 the supplier
		// name and 8 the ppn, with null read as 'n'.
		lic = new String[] {rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),
							rset.getString(5).replace(",", ".").trim(),rset.getString(6),rset.getString(7),rset.getString(8),
							rset.getString(9)};
		
		return lic;
	}
	
	public String[] detail_item(String idti)throws SQLException,ClassNotFoundException
	{
		String[] lic = null;
		qry = "SELECT beli, peringkat, produk.idproduk, produk.part_no, produk.ket, satuan, qty, "
						+ "to_char(harga,'999,999,999,999,999'), to_char(jumlahharga,'999,999,999,999,999') FROM beliproduk "
						+ "INNER JOIN produk ON beliproduk.produk=produk.idproduk WHERE idbeliproduk = ?";
		ResultSet rset = listData(dbname(),qry, idti);
		// Index 0 is the owning purchase and index 8 the line total with dots. An unknown idti
		// leaves rset without a row, so getString throws.
		rset.next();
			lic = new String[] { rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),
					 				rset.getString(7),rset.getString(8).replace(",", ".").trim(),rset.getString(9).replace(",", ".").trim()}; 
		return lic;
	}
	public int tambah_item(String idt,String produk,String qty,String hrb,String jml)throws SQLException,ClassNotFoundException
	{
		// Dots from the displayed format are removed, so "1.250.000" is written as 1250000.
		qty = qty.replace(".", "");
		hrb = hrb.replace(".", "");
		jml = jml.replace(".", "");
		String idti = idtrans();
		
				// The insert and the total update run as one transaction. peringkat is one more
				// than the number of items already on the purchase, so the third item gets 3.
				qry = "INSERT INTO beliproduk "
						+ "(idbeliproduk, beli, peringkat, produk, qty, harga, jumlahharga) "
						+ "VALUES "
						+ "(?, ?, (SELECT COUNT(*)+1 FROM beliproduk WHERE beli=?), ?, "
								+ "?, ?, ?); "
						+ "UPDATE beli SET jumlah=jumlah+? "
						+ "WHERE idbeli= ?";
				// a product is added only once per purchase
				if(jumlah_trans_beli_produk_sama(idt,produk)==0)
				{
					// Parameters follow the placeholders in order. They are idti, then idt twice
					// for beli and the count, then product, qty and price. jml comes twice, for
					// the line total and the header increase, and idt last for the header.
					x = updateDataTransaction(dbname(),qry, idti, idt, idt, produk, qty, hrb, jml, jml, idt);
				} else
				{
					x=0;
				}
		
		return x;
	}
	public int jumlah_trans_beli_produk_sama(String idt,String idp)throws SQLException,ClassNotFoundException
	{
		ResultSet cek = listData(dbname(),"SELECT COUNT(*) FROM beliproduk WHERE beli=? AND produk=?", idt, idp);
		cek.next();
		x = cek.getInt(1);
		return x;
	}
	public int hapus_item(String idt,String idti)throws SQLException,ClassNotFoundException 
	{
		String[] itm = detail_item(idti);
		// The stored line total is read back so that exactly that amount is subtracted from the
		// header before the row is deleted.
		String jml = itm[8].replace(".", "");
		// the item goes only from its own purchase
		qry = "UPDATE beli SET jumlah=jumlah-? WHERE idbeli= (SELECT beli FROM beliproduk WHERE idbeliproduk=? AND beli=?); "
				+ "DELETE FROM beliproduk WHERE idbeliproduk=? AND beli=?";
		x = updateDataTransaction(dbname(),qry, jml, idti, idt, idti, idt);
		
		return x;
	}
	
	public void hapus_item_all(String idt) throws SQLException, ClassNotFoundException
	{
		if(list_jumlah_item(idt)!=0)
		{
			String[][] ai = list_item(idt);
			// Each item goes through hapus_item, so the header total drops by every line total in
			// turn.
			for(int ii=0;ii<ai.length;ii++)
			{
				hapus_item(idt,ai[ii][0]);
			}
		}
	}
	public int list_jumlah_item(String idt)throws SQLException,ClassNotFoundException
	{
		qry = "SELECT COUNT(*) FROM beliproduk WHERE beli=?";
		ResultSet rset = listData(dbname(),qry, idt);
		rset.next();
		x = rset.getInt(1);
		return x;
	}
	public int hapus(String idt,String namauser)throws SQLException,ClassNotFoundException 
	{
		// Items are removed before the header, and then idt is passed to acc.delAcc.
		hapus_item_all(idt);
		qry = "DELETE FROM beli WHERE idbeli=?";
		x = updateDataTransaction(dbname(),qry, idt);
		acc.delAcc(idt);
		return x;
	}
	
	public int status(String idt,String sts,String namauser)throws SQLException,ClassNotFoundException 
	{
		// a status that the purchase has already is not set, nor acted on, again
		qry = "UPDATE beli SET status=? WHERE idbeli=? AND COALESCE(status,'proses')!=?";
		x = updateDataTransaction(dbname(),qry, sts, idt, sts);
		// The stock and accounting steps run only when the update changed a row, and they run
		// after the new status is already stored. The accounting date goes from DD/MM/YYYY to
		// MM/DD/YYYY, and the amount comes from the item sum.
		if(x!=0 && sts.equals("selesai"))
		{
			updateStok(idt);
			//acc 
			String[] p = detail(idt);
			String ket = "Pembelian : No."+p[0]+"/ Tgl."+p[2]+"/ "+p[3]+"";
			acc.transAcc("pembelian", p[8], idt, ConvertDateDMYtoMDY(p[2]), ket, angkaReplace(jumlahHarga(idt)), namauser);
		}else if(x!=0 && sts.equals("batal"))
		{
			hapus_item_all(idt);
			// hapus_item_all returns nothing, so success is reported as 1 regardless of how many
			// items were removed.
			x=1;
		}
		
		return x;
	}
	public void updateStok(String idt)throws SQLException,ClassNotFoundException
	{
		
		if(list_jumlah_item(idt)!=0)
		{
			// Writes one produk_stok row per item, reusing idbeliproduk as idprodukstok and
			// carrying the product, purchase price and quantity.
			ResultSet rset = listData(dbname(),"SELECT idbeliproduk, produk, qty, harga FROM beliproduk "
					+ "WHERE beli='"+idt+"' ORDER BY idbeliproduk");
			while(rset.next())
			{
				updateDataTransaction0(dbname(),"INSERT INTO produk_stok "
						+ "(idprodukstok, produk, idbeli, hargabeli, qty, xcreated) "
						+ "VALUES "
						+ "('"+rset.getString(1)+"', '"+rset.getString(2)+"', '"+idt+"', '"+rset.getString(4)+"', "
								+ "'"+rset.getString(3)+"', CURRENT_TIMESTAMP)");
			}
		}
	}
	
	public String jumlahHarga(String idt)throws SQLException,ClassNotFoundException
	{
		// Sums the line totals from beliproduk rather than reading beli.jumlah. An empty purchase
		// gives 0, and the text passes through angkaReplaceKomaTitik.
		qry = "SELECT to_char(COALESCE(SUM(jumlahharga),'0'),'999,999,999,999,999') FROM beliproduk WHERE beli = '"+idt+"'";
		ResultSet rset = listData(dbname(),qry);
		rset.next();
		return angkaReplaceKomaTitik(rset.getString(1));
	}

}
