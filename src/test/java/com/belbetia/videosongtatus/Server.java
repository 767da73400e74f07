package com.belbetia.videosongtatus;

import java.io.IOException;

import mediaserver.MediaServer;

/**
 * Starts the media-server stand-in on 127.0.0.1 and points the app's URL fields at it, as the
 * start command does.
 */
public class Server {
    public static MediaServer server;

    public static MediaServer start() throws IOException {
        if (server == null) {
            server = MediaServer.start();
        }
        pointAt(server.baseUrl());
        return server;
    }

    /** A base with nothing listening behind it, for the error paths. */
    public static void down() {
        pointAt("http://127.0.0.1:9/");
    }

    static void pointAt(String base) {
        MainActivity.baseUrl = base;
        MainActivity.dislikeUrl = base + "add_DISLIKE_v1.php";
        MainActivity.likeUrl = base + "add_LIKE_v1.php";
        MainActivity.searchUrl = base + "search_v2.php";
        MainActivity.searchUrlAlt = base + "search_v2.php";
        MainActivity.searchUrlDefault = base + "search_v2.php";
        SplashScreenActivity.appsUrl = base + "apps.json";
        SplashScreenActivity.configUrl = base + "config.json";
    }
}
