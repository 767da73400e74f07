package com.belbetia.videosongtatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

/**
 * The host's part, for the start command and the tests: the media-server stand-in on 127.0.0.1
 * with the app's URL fields pointed at it, and the main looper run while the app's background
 * work finishes.
 */
public class AppHost {
    public static MediaServer server;

    public static MediaServer startServer() throws IOException {
        if (server == null) {
            server = MediaServer.start();
        }
        pointAt(server.baseUrl());
        return server;
    }

    /** A base with nothing listening behind it, for the error paths. */
    public static void serverDown() {
        pointAt("http://127.0.0.1:9/");
    }

    static void pointAt(String base) {
        MainActivity.baseUrl = base;
        MainActivity.dislikeUrl = base + "add_DISLIKE_v1.php";
        MainActivity.likeUrl = base + "add_LIKE_v1.php";
        MainActivity.searchUrl = base + "search_v2.php";
        SplashScreenActivity.appsUrl = base + "apps.json";
        SplashScreenActivity.configUrl = base + "config.json";
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most, and gives the
     * longest time in milliseconds that one step of the looper took.
     */
    public static long waitUntil(BooleanSupplier condition) {
        long longest = 0;
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            longest = Math.max(longest, System.currentTimeMillis() - start);
        }
        assertTrue("timed out", condition.getAsBoolean());
        return longest;
    }

    /** Measures and lays out the activity's window at 480x800, and returns its root view. */
    static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }
}
