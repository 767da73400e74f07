package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * The packages of the maker's apps that are installed on this device, in a SQLite database that
 * those apps share on external storage, which is why it takes no Context. Each row has an _id,
 * which grows with each insert, and a pkg_name.
 */
public class InstalledAppsDb {

    private SQLiteDatabase db;

    public void open() {
        File folder = new File(Environment.getExternalStorageDirectory(), "AppsData");
        folder.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "installed_apps.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS apps(_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg_name TEXT)");
    }

    public Cursor query() {
        return db.query("apps", new String[] {"_id", "pkg_name"}, null, null, null, null, "_id");
    }

    public void insert(String packageName) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", packageName);
        db.insert("apps", null, values);
    }

    public void delete(String packageName) {
        db.delete("apps", "pkg_name = ?", new String[] {packageName});
    }

    public void close() {
        db.close();
    }
}
