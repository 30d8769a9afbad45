/*
 * Posts double-entry journal lines and handles journal form posts from a servlet request. transAcc
 * chooses account ids by transaction type and PPN flag and sends each debit or credit line to
 * aksiJournal, which delegates to Journal.aksi. doPost reads request parameters, runs
 * Journal.aksiJournal, writes an HTML-escaped summary to History and returns Lapor's report for
 * the result. The fields x, hsl, hket and qry are overwritten by each call rather than kept per
 * request.
 */
package obtatia.vpos;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.acc.Akun;
import obtatia.acc.Journal;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;
import obtatia.vpos.db.nmDb;

/**
 * Extends nmDb, which supplies dbname() and updateData used below.
 */
public class Acc extends nmDb {

	History his 	= new History();
	Lapor lapor 	= new Lapor();
	Akun akun		= new Akun();
	Journal jour	= new Journal();
	int x 			= 0;
	boolean tf 		= false;
	/**
	 * Holds the last doPost result, which is returned again when a later post carries no tomb.
	 */
	String hsl 		= "";
	String hket 	= "";
	String qry 		= "";
	/**
	 * Lacks some names namaJournal can return, such as HUTANG-HUTANG LAINNYA and BEBAN
	 * ADMIN-SUMBANGAN.
	 */
	String[] journal= {"EKUITAS-MODAL DISETOR","ASSET-PERSEDIAAN","ASSET-PERSEDIAAN PPN","ASSET-PERSEDIAAN NO PPN","PENDAPATAN-PENDAPATAN","PENDAPATAN-PENDAPATAN PPN","PENDAPATAN-PENDAPATAN NO PPN","BEBAN POKOK PENJUALAN-BEBAN MATERIAL","BEBAN POKOK PENJUALAN-BEBAN MATERIAL PPN","BEBAN POKOK PENJUALAN-BEBAN MATERIAL NO PPN","BEBAN POKOK PENJUALAN-BEBAN OVERHEAD","BEBAN ADMIN-BEBAN ADMIN LAINNYA","ASSET-KAS","ASSET-KAS PPN","ASSET-KAS NO PPN"};

	public static void main(String[] args) {
		System.out.println ("ObtaTia");
	}

	/**
	 * Returns the field array itself, so a caller that changes an element changes it for this
	 * instance.
	 */
	public String[] listJournal() {
		return journal;
	}

	// Maps an account id to its journal name; unknown ids fall back to ASSET-KAS
	public String namaJournal(String akun) {
		// Calling equals on akun means a null id throws NullPointerException. An unlisted id such
		// as "10" gets ASSET-KAS.
		String hsl;
		if (akun.equals("68")) {
			hsl = "PENDAPATAN-PENDAPATAN PPN";
		} else if (akun.equals("69")) {
			hsl = "PENDAPATAN-PENDAPATAN NO PPN";
		} else if (akun.equals("21")) {
			hsl = "ASSET-PERSEDIAAN PPN";
		} else if (akun.equals("22")) {
			hsl = "ASSET-PERSEDIAAN NO PPN";
		} else if (akun.equals("71")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN MATERIAL PPN";
		} else if (akun.equals("72")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN MATERIAL NO PPN";
		} else if (akun.equals("16")) {
			hsl = "ASSET-KAS PPN";
		} else if (akun.equals("17")) {
			hsl = "ASSET-KAS NO PPN";
		} else if (akun.equals("55")) {
			hsl = "EKUITAS-MODAL DISETOR";
		} else if (akun.equals("51")) {
			hsl = "HUTANG-HUTANG LAINNYA";
		} else if (akun.equals("20")) {
			hsl = "ASSET-PERSEDIAAN";
		} else if (akun.equals("70")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN MATERIAL";
		} else if (akun.equals("65")) {
			hsl = "PENDAPATAN-PENDAPATAN";
		} else if (akun.equals("75")) {
			hsl = "BEBAN POKOK PENJUALAN-BEBAN OVERHEAD";
		} else if (akun.equals("85")) {
			hsl = "BEBAN ADMIN-BEBAN GAJI UPAH THR BONUS";
		} else if (akun.equals("88")) {
			hsl = "BEBAN ADMIN-SUMBANGAN";
		} else if (akun.equals("89")) {
			hsl = "BEBAN ADMIN-BEBAN ADMIN LAINNYA";
		} else {
			hsl = "ASSET-KAS";
		}

		return hsl;
	}

	// Books the debit/credit journal pairs for a transaction type, split by PPN or non-PPN
	public void transAcc(String ktgrtrans, String ktgrppn, String idt, String tgl, String ket, String nil, String namauser) throws SQLException, ClassNotFoundException {
		// Each branch posts a base pair plus either a PPN or a non-PPN pair, all for the same nil.
		// For example, pembelian with ktgrppn "y" and nil 1000 debits 20 and 21 and credits 10 and
		// 16, each for 1000. Any other ktgrtrans posts nothing, and any ktgrppn other than "y"
		// takes the non-PPN pair.
		if (ktgrtrans.equals("pembelian")) {
			aksiJournal(dbname(),"tambah","20","debet",idt, tgl, ket, nil, namauser);
			aksiJournal(dbname(),"tambah","10","kredit",idt, tgl, ket, nil, namauser);
			if (ktgrppn.equals("y")) {
				aksiJournal(dbname(),"tambah","21","debet",idt, tgl, ket, nil, namauser);
				aksiJournal(dbname(),"tambah","16","kredit",idt, tgl, ket, nil, namauser);
			} else {
				aksiJournal(dbname(),"tambah","22","debet",idt, tgl, ket, nil, namauser);
				aksiJournal(dbname(),"tambah","17","kredit",idt, tgl, ket, nil, namauser);
			}
		} else if (ktgrtrans.equals("penjualan")) {
			aksiJournal(dbname(),"tambah","10","debet",idt, tgl, ket, nil, namauser);
			aksiJournal(dbname(),"tambah","65","kredit",idt, tgl, ket, nil, namauser);
				if (ktgrppn.equals("y")) {
					aksiJournal(dbname(),"tambah","16","debet",idt, tgl, ket, nil, namauser);
					aksiJournal(dbname(),"tambah","68","kredit",idt, tgl, ket, nil, namauser);
				} else {
					aksiJournal(dbname(),"tambah","17","debet",idt, tgl, ket, nil, namauser);
					aksiJournal(dbname(),"tambah","69","kredit",idt, tgl, ket, nil, namauser);
				}
		} else if (ktgrtrans.equals("penjualanhpp")) {
			aksiJournal(dbname(),"tambah","70","debet",idt, tgl, ket, nil, namauser);
			aksiJournal(dbname(),"tambah","20","kredit",idt, tgl, ket, nil, namauser);
			if (ktgrppn.equals("y")) {
				aksiJournal(dbname(),"tambah","71","debet",idt, tgl, ket, nil, namauser);
				aksiJournal(dbname(),"tambah","21","kredit",idt, tgl, ket, nil, namauser);
			} else {
				aksiJournal(dbname(),"tambah","72","debet",idt, tgl, ket, nil, namauser);
				aksiJournal(dbname(),"tambah","22","kredit",idt, tgl, ket, nil, namauser);
			}
		}
	}

	public int delAcc(String idt) throws SQLException, ClassNotFoundException {
		// Double single quotes so the id cannot end the SQL string literal
		String safeIdt = idt == null ? null : idt.replace("'", "''");
		// Concatenating a null idt yields the text null, so the query then matches idjournal
		// 'null'.
		qry = "DELETE FROM acc_journal WHERE idjournal = '" + safeIdt + "'";
		// The method returns updateData's result unchanged and also keeps it in x.
		x = updateData(dbname(),qry);

		return x;
	}

	public void aksiJournal(String dbname, String ktgr, String idakun, String ktgrkas, String idt, String tgl, String ket,String nil, String namauser) throws SQLException, ClassNotFoundException {
		// The journal entry id comes from jour.idtrans using the transaction id and account, and
		// the account name comes from akun.getName. ktgr is the action, such as "tambah".
		jour.aksi(dbname, ktgr, jour.idtrans(idt,idakun), akun.getName(idakun), idt, idakun, tgl, ket, nil, ktgrkas, namauser);
	}

	public String doPost(HttpServletRequest request,String namauser) throws ServletException, SQLException, ClassNotFoundException {
		try	{
			String tomb	= request.getParameter("tomb");
			String idt 	= request.getParameter("idt");
			String akn 	= request.getParameter("akn");
			String tgl 	= request.getParameter("tgl");
			String ket 	= request.getParameter("ket");
			String jml 	= request.getParameter("jml");
			String ktgrakn= request.getParameter("ktgrakn");

			// Without tomb nothing runs, and hsl keeps whatever the previous call on this instance
			// left.
			if (tomb != null){
			// a null akn throws in namaJournal, and the request answers Gagal
			hket = "<b>"+escHtml(tomb)+"-acc</b> : "+escHtml(idt)+"/"+escHtml(namaJournal(akn))+"/"+escHtml(akn)+"/"+escHtml(tgl)+"/"+escHtml(ket)+"/"+escHtml(jml)+"/"+escHtml(ktgrakn);
			x = jour.aksiJournal(dbname(), tomb, idt, akn, tgl, ket, jml, ktgrakn, namauser);
			// History is written only after the journal action returns. If it throws, the catch
			// skips this and reports ilapor(0).
			his.tambah(dbname(),hket,namauser);
			hsl = lapor.ilapor(x);
			}
		} catch (Exception e){System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0);}

		return hsl;
	}

	public static String escHtml(String s) {
		// String.valueOf turns null into the text null instead of throwing.
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (char c : v.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String TgBulanTh (String tg) {

		 // Expects at least three slash-separated parts, day/month/year. The month goes through
		 // duaAngka and then AngkaBulan. Fewer parts throw ArrayIndexOutOfBoundsException.
		 String[] bagi_tanggal = tg.split("/");
		 return bagi_tanggal[0] +" "+ new XSHelp().AngkaBulan(new XSHelp().duaAngka(bagi_tanggal[1])) +" "+ bagi_tanggal[2];
	}

}
