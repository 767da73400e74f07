/*
 * Stores one text configuration value in the SQLite table DefaultConfigData, version 1. saveValue
 * drops and recreates the table, then inserts the value, so getValues returns the last saved
 * value, or an empty list before any save. With only these methods the table never holds more than
 * one row. onUpgrade likewise drops and recreates the table, discarding the stored value.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfigHelper extends SQLiteOpenHelper {

    public DefaultConfigHelper(Context context) {
        super(context, "DefaultConfig", null, 1);
    }

    /**
     * The same single value in a database of another name.
     */
    protected DefaultConfigHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE DefaultConfigData(id INTEGER PRIMARY KEY,defaultconfig_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DefaultConfigData");
        onCreate(db);
    }

    /**
     * Reads every row and collects column 1. SELECT * follows the table definition, so column 0 is
     * id and column 1 is defaultconfig_data.
     */
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM DefaultConfigData";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                values.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return values;
    }

    public void saveValue(String config) {

        SQLiteDatabase db = this.getWritableDatabase();

        // the table only ever holds the latest value
        db.execSQL("DROP TABLE IF EXISTS DefaultConfigData");
        db.execSQL("CREATE TABLE DefaultConfigData(id INTEGER PRIMARY KEY,defaultconfig_data TEXT)");
        ContentValues cValues = new ContentValues();
        cValues.put("defaultconfig_data", config);


        // The id column is INTEGER PRIMARY KEY, so SQLite assigns it; in the freshly created table
        // the row gets id 1.
        db.insert("DefaultConfigData", null, cValues);

        // Closing here means the next call opens the database again through the helper.
        db.close();
    }

}
