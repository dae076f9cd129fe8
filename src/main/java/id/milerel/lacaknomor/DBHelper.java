package id.milerel.lacaknomor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Membuat database dengan beberapa tabel sebagai penyimpanan.
 */
public class DBHelper extends SQLiteOpenHelper {
    // Mendefinisikan nama database dan tabel-tabel
    // ////////////////////////////////////////////
    // nama database
    private static final String db_name = "lacaknomor.db";
    // tabel Telp
    public static final String TABLE_TELP = "Telp";
    // Kolom tabel
    public static final String COLUMN_ID = "_id";
    /**
     * Both idp and nama are NOT NULL, so an insert with either one null fails.
     */
    public static final String COLUMN_IDP = "idp";
    public static final String COLUMN_NAMA = "nama";
    // versi database
    private static final int db_version = 1;
    // Perintah SQLite untuk membuat tabel-tabel
    // /////////////////////////////////////////
    // Tabel Telp
    private static final String db_create_telp = "create table " + TABLE_TELP
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_IDP + " varchar(255) not null, " + COLUMN_NAMA
            + " varchar(255) not null" + ");";


    // Constructor
    public DBHelper(Context context) {

        // Raising db_version makes the next open on an existing database run onUpgrade.
        super(context, db_name, null, db_version);

    }

    // Menjalankan SQL untuk membuat tabel-tabel
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create Tabel Telp
        db.execSQL(db_create_telp);

    }

    // Method untuk upgrade database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // An upgrade drops the table and recreates it empty, so any version bump wipes the saved
        // history.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TELP);
        onCreate(db);
    }


}
