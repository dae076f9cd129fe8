package id.milerel.lacaknomor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Menghandle CRUD database
 */
public class DBDataSource {

    // Atribut Database
    private SQLiteDatabase database;
    private DBHelper dbHelper;


    /**
     * Only builds the helper. `database` stays null until open() is called, so every query method
     * below needs open() first.
     */
    public DBDataSource(Context context){

        // Buka/Buat database
        dbHelper = new DBHelper(context);

    }

    /**
     * The first call creates the database file through DBHelper.onCreate, or runs onUpgrade when
     * the version changed. Callers open and close around each short batch of calls.
     */
    public void open() throws SQLException {
        // Buka database
        database = dbHelper.getWritableDatabase();
    }

    public void close(){
        // Tutup database
        dbHelper.close();
    }

    /**
     * Inserts one row and reads it back by its generated _id, so the returned Telp carries that
     * id. The read-back assumes the insert succeeded; if insert returns -1, no row matches.
     */
    public Telp createTelp(String idp, String nama) {

        // Kumpulkan data untuk input/write
        ContentValues values = new ContentValues();
        // Column 1, berisikan nomor
        values.put(DBHelper.COLUMN_IDP, idp);
        // Column 2, berisikan nama
        values.put(DBHelper.COLUMN_NAMA, nama);
        // Simpan data
        long insertId = database.insert(DBHelper.TABLE_TELP, null,
                values);
        // Tampilkan data hasil insert
        Cursor cursor = database.query(DBHelper.TABLE_TELP,
                null, DBHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Telp newTelp = cursorToTelp(cursor);
        cursor.close();
        return newTelp;
    }

    // Mengubah Cursor menjadi Telp
    private Telp cursorToTelp(Cursor cursor) {

        // Columns are read by position, so they must stay in table order (_id, idp, nama). The
        // queries pass a null projection, which returns all columns in that order.
        Telp telp = new Telp();
        Log.v("info", "The getLONG " + cursor.getLong(0));
        Log.v("info", "The setLatLng " + cursor.getString(1));
        telp.setId(cursor.getLong(0));
        telp.setIdp(cursor.getString(1));
        telp.setNama(cursor.getString(2));
        return telp;

    }

    /**
     * Counts rows whose idp is the given number, so "123" does not match a stored "0812345".
     * Callers treat a count below 1 as not yet saved.
     */
    public Integer cekIdp(String idp) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DBHelper.TABLE_TELP);

        // Kondisi untuk query
        String strWhere = DBHelper.COLUMN_IDP + " LIKE ?";
        String[] whereArgs = new String[] { idp };

        // Tampilkan data hasil query. Mirip dengan SQL query
        Cursor cursor = queryBuilder.query(database, null, strWhere, whereArgs, null,null,null);
        Integer hasil = cursor.getCount();
        cursor.close();
        return hasil;

    }
    /**
     * Newest entries come first, ordered by _id descending. An empty table gives an empty list.
     */
    public ArrayList<Telp> getAllIdp() {

        ArrayList<Telp> daftarIdp = new ArrayList<>();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(DBHelper.TABLE_TELP);

        // Menampilkan hasil query berdasarkan primary key
        String strSortOrder = DBHelper.COLUMN_ID + " DESC";

        // Menampilkan hasil query menggunakan "query" method
        Cursor cursor = queryBuilder.query(database, null, null, null, null, null, strSortOrder);

        // Pointer diletakkan pada awal. Lakukan perulangan hingga akhir baris dan tambahkan ke List
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Telp telp = cursorToTelp(cursor);
            daftarIdp.add(telp);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return daftarIdp;
    }

    // Menghapus data dari database, berdasarkan primary key
    public void deleteTelp(long id) {
        // Deletes by primary key. An id with no matching row deletes nothing.
        String strFilter = DBHelper.COLUMN_ID + "=" + id;
        database.delete(DBHelper.TABLE_TELP, strFilter, null);
    }

}
