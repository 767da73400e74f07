package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's preferences (the default shared preferences; an unset string reads "") and its HTTP
 * requests.
 */
public class HttpUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String readPreference(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void writePreference(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The DownloadManager id of the video with this name, 0 when there is none. */
    public static long getDownloadId(String name, Context context) {
        return prefs(context).getLong("DOWNLOAD_ID " + name, 0L);
    }

    public static void saveDownloadId(String name, long id, Context context) {
        prefs(context).edit().putLong("DOWNLOAD_ID " + name, id).apply();
    }

    public static boolean hasFlag(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveFlag(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Quotes, as UTF-8 bytes, what a URL may not hold as it is (the spaces in a video's name, say),
     * and keeps the rest, so a URL that is already quoted stays as it is.
     */
    public static URL encodeUrl(String url) {
        StringBuilder quoted = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                quoted.append(c);
            } else {
                quoted.append(String.format("%%%02X", b & 0xff));
            }
        }
        try {
            return new URL(quoted.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad URL: " + url, e);
        }
    }

    /** The body of a GET of the URL; an answer other than 200 is an IOException. */
    public static InputStream fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) encodeUrl(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        return connection.getInputStream();
    }

    public static String fetchText(String url) throws IOException {
        try (InputStream in = fetch(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Sends a GET to the URL, and drops the answer. */
    public static void send(String url) throws IOException {
        fetchText(url);
    }
}
