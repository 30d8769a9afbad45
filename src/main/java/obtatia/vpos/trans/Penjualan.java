/*
 * Records sales in the database through the inherited listData, updateData and SizeRow helpers.
 * Each sale is a jual header plus jualproduk line rows. idjual opens a sale with status 'proses'.
 * trans_tambah and trans_ganti price each line from the customer category's discount and move
 * stock through Produk. bayar closes the sale as 'selesai' and posts two entries through Acc.
 * doPostJual reads a request, picks the action named in tomb, logs it through History and turns
 * the resulting count into a message through Lapor. The fields x, hsl and qry are scratch values
 * shared by nearly every method, so a path that does not assign them returns what an earlier call
 * left.
 */
package obtatia.vpos.trans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;
import obtatia.vpos.Acc;
import obtatia.vpos.db.nmDb;
import obtatia.vpos.master.Produk;
import obtatia.vpos.master.Toko;

public class Penjualan extends nmDb{
	Acc acc = new Acc();
	Produk pdk = new Produk();
	History his = new History();
	Lapor lapor = new Lapor();
	
    /**
     * Shared results: x holds the last count or flag, and hsl the last string result. Both outlive
     * each call.
     */
    int x=0;
    String hsl="",hket="",qry="";
    // the receipt number: the year, then one past the highest number of the year, taken within the insert of idjual
    String qnom="(SELECT CONCAT(to_char(CURRENT_DATE,'YY'),CASE WHEN n<10 THEN CONCAT('0000',n) WHEN n<100 THEN CONCAT('000',n) WHEN n<1000 THEN CONCAT('00',n) WHEN n<10000 THEN CONCAT('0',n) ELSE CONCAT(n) END) FROM (SELECT COALESCE(MAX(SUBSTRING(nom FROM 3)::int),0)+1 AS n FROM jual WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)) AS a)";
    
    /**
     * Computes price times quantity less a percentage discount. The dots in hrg are thousand
     * separators: "3.000.000" becomes 3000000, times 2 gives 6000000, 2.5% of that is 150000, and
     * 5850000.0 is printed.
     */
    public static void main(String args[]) {
    	System.out.println("Kasir");

    	String hrg="3.000.000";
    	String qty="2";
    	String dsc="2.5";
    	double hrg_qty=0;
    	double hrg_dsc=0;
    	double hrg_jml=0;
    	
    	hrg=hrg.replace(".","");
    	hrg_qty=Double.parseDouble(hrg)*Double.parseDouble(qty);
    	hrg_dsc=(hrg_qty*Double.parseDouble(dsc))/100;
    	hrg_jml=(hrg_qty-hrg_dsc);
    	
    	System.out.println(hrg_jml);    	
    }
    
    /**
     * Maps a sale status to a style name. Any status other than "proses" or "selesai", such as
     * "batal", gives "danger". sts must not be null.
     */
    public String warna(String sts){
    	if(sts.equals("proses")) 
			hsl="warning-400";
    	else if(sts.equals("selesai"))
    		hsl="success";
    	else 
    		hsl="danger";
    	return hsl;
    }

    /**
     * Evaluates qnom alone to preview the next receipt number without inserting anything. For
     * example, if the highest number this year ends in 41, it returns the two-digit year followed
     * by "00042". On any failure it prints a message and returns hsl unchanged.
     */
    public String nom() throws SQLException, ClassNotFoundException {
	   try {
		   qry="SELECT "+qnom;
		   ResultSet rset=listData(dbname(), qry);rset.next();
		   hsl=rset.getString(1);
	   } catch(Exception e) {
		   System.out.println("Cannot Execute Properly");
	   }
	   return hsl;
    }
    public String idjual(String namauser,String ktgr,String media) throws SQLException, ClassNotFoundException {
	   try {
		   // Column 1 is a YYMMDDHH24MISS timestamp that becomes the new sale id. Column 2 is the
		   // nik of the profile named namauser.
		   ResultSet rset=listData(dbname(), "SELECT to_char(current_timestamp,'YYMMDDHH24MISS'), (SELECT nik FROM profil WHERE nama=?)", namauser);rset.next();
		   qry="INSERT INTO jual (idjual, nom, tgl, cust, media, resi, sales, pembayaran, jumlah, bayar, kembali, qty, status, petugas, waktu, umum_nama, umum_alamat, umum_telp, ppn, jumlahbeli) VALUES (?, "+qnom+", CURRENT_DATE, '0000', ?, '', ?, '', '0','0','0','0','proses',?, current_timestamp, 'cust','Indonesia','0821',?,'0')";
		   // The arguments follow the placeholders in order: id, media, the nik as sales, the nik
		   // again as petugas, and ktgr into the ppn column. The literal '0000' customer is the
		   // one ktgrCust treats as "umum".
		   updateData(dbname(), qry, rset.getString(1), media, rset.getString(2), rset.getString(2), ktgr);
		   hsl=rset.getString(1);
	   } catch(Exception e) {
		   System.out.println("Cannot Execute Properly");
		   hsl="";
	   }
	   return hsl;
    }	
    
    /**
     * Returns one 17-column row per line of sale idj, ordered by rank. Indexes: 0 line id, 1 rank,
     * 2 product id, 3 part_no, 4 ket, 5 category, 6 brand name, 7 qty, 8 disc, 9 discktgr, 10 to
     * 14 prices, 15 stock id, 16 stock qty.
     */
    public String[][] listItem(String idj) throws SQLException, ClassNotFoundException {
	   qry="SELECT idjualproduk, peringkat, produk.idproduk, produk.part_no, produk.ket, produk.produk_ktgr, produk_merk.nama, COALESCE(jualproduk.qty,'0'), COALESCE(disc,'0'), discktgr, to_char(COALESCE(jualproduk.hargajual,'0'),'999,999,999,999,999'), to_char(COALESCE(hargadisc,'0'),'999,999,999,999,999'), to_char(COALESCE(harga,'0'),'999,999,999,999,999'), to_char(COALESCE(hargajumlah,'0'),'999,999,999,999,999'), to_char(COALESCE(jualproduk.hargabeli,'0'),'999,999,999,999,999'), produkstok, COALESCE(produk_stok.qty,'0') FROM jualproduk INNER JOIN produk ON jualproduk.produk = produk.idproduk INNER JOIN produk_merk ON produk.merk = produk_merk.idmerk INNER JOIN produk_stok ON jualproduk.produkstok = produk_stok.idprodukstok WHERE jual=? ORDER BY peringkat, idjualproduk";
	   // The array is sized by a separate count of the same query before the rows are read.
	   String[][] lic = new String[SizeRow(dbname(), qry, idj)][17];
	   String[] lic1=null;int in=0;
	   ResultSet rset=listData(dbname(), qry, idj);
	   while(rset.next()) {
		   // to_char groups digits with commas and pads with a leading space. Replacing the commas
		   // and trimming turns " 1,500,000" into "1.500.000".
		   lic1=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10),rset.getString(11).replace(",",".").trim(),rset.getString(12).replace(",",".").trim(),rset.getString(13).replace(",",".").trim(),rset.getString(14).replace(",",".").trim(),rset.getString(15).replace(",",".").trim(),rset.getString(16),rset.getString(17)};
		   lic[in]=lic1;
		   in++;
	   }
	   return lic;
    }
    
    /**
     * "0000" is the walk-in customer id written by idjual. Every other id counts as "member".
     */
    public String ktgrCust(String idc) {
    	String ktgr;
    	if(idc.equals("0000")) 
			ktgr="umum";
    	else
    		ktgr="member";
    	return ktgr;
    }

    /**
     * Returns 26 fields. The indexes used elsewhere are: 0 nom, 1 date DD/MM/YYYY, 3 to 5 customer
     * name, address and phone, 6 media, 9 to 11 jumlah, bayar and kembali, 12 status, 13 petugas
     * name, 15 resi, 16 ket, 21 ktgrCust, 22 ppn, 23 customer category name, 24 jumlahbeli, 25
     * waktu date.
     */
    public String[] detail(String idj) throws SQLException, ClassNotFoundException {
	   String[] lic=null;
	   ResultSet cek=listData(dbname(), "SELECT COUNT(*) FROM jual WHERE idjual=?", idj);cek.next();
	   if(cek.getInt(1)>0) {
		   qry="SELECT nom, to_char(tgl,'DD/MM/YYYY'), cust.idcust, cust.nama, cust.alamat, cust.telp, COALESCE(media,''), (SELECT nama FROM profil WHERE nik=sales), COALESCE(pembayaran,''), to_char(jumlah,'999,999,999,999,999'), to_char(bayar,'999,999,999,999,999'), to_char(kembali,'999,999,999,999,999'), jual.status, profil.nama, waktu, COALESCE(resi,''), COALESCE(ket,''), COALESCE(qty,'0'), umum_nama, umum_alamat, umum_telp, COALESCE(ppn,'n'), cust_ktgr.nama, to_char(COALESCE(jumlahbeli,'0'),'999,999,999,999,999'), waktu::DATE FROM jual INNER JOIN cust ON jual.cust=cust.idcust INNER JOIN cust_ktgr ON cust.ktgr=cust_ktgr.idcustktgr INNER JOIN profil ON jual.petugas=profil.nik WHERE idjual=?";
		   ResultSet rset=listData(dbname(), qry, idj);rset.next();
		   lic=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8),rset.getString(9),rset.getString(10).replace(",",".").trim(),rset.getString(11).replace(",",".").trim(),rset.getString(12).replace(",",".").trim(),rset.getString(13),rset.getString(14),rset.getString(15),rset.getString(16),rset.getString(17),rset.getString(18),rset.getString(19),rset.getString(20),rset.getString(21),ktgrCust(rset.getString(3)),rset.getString(22),rset.getString(23),rset.getString(24).replace(",",".").trim(),rset.getString(25)};
	   } else {
		   // An unknown sale gives 26 "0" strings instead of null. Callers that read dt[23]
		   // therefore look up a category named "0".
		   lic=new String[]{"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
	   }
	   return lic;
    }
    public String cekidjual(String idj) throws SQLException, ClassNotFoundException {
		try {
			// If the query fails, for example when there is no such sale, the catch leaves hsl
			// with the previous result.
			ResultSet myc = listData(dbname(), "SELECT status FROM jual WHERE idjual=?", idj);myc.next();hsl = myc.getString(1);
		} catch(Exception e) {
			System.out.println("Cannot Execute Properly");
		}
		return hsl;
    }

    /**
     * With th, bl and tg all given, bl "0" selects a whole year and tg "0" selects a month.
     * Otherwise the filter is one day, built in month-day-year order for DATE. If any of the three
     * is null, only open 'proses' sales are listed. ktgr filters the ppn column, and media filters
     * with a null media treated as 'reguler'.
     */
    public String[][] list(String th, String bl, String tg, String ktgr, String media) throws SQLException, ClassNotFoundException {
	   int in=0; String qry1="",qry2="",qry3=""; 
	   if(ktgr!=null) qry3="AND ppn='"+ktgr+"'";
	   if(media!=null) qry2="AND COALESCE(media,'reguler')='"+media+"'";
	   if(th!=null && bl!=null && tg!=null) {
		   if(bl.equals("0")) 
			   qry1="extract(YEAR FROM tgl)='"+th+"' "+qry2+" "+qry3+"";
		   else if(tg.equals("0"))
			   qry1="extract(YEAR FROM tgl)='"+th+"' AND extract(MONTH FROM tgl)='"+bl+"' "+qry2+" "+qry3+"";
		   else
			   qry1="tgl = DATE('"+bl+"-"+tg+"-"+th+"') "+qry2+" "+qry3+"" ;
	   } else {
		   qry1="jual.status='proses' "+qry2+" "+qry3+"";
	   }
	   qry="SELECT idjual, nom, to_char(tgl,'DD/MM/YYYY'), cust.nama, COALESCE(media,''), COALESCE(pembayaran,''), to_char(jumlah,'999,999,999,999,999'), COALESCE(jual.status,'proses'), profil.nama, COALESCE(umum_nama,''), jual.cust, COALESCE(ket,''), cust_ktgr.nama FROM jual INNER JOIN cust ON jual.cust = cust.idcust INNER JOIN profil ON jual.petugas = profil.nik INNER JOIN cust_ktgr ON cust.ktgr=cust_ktgr.idcustktgr\tWHERE "+qry1+" ORDER BY waktu"; 
	   String[][] lic = new String[SizeRow(dbname(), qry)][12];String[] lic1=null;String ktgr_cust=""; String nama="";
	   ResultSet rset=listData(dbname(), qry);
	   while(rset.next()) {
		   // For members the shown name is the customer record. Walk-in sales use the umum_nama
		   // typed for that sale.
		   ktgr_cust=ktgrCust(rset.getString(11));
		   if(ktgr_cust.equals("member")) 
			   nama=rset.getString(4);
		   else 
			   nama=rset.getString(10);
		   
		   // The output has 12 columns. Index 9 is the customer kind, in place of the raw customer
		   // id.
		   lic1=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),nama,rset.getString(5),rset.getString(6),rset.getString(7).replace(",",".").trim(),rset.getString(8),rset.getString(9), ktgr_cust,rset.getString(12),rset.getString(13)};
		   lic[in]=lic1;
		   in++;
	   }
	   return lic;
    }
    
    public String jumlahHarga(String idj) throws SQLException, ClassNotFoundException {
        // Returns the sum as text. update_jumlah pastes it straight into its UPDATE.
        qry="SELECT COALESCE(SUM(hargajumlah),'0') FROM jualproduk WHERE jual='"+idj+"'"; 
        ResultSet rset=listData(dbname(), qry); rset.next();
        hsl=rset.getString(1);
        return hsl;
     }
    
    public int jumlahQty(String idj) throws SQLException, ClassNotFoundException {
        qry="SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual=?"; 
        ResultSet rset=listData(dbname(), qry, idj); rset.next();
        // Writes the shared x, so any caller of update_jumlah ends with x equal to the sale's
        // total quantity.
        x=rset.getInt(1);
        return x;
     }
 
     /**
      * Totals are read in Java with two queries and then written. update_jumlah_rev does the same
      * work in one statement with subqueries.
      */
     public void update_jumlah(String idj) throws SQLException, ClassNotFoundException {
 			qry="UPDATE jual SET jumlah="+jumlahHarga(idj)+", qty="+jumlahQty(idj)+", xmodified=current_timestamp WHERE idjual= '"+idj+"'"; updateDataTransaction0(dbname(), qry);
     }
     
     public void update_jumlah_rev(String idj) throws SQLException, ClassNotFoundException {
			qry="UPDATE jual SET jumlah=(SELECT COALESCE(SUM(hargajumlah),'0') FROM jualproduk WHERE jual='"+idj+"'), "
					+ "qty=(SELECT COALESCE(SUM(qty),'0') FROM jualproduk WHERE jual='"+idj+"'), xmodified=current_timestamp WHERE idjual= '"+idj+"'"; updateDataTransaction0(dbname(), qry);
     }     
     
     public String doPostJual(HttpServletRequest request, String namauser) throws ServletException, SQLException, ClassNotFoundException {
 		try {
 			// Nothing runs without an idj parameter. In that case the method returns hsl left from
 			// an earlier call.
 			String idj=request.getParameter("idj");if(idj!=null) {
 			String barcode=request.getParameter("barcode");
 			String idp=request.getParameter("idp");
 			String nmp=request.getParameter("nmp");
 			String qty0=request.getParameter("qty0");
 			String qty=request.getParameter("qty");
 			String hrg=request.getParameter("hrg");
 			String hrgjml=request.getParameter("hrgjml");
 			String dsc=request.getParameter("dsc");
 			String idjp=request.getParameter("idjp");
 			String tomb=request.getParameter("tomb");
 			String nil=request.getParameter("nil");
 	 		String bayar=request.getParameter("bayar");
 	 		String sisa=request.getParameter("sisa");
 			String sts=request.getParameter("sts");
 			String idc=request.getParameter("idc");
 			String nama=request.getParameter("nama");
 			String almt=request.getParameter("almt");
 			String telp=request.getParameter("telp");
 			String updatekonsumen=request.getParameter("updatekonsumen");
 			String tambahitem=request.getParameter("tambahitem");
 			String media=request.getParameter("media");
 	 		String idprodukstok=request.getParameter("idprodukstok");

 			if(tomb!=null){
 				if(tomb.equals("ganti")) {
 					// A line is changed only when both qty and dsc are non-empty. Otherwise the
 					// result is 0.
 					if(qty!=null && qty.length()!=0 && !qty.equals("") && dsc!=null && dsc.length()!=0 && !dsc.equals("")) { 
 						x = trans_ganti(idj, idjp, idprodukstok, hrgjml, hrg, dsc, qty0, qty);
 						String hket="<b>PENJUALAN-Item Ganti:</b> : "+idp+"/"+nmp+"/"+hrg+"/"+qty0+"/"+qty;his.tambah(dbname(), hket,namauser);
 					} else {
 						x=0;
 					}
 				} else if(tomb.equals("hapus")) {
 					x = hapus(idj);String hket="<b>PENJUALAN-Hapus:</b> : "+idj;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("tambah-barcode")) {
 					// A scanned barcode is resolved to a product id and adds a single unit.
 					x = trans_tambah(idj, getIdProduk(barcode), "1");String hket="<b>TRANS-JUAL-BARCODE :</b> : "+idj+"/"+barcode;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("bayar")) {
 					// The log text is built before the thousand-separator dots are stripped, so
 					// history keeps the formatted amounts.
 					String hket="<b>TRANS-JUAL-BAYAR :</b> : "+idj+"/"+nil+"/"+bayar+"/"+sisa;
 					nil=nil.replace(".", "");
 					bayar=bayar.replace(".", "");
 					sisa=sisa.replace(".", "");
 					x = bayar(idj, nil, bayar, sisa, namauser);his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-status")) {
 					x = status(idj, sts, namauser);String hket="<b>TRANS-JUAL-BARCODE-status:</b> : "+idj+"/"+sts;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-media")) {
 					x = media(idj, sts);String hket="<b>TRANS-JUAL-BARCODE-media:</b> : "+idj+"/"+sts;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-resi")) {
 					x = resi(idj, sts);String hket="<b>TRANS-JUAL-BARCODE-resi:</b> : "+idj+"/"+sts;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-keterangan")) {
 					x = ket(idj, sts);String hket="<b>TRANS-JUAL-BARCODE-keterangan:</b> : "+idj+"/"+sts;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-pembayaran")) {
 					x = pembayaran(idj, sts);String hket="<b>TRANS-JUAL-BARCODE-pembayaran:</b> : "+idj+"/"+sts;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("ganti-konsumen")) {
 					x = konsumen_umum(idj, nama, almt, telp);String hket="<b>TRANS-JUAL-BARCODE-ganti konsumen umum:</b> : "+idj+"/"+nama;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("jualmobile")) {
 					x = trans_tambah(idj, idp, qty);String hket="<b>TRANS-JUAL-MOBILE :</b> : "+idj+"/"+nmp+"/"+qty;his.tambah(dbname(), hket,namauser);
 				} else if(tomb.equals("submit-ganti")){
					// In this action the bayar parameter is the payment method, not an amount.
					x = transganti(idj, idc, media, bayar);String hket="<b>TRANS-JUAL-BARCODE - ganti Konsumen Media Pembayaran :</b> : "+idj;his.tambah(dbname(), hket,namauser);
 				}				
 			} else if(updatekonsumen!=null){
 				// Passes "update", so konsumen only reassigns the customer id and never creates a
 				// customer.
 				x = konsumen("update", idj, idc, nama, almt, telp);String hket="<b>TRANS-JUAL-BARCODE-update konsumen:</b> : "+idj+"/"+nama;his.tambah(dbname(), hket,namauser);
 			} else if(tambahitem!=null){
 				x = trans_tambah(idj, idp, "1");String hket="<b>TRANS-JUAL-ITEM :</b> : "+idj+"/"+idp;his.tambah(dbname(), hket,namauser);
 			}
 			hsl = lapor.ilapor(x);}
 		} catch(Exception e) {
 			System.out.println("Cannot Execute Properly");
 			// Any exception from an action or from logging is reported as result 0.
 			hsl = lapor.ilapor(0);
 		}
 		return hsl;
 	}

     /**
      * Deletes a whole sale and returns 1. Stock is restored from each line's qty before the lines
      * are deleted, because that order is needed to read them. Then the header and the acckas rows
      * keyed by this sale id are removed.
      */
     public int hapus(String idj) throws SQLException, ClassNotFoundException {
    	 	String idp="";
    	 	ResultSet au0=listData(dbname(), "SELECT COUNT(*) FROM jualproduk WHERE jual = ?", idj);au0.next();
 	       if(au0.getInt(1)>0) {    	 	
    	 		ResultSet au = listData(dbname(), "SELECT idjualproduk, produk, qty, produkstok FROM jualproduk WHERE jual = ?", idj);
    				while(au.next()) { idp=au.getString(2);
    					updateDataTransaction0(dbname(), "UPDATE produk_stok SET qty=qty+"+au.getString(3)+" WHERE idprodukstok='"+au.getString(4)+"'");
    				}
 	    	 }
 	    	 updateDataTransaction(dbname(), "DELETE FROM jualproduk WHERE jual = ?", idj);
       x=updateDataTransaction(dbname(), "DELETE FROM jual WHERE idjual = ?", idj);
       updateDataTransaction(dbname(), "DELETE FROM acckas WHERE idtbl = ?", idj);       
       return 1;
     }

     /**
      * Adds a line priced from the product and the sale's customer category. For example, list
      * price "100.000" with category discount 10 and "kurang" gives hargadisc 10000 and hargajual
      * 90000; qty 2 gives 180000. Nothing is inserted when s[2] is "0".
      */
     public int trans_tambah(String idj,String idp,String qty) throws SQLException, ClassNotFoundException {
    	 	String[] dt=detail(idj);
    	 	String[] p=pdk.detailId(idp);
    	 	String[] ds=getDisc(dt[23]);
    	 	String hargadisc=HargaDisc(p[13], ds[0]);
    	 	String hargajual=HargaJual(p[13], ds[0], ds[1]);
    	 	String hrg_jml=HargaQty(hargajual, qty);
    	 	
    	 	String[] s=pdk.getProdukStokJual(idp);
    	 	String hrgbeli_jml=HargaQty(s[1], qty);
    	 	
 	   if(!s[2].equals("0")) {
 			// The line id is the sale id followed by idtrans(). The rank is the current line count
 			// plus one, which places the line last.
 			String idjp=idj+idtrans();
 			qry = "INSERT INTO jualproduk (idjualproduk, jual, peringkat, produk, qty, disc, discktgr, hargajual, hargadisc, harga, hargajumlah, hargabeli, produkstok) VALUES ('"+idjp+"', '"+idj+"',(SELECT COUNT(*)+1 FROM jualproduk WHERE jual='"+idj+"'),'"+idp+"','"+qty+"','"+ds[0]+"','"+ds[1]+"', '"+p[13].replace(".", "")+"','"+hargadisc+"','"+hargajual+"','"+hrg_jml+"','"+hrgbeli_jml+"','"+s[0]+"')";
     		x= updateDataTransaction(dbname(), qry);x=1;
     		// Stock moves from an old quantity of "0" to qty, in the same (stock, old, new) form
     		// that trans_ganti uses.
     		pdk.updateStok(s[0], "0", qty);
     		// update_jumlah runs last, so the value returned is x as set by jumlahQty, the sale's
     		// total quantity, not the 1 set above.
     		update_jumlah(idj);
 	   }
 	   return x;
     }
     
     /**
      * Reprices an existing line with the discount passed in dsc. The category is used only for
      * the "kurang" or add direction. When cekStok fails, nothing changes and x keeps its earlier
      * value.
      */
     public int trans_ganti(String idj,String idjp,String idprodukstok, String hargapricelist, String hrgjual, String dsc,String qty0,String qty) throws SQLException, ClassNotFoundException {
			if(pdk.cekStok(idprodukstok, qty0, qty)) {
				String[] dt=detail(idj);
				String[] ds=getDisc(dt[23]);		
				String hrg_dsc=HargaDisc(hargapricelist, dsc);			
				String hrg_jual=HargaJual(hargapricelist, dsc, ds[1]);
				String hrg_jml=HargaQty(hrg_jual, qty);
				String hrgbeli_jml=HargaQty(pdk.getHargaProdukStok(idprodukstok), qty);

				qry="UPDATE jualproduk SET qty = ?, disc = ?, hargadisc = ?, harga = ?, hargajumlah = ?, hargabeli = ? WHERE idjualproduk = ?";
				int y= updateDataTransaction(dbname(), qry, qty, dsc, hrg_dsc, hrg_jual, hrg_jml, hrgbeli_jml, idjp);
				// A zero quantity ("0" or "0.0") drops the line. Ranks are shifted first, while
				// the line still exists for the rank subquery, and hapusItem0 then deletes it.
				if(new BigDecimal(qty).signum()==0) gantiPeringkat( idj, idjp);
				hapusItem0(idj);
				update_jumlah_rev(idj);
				pdk.updateStok(idprodukstok, qty0, qty);pdk.statusStokProses(idprodukstok);
				if(y!=0) x=1;
			}
	    	return x;
     }
     
     public String[] getDisc(String nm) throws SQLException, ClassNotFoundException {
    	 	String[] lic=null;
			// Looks the category up by name. A null disc defaults to 0 and a null ktgrdisc to
			// "kurang".
			ResultSet rset=listData(dbname(), "SELECT COALESCE(disc,'0'), COALESCE(ktgrdisc,'kurang') FROM cust_ktgr WHERE nama=?", nm); rset.next();
			lic=new String[]{rset.getString(1),rset.getString(2)};
    	 	return lic;
     }
     
     /**
      * Dots in harga are thousand separators and are stripped; disc keeps its dot as a decimal
      * point. Division by 100 always terminates, and the fraction is cut off. "3.000.000" at "2.5"
      * gives 75000.0, returned as "75000".
      */
     public String HargaDisc(String harga, String disc) {	
			BigDecimal hrg=new BigDecimal(harga.replace(".", ""));		 	
			BigDecimal dsc=new BigDecimal(disc); 	
			BigDecimal harga_disc=(hrg.multiply(dsc)).divide(new BigDecimal("100"));
			String str=harga_disc.toString();	
			if(str.contains(".")) {
				str=str.substring(0, str.indexOf("."));
			}
			return str;
     }
     
     /**
      * "kurang" subtracts the discount and any other value adds it. 100000 at 10 gives 90000 or
      * 110000.
      */
     public String HargaJual(String harga, String disc, String discktgr) {	
			BigDecimal hrg=new BigDecimal(harga.replace(".", ""));		 	
    	 	BigDecimal harga_disc=new BigDecimal(HargaDisc(harga,disc)); BigDecimal harga_jml;
    	 	if(discktgr.equals("kurang")) {
    	 		harga_jml=hrg.subtract(harga_disc);
    	 	} else {
    	 		harga_jml=hrg.add(harga_disc);
    	 	}
			String str=harga_jml.toString();	
			if(str.contains(".")) {
				str=str.substring(0, str.indexOf("."));
			}
			return str;
     }
     
     /**
      * qty may be fractional, and any fraction in the product is dropped. 90000 times 1.5 gives
      * "135000".
      */
     public String HargaQty(String harga, String qty) {	
			BigDecimal hrg=new BigDecimal(harga.replace(".", ""));		 	
			BigDecimal qt=new BigDecimal(qty); 		
			BigDecimal harga_jml=hrg.multiply(qt);		
			String str=harga_jml.toString();	
			if(str.contains(".")) {
				str=str.substring(0, str.indexOf("."));
			}
			return str;
     }
     
   public int bayar(String idj, String nil, String bayar, String sisa, String namauser) throws SQLException, ClassNotFoundException {
       // jumlah, bayar and kembali are taken as given, not recomputed. jumlahbeli is the sum of
       // the lines' hargabeli.
       qry="UPDATE jual SET status='selesai', jumlah=?, bayar=?, kembali=?, jumlahbeli=(SELECT SUM(hargabeli) FROM jualproduk WHERE jual=?), waktu=current_timestamp WHERE idjual=?";		
	   x= updateDataTransaction(dbname(), qry, nil, bayar, sisa, idj, idj);
	   String[] j=detail(idj);
	   // The sale is re-read, and stock and accounting are finalized only if it really became
	   // 'selesai'.
	   if(j[12].equals("selesai")) {statusStok(idj, "selesai");
	      String ket="Penjualan : No."+j[0]+"/ Tgl."+j[1]+"/ "+j[3]+"-"+j[4]+"/ "+j[6];String jml="";
	      // Online sales post the paid amount, bayar. All other sales post jumlah. A second entry
	      // posts jumlahbeli as the cost of goods.
	      if(j[6]!=null && j[6].equals("online")) jml=j[10];else jml=j[9];
	      acc.transAcc("penjualan", j[22], idj, j[25], ket, angkaReplace(jml), namauser);
	      acc.transAcc("penjualanhpp", j[22], idj, j[25], ket, angkaReplace(j[24]), namauser);
	      x=1;}
	   return x;
   }
  
   /**
    * "batal" returns each line's quantity to stock, deletes the lines and stores the status.
    * "selesai" calls statusStokSelesai for each line's stock row in rank order. Any other status
    * returns the shared x unchanged.
    */
   public int statusStok(String idj,String sts) throws SQLException, ClassNotFoundException {							
	       qry="SELECT produkstok, qty FROM jualproduk WHERE jual = '"+idj+"' ORDER BY peringkat";
	       if(sts.equals("batal")) {
		       ResultSet au = listData(dbname(), qry);
					while(au.next()) {
						updateDataTransaction0(dbname(), "UPDATE produk_stok SET qty=qty+"+au.getString(2)+" WHERE idprodukstok='"+au.getString(1)+"'");
					}
					updateDataTransaction0(dbname(), "DELETE FROM jualproduk WHERE jual = '"+idj+"'");
					x=updateDataTransaction(dbname(), "UPDATE jual SET status='"+sts+"' WHERE idjual='"+idj+"'");
					x=1;
	       } else if(sts.equals("selesai")) {
		       ResultSet rset=listData(dbname(), qry);
					while(rset.next()) {
				 			pdk.statusStokSelesai(rset.getString(1));
					}
					x=1;
	       }
	    return x;
   }
   
   public void gantiPeringkat(String idj,String idjp) throws SQLException, ClassNotFoundException {
		// Every line at or after the target rank, the target included, moves down one. With ranks
		// 1, 2 and 3, removing rank 2 makes it 1 and makes rank 3 into 2.
		ResultSet rset=listData(dbname(), "SELECT idjualproduk FROM jualproduk WHERE jual=? AND peringkat >= (SELECT peringkat FROM jualproduk WHERE idjualproduk=?) ORDER BY peringkat", idj, idjp); 
		while(rset.next()) {
			updateDataTransaction0(dbname(), "UPDATE jualproduk SET peringkat=peringkat-1 WHERE jual='"+idj+"' AND idjualproduk='"+rset.getString(1)+"'");
		}
   }   

	public void hapusItem0(String idj) throws SQLException, ClassNotFoundException {
		updateDataTransaction0(dbname(), "DELETE FROM jualproduk WHERE jual = '"+idj+"' AND qty='0'");
	}
	
	/**
	 * Returns 1 whatever the update count.
	 */
	public int transganti(String idj, String cust, String media, String bayar) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET cust = ?, media=?, pembayaran=? WHERE idjual=?"; 
	    x= updateDataTransaction(dbname(), qry, cust, media, bayar, idj);
		return 1;
	}
	
	public int resi(String idj, String resi_no) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET resi=? WHERE idjual=?"; 
		x= updateDataTransaction(dbname(), qry, resi_no, idj);
		return 1;
	}
	
	public int ket(String idj, String sts) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET ket=? WHERE idjual=?"; 
		x= updateDataTransaction(dbname(), qry, sts, idj);
		return 1;
	}	
	
	public int konsumen(String ktgr, String idj, String idc, String nama, String almt, String telp) throws SQLException, ClassNotFoundException {
		// "tambah" creates a customer with a timestamp id and dollar-quoted name and address. Any
		// other ktgr uses idc as given.
		if(ktgr.equals("tambah")) {
			ResultSet rset=listData(dbname(), "SELECT to_char(current_timestamp,'YYMMDDHH24MISS')");rset.next();
			idc=rset.getString(1);
			String qry1="INSERT INTO cust (idcust, nama, alamat, telp) VALUES ('"+idc+"', $$"+nama.trim()+"$$, $$"+almt.trim()+"$$, '"+telp.trim()+"')";updateData0(dbname(), qry1);
		}	
		qry="UPDATE jual SET cust = ? WHERE idjual = ?"; 
		x= updateData(dbname(), qry, idc, idj);
		return x;
	} 
	
   public int status(String idj, String sts, String namauser) throws SQLException, ClassNotFoundException {
		// Only "batal" has an effect. Stock is restored line by line, then one call runs two
		// statements that set the status and delete the lines. Other values return the shared x.
		if(sts.equals("batal")) {
			qry="UPDATE jual SET status=? WHERE idjual=?; "
					+"DELETE FROM jualproduk WHERE jual = ?";
			ResultSet au = listData(dbname(), "SELECT produkstok, qty FROM jualproduk WHERE jual = ? ORDER BY peringkat", idj);
			while(au.next()) {
				updateDataTransaction0(dbname(), "UPDATE produk_stok SET qty=qty+"+au.getString(2)+" WHERE idprodukstok='"+au.getString(1)+"'");
			}
		     x= updateDataTransaction(dbname(), qry, sts, idj, idj);x=1;
	     }
	    return x;
	}
   
     public String getIdProduk(String barcode) throws SQLException, ClassNotFoundException {
  	       barcode=barcode.trim();
    	 	ResultSet rset=listData(dbname(), "SELECT idproduk FROM produk WHERE kode=?", barcode);
    	 	// isBeforeFirst is true only when some product has this code. If none does, hsl keeps
    	 	// its previous value.
    	 	if(rset.isBeforeFirst()) {
 			rset.next();
 			hsl=rset.getString(1);
 		}
 		return hsl;
     }
     
 	public String HargaProdukMaster(String idp) throws SQLException, ClassNotFoundException {
 		qry="SELECT COALESCE(hargajual,'0') FROM produk WHERE idproduk = '"+idp+"'"; 
 		ResultSet rset=listData(dbname(), qry);rset.next();
 		hsl=rset.getString(1);
 		return hsl;
 	}     

	public int media(String idj, String sts) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET media=? WHERE idjual=?";
	    x= updateData(dbname(), qry, sts, idj);
		return x;
	}

	 public int pembayaran(String idj, String bayar) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET pembayaran=? WHERE idjual=?";
	    x= updateData(dbname(), qry, bayar, idj);
		return x;
	}
	
	public int konsumen_umum(String idj, String nama, String almt, String telp) throws SQLException, ClassNotFoundException {
	    qry="UPDATE jual SET umum_nama = ?, umum_alamat = ?, umum_telp = ? WHERE idjual = ?";
	    x= updateData(dbname(), qry, nama.trim(), almt.trim(), telp.trim(), idj);
		return x;
	}     
	
	/**
	 * Builds a query-string fragment for printing a receipt. Header fields are joined with "_",
	 * and each item is six fields joined with "_" and ended by ";".
	 */
	public String dataPrint(String idj) throws SQLException, ClassNotFoundException {
		String[] j=detail(idj); int jml_qty=jumlahQty(idj); String[][] aj = listItem(idj);

		Toko tk = new Toko(); String[] t = tk.detail();
	    String tg="",bl="",th="";String tgl="";
	    // detail returns the date as DD/MM/YYYY. The month number is turned into a name by
	    // XSHelp.AngkaBulan.
	    String[] dateParts = j[1].split("/");
	    tg = dateParts[0];bl = dateParts[1];th = dateParts[2];
	    tgl=tg+" "+new XSHelp().AngkaBulan(bl)+" "+th;
		  
		// An empty resi or ket is replaced by a space so that the field between underscores is not
		// empty.
		if(j[15].equals("")) j[15]=" ";
		if(j[16].equals("")) j[16]=" ";
		String data_header=t[1]+"_"+t[4]+"_"+j[0]+"_"+tgl+"_"+j[13]+"_"+j[3]+"_"+j[4]+"_"+j[5]+"_"+j[15]+"_"+jml_qty+"_"+j[9]+"_"+j[16]+"_"+aj.length;
		String data_item0="",data_item="";
        // Items are listed only when the total quantity is non-zero. The item count in the header
        // is still aj.length.
        if(jml_qty!=0) { 
	        for(int ij=0;ij<aj.length;ij++) {
	             // Fields are part_no, ket, brand, disc, qty and discktgr. Disc comes before qty,
	             // unlike the column order in listItem.
	             data_item0=aj[ij][3]+"_"+aj[ij][4]+"_"+aj[ij][6]+"_"+aj[ij][8]+"_"+aj[ij][7]+"_"+aj[ij][9]+";";
	             data_item=data_item+data_item0;
	        }
        }
        return "&kata_header="+data_header+"&kata_item="+data_item;
	}
}
