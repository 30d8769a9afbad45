-- Database vpos26 (nmDb.dbname()): every table and column that the SQL in src/main/java reads or writes,
-- with the seed rows that the code needs. No licence row ships.

CREATE TABLE license (idlicense varchar PRIMARY KEY, nama varchar, ket varchar, folder varchar);

CREATE TABLE toko (idtoko varchar PRIMARY KEY, nama varchar, alamat varchar, telp varchar, status varchar, nama1 varchar);

CREATE TABLE profil (nik varchar PRIMARY KEY, nama varchar);

CREATE TABLE cust_ktgr (idcustktgr varchar PRIMARY KEY, nama varchar, disc numeric, ktgrdisc varchar);

CREATE TABLE cust (idcust varchar PRIMARY KEY, nama varchar, alamat varchar, telp varchar, nik varchar, ktgr varchar);

CREATE TABLE suplier (idsuplier varchar PRIMARY KEY, nama varchar, alamat varchar, telp varchar, status varchar);

CREATE TABLE printer (idprinter varchar PRIMARY KEY, nama varchar, host varchar, deleted timestamp);

CREATE TABLE produk_merk (idmerk varchar PRIMARY KEY, nama varchar, xcreated timestamp, xmodified timestamp, xdeleted timestamp);

CREATE TABLE produk (idproduk varchar PRIMARY KEY, kode varchar, part_no varchar, ket varchar, kontrak varchar, uom varchar,
    produk_ktgr varchar, produk_nama varchar, produk_kode varchar, subtitute_part varchar, barubekas varchar, status varchar,
    stok numeric, hargabeli numeric, hargajual numeric, lokasi varchar, ppn varchar DEFAULT 'n', merk varchar DEFAULT '0000', myfile varchar, waktu timestamp);

CREATE TABLE produk_stok (idprodukstok varchar PRIMARY KEY, produk varchar, idbeli varchar, hargabeli numeric, qty numeric,
    status varchar, xcreated timestamp, xmodified timestamp, xdeleted timestamp);

CREATE TABLE produk_stok_cek (idproduk varchar, qty numeric, xcreated timestamp);

CREATE TABLE produk_hargabeli (produk varchar, waktu timestamp, harga numeric);

CREATE TABLE produk_hargajual (produk varchar, waktu timestamp, harga numeric);

CREATE TABLE beli (idbeli varchar PRIMARY KEY, nom varchar, tgl date, suplier varchar, jumlah numeric, petugas varchar,
    waktu timestamp, ppn varchar, status varchar);

CREATE TABLE beliproduk (idbeliproduk varchar PRIMARY KEY, beli varchar, peringkat integer, produk varchar, satuan varchar,
    qty numeric, harga numeric, jumlahharga numeric);

CREATE TABLE jual (idjual varchar PRIMARY KEY, nom varchar, tgl date, cust varchar, media varchar, resi varchar, sales varchar,
    pembayaran varchar, jumlah numeric, bayar numeric, kembali numeric, qty numeric, status varchar, petugas varchar,
    waktu timestamp, umum_nama varchar, umum_alamat varchar, umum_telp varchar, ppn varchar, jumlahbeli numeric,
    ket varchar, xmodified timestamp);

CREATE TABLE jualproduk (idjualproduk varchar PRIMARY KEY, jual varchar, peringkat integer, produk varchar, qty numeric,
    disc numeric, discktgr varchar, hargajual numeric, hargadisc numeric, harga numeric, hargajumlah numeric,
    hargabeli numeric, produkstok varchar);

CREATE TABLE acckas (idtbl varchar);

-- for the stand-ins obtatia.acc.Akun, obtatia.acc.Journal and obtatia.db.table.History
CREATE TABLE acc_akun (idakun varchar PRIMARY KEY, nama varchar);

CREATE TABLE acc_journal (idaccjournal varchar PRIMARY KEY, idjournal varchar, idakun varchar, namaakun varchar, tgl date,
    ket varchar, nil numeric, ktgrkas varchar, petugas varchar, waktu timestamp);

CREATE TABLE history (idhistory serial PRIMARY KEY, waktu timestamp, ket text, petugas varchar);

-- price history: a row when a product's selling price changes, and when a stock batch comes in,
-- whose price becomes the product's purchase price
CREATE FUNCTION produk_hargajual_catat() RETURNS trigger AS $$
BEGIN
    INSERT INTO produk_hargajual (produk, waktu, harga) VALUES (NEW.idproduk, current_timestamp, NEW.hargajual);
    RETURN NEW;
END $$ LANGUAGE plpgsql;

CREATE TRIGGER produk_hargajual_catat AFTER INSERT OR UPDATE OF hargajual ON produk
    FOR EACH ROW WHEN (NEW.hargajual IS NOT NULL) EXECUTE FUNCTION produk_hargajual_catat();

CREATE FUNCTION produk_hargabeli_catat() RETURNS trigger AS $$
BEGIN
    INSERT INTO produk_hargabeli (produk, waktu, harga) VALUES (NEW.produk, current_timestamp, NEW.hargabeli);
    UPDATE produk SET hargabeli = NEW.hargabeli WHERE idproduk = NEW.produk;
    RETURN NEW;
END $$ LANGUAGE plpgsql;

CREATE TRIGGER produk_hargabeli_catat AFTER INSERT ON produk_stok
    FOR EACH ROW EXECUTE FUNCTION produk_hargabeli_catat();

-- a product's stock: the qty of its open batches, as Produk.list counts it
CREATE FUNCTION produk_stok_hitung() RETURNS trigger AS $$
BEGIN
    UPDATE produk SET stok = (SELECT COALESCE(SUM(qty),'0') FROM produk_stok WHERE produk=produk.idproduk
        AND COALESCE(status,'proses')!='selesai' AND xdeleted IS NULL) WHERE idproduk = COALESCE(NEW.produk, OLD.produk);
    RETURN NULL;
END $$ LANGUAGE plpgsql;

CREATE TRIGGER produk_stok_hitung AFTER INSERT OR UPDATE OR DELETE ON produk_stok
    FOR EACH ROW EXECUTE FUNCTION produk_stok_hitung();

-- seed rows
INSERT INTO cust_ktgr (idcustktgr, nama, disc, ktgrdisc) VALUES ('0000', 'UMUM', 0, 'kurang');
INSERT INTO cust (idcust, nama, alamat, telp, nik, ktgr) VALUES ('0000', 'UMUM', '', '', '', '0000');
INSERT INTO produk_merk (idmerk, nama, xcreated) VALUES ('0000', 'NO MERK', CURRENT_TIMESTAMP);
INSERT INTO profil (nik, nama) VALUES ('1127', 'ObtaTia');
INSERT INTO acc_akun (idakun, nama) VALUES
    ('10', 'ASSET-KAS'), ('16', 'ASSET-KAS PPN'), ('17', 'ASSET-KAS NO PPN'),
    ('20', 'ASSET-PERSEDIAAN'), ('21', 'ASSET-PERSEDIAAN PPN'), ('22', 'ASSET-PERSEDIAAN NO PPN'),
    ('51', 'HUTANG-HUTANG LAINNYA'), ('55', 'EKUITAS-MODAL DISETOR'),
    ('65', 'PENDAPATAN-PENDAPATAN'), ('68', 'PENDAPATAN-PENDAPATAN PPN'), ('69', 'PENDAPATAN-PENDAPATAN NO PPN'),
    ('70', 'BEBAN POKOK PENJUALAN-BEBAN MATERIAL'), ('71', 'BEBAN POKOK PENJUALAN-BEBAN MATERIAL PPN'),
    ('72', 'BEBAN POKOK PENJUALAN-BEBAN MATERIAL NO PPN'), ('75', 'BEBAN POKOK PENJUALAN-BEBAN OVERHEAD'),
    ('85', 'BEBAN ADMIN-BEBAN GAJI UPAH THR BONUS'), ('88', 'BEBAN ADMIN-SUMBANGAN'), ('89', 'BEBAN ADMIN-BEBAN ADMIN LAINNYA');
