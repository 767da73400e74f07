package unnamed;

import android.util.Log;

/**
 * The app's analytics: a stand-in with no analytics service behind it, which writes each event to
 * the log under the tag "Analytics".
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(EventBuilder event) {
        Log.i("Analytics", event.category + " | " + event.action + " | " + event.label);
    }
}
