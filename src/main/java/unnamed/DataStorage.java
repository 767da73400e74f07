package unnamed;

import android.content.Context;

/**
 * Keeps the promoted-apps JSON, one value, as DefaultConfigHelper keeps the reminder's config
 * (saveValue writes it), in a database of its own.
 */
public class DataStorage extends DefaultConfigHelper {

    public DataStorage(Context context) {
        super(context, "AppData");
    }
}
