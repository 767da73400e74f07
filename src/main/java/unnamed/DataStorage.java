package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Keeps the promoted-apps JSON, one value, as DefaultConfigHelper keeps the reminder's config
 * (saveDownloadedName writes it), in a database of its own.
 */
public class DataStorage extends DefaultConfigHelper {

    public DataStorage(Context context) {
        super(context, "AppData");
    }

    public List<String> getItems() {
        return getDownloadedNames();
    }
}
