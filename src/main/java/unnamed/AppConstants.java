package unnamed;

/**
 * The reminder's preference file, and the ratings, sizes and download counts that a promoted app
 * is shown with.
 */
public class AppConstants {
    public static final String PREF_NAME = "reminder_prefs";
    public static final String[] RATINGS = {"4.1", "4.3", "4.5", "4.6", "4.8"};
    public static final String[] SIZES = {"3.2 MB", "4.8 MB", "6.5 MB", "8.1 MB", "12 MB"};
    public static final String[] DOWNLOADS = {"10K+", "50K+", "100K+", "500K+", "1M+"};
}
