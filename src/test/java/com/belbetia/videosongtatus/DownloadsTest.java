/*
 * Robolectric tests for a video screen's download, cancel, delete, share and play buttons, and for
 * the two lists of downloaded files. Each test either opens a catalogue video through the
 * CatalogueTest helpers or builds a Video_Show from a one-video XML feed placed in
 * SelectedVideoHolder. Downloaded files are empty files created in the public Downloads folder. A
 * download's progress is driven by setting statuses on the shadow DownloadManager's requests. The
 * app's record of downloads is read and written through the DOWNLOADED preference, a string of
 * file names joined by "**". MainActivity.pendingRefreshCount is shared static state: it is reset
 * before each test, and downloading and cancelling each raise it by one.
 */
package com.belbetia.videosongtatus;

import static com.belbetia.videosongtatus.AppHost.waitUntil;
import static com.belbetia.videosongtatus.CatalogueTest.assertListShown;
import static com.belbetia.videosongtatus.CatalogueTest.count;
import static com.belbetia.videosongtatus.CatalogueTest.list;
import static com.belbetia.videosongtatus.CatalogueTest.openVideo;
import static com.belbetia.videosongtatus.CatalogueTest.row;
import static com.belbetia.videosongtatus.CatalogueTest.text;
import static com.belbetia.videosongtatus.CatalogueTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbetia.videosongstatus.R;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import unnamed.HttpUtils;
import unnamed.SelectedVideoHolder;
import unnamed.VideoXmlParser;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Both storage permissions, granted to the application before a download and passed with two
     * grant results to onRequestPermissionsResult; the screen asks for READ_EXTERNAL_STORAGE
     * first.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // Starts the media server before every test, as each test class here does.
        AppHost.startServer();
        // The counter is static, so without this reset a count left by an earlier test would break
        // the exact values 1 and 2 asserted below.
        MainActivity.pendingRefreshCount = 0;
        // the host's DownloadManager gives its first download the id 0, which the app reads as
        // no download at all; a device's ids start higher
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueuing and at once removing one request uses up that first id, so the tests'
        // downloads get nonzero ids while the request count still starts from nothing.
        manager.remove(manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:9/"))));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates an empty file of this name in the public Downloads folder, making the folder first,
     * and returns it; an existing file is kept as it is, and an IOException fails the test as an
     * AssertionError.
     */
    private static File downloaded(String name) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            file.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Shadow of the app's DownloadManager, through which the tests read the enqueued requests and
     * set their status.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The video screen of a video that the feed names so, opened directly. */
    private static Video_Show videoNamed(String fileName) {
        // The file name goes into <name> without escaping, so a name such as "../../escape.mp4"
        // reaches the app unchanged; the id and location are the same for every video built here.
        String xml = "<videos><video><id>3</id><name>" + fileName + "</name><location>http://127.0.0.1:9/media/Hindi/Status/Love/</location>"
                + "<likes>1</likes><dislikes>1</dislikes></video></videos>";
        // The parsed video becomes the selected one, which the Video_Show built next reads during
        // setup.
        SelectedVideoHolder.video = new VideoXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).get(0);
        return Robolectric.buildActivity(Video_Show.class).setup().get();
    }

    /**
     * Presses the positive button of the newest AlertDialog, then idles the main looper so any
     * work the click posted to the main thread has run before the test checks files.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesRecordsAndShowsProgressToTheEnd() {
        // Without storage permission, the first click only asks for it: nothing is enqueued yet.
        Video_Show video = openVideo("Raabta");
        video.findViewById(R.id.download).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(video).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Reporting both permissions as granted, under request code 2, makes the screen enqueue
        // the download it was asked for.
        video.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        long id = HttpUtils.getDownloadId("Raabta", video);
        DownloadManager.Request request = downloads().getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/media/Hindi/Status/Love/Raabta.mp4"));
        // The destination is the name with a suffix, here Raabta_8.mp4, in Downloads, while the
        // source is the video's URL under its location.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Raabta_8.mp4"));
        // The new name is recorded with "**" after it; the cancel test shows that new names go in
        // front of older ones.
        assertEquals("Raabta_8.mp4**", HttpUtils.readPreference("DOWNLOADED", video));
        assertEquals(1, MainActivity.pendingRefreshCount);
        // While the download runs, the round progress and the cancel button are both visible.
        assertEquals(View.VISIBLE, video.findViewById(R.id.round_progress).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.cancel_download).getVisibility());

        // the host's DownloadManager reports no byte counts: the finished state shows when the
        // video screen opens again
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloaded("Raabta_8.mp4");
        // A fresh Video_Show reads the same selected video; with the request successful and the
        // file present, it labels the download Finished.
        Video_Show again = Robolectric.buildActivity(Video_Show.class).setup().get();
        assertEquals("Finished", text(again, R.id.download_text));
    }

    /** The threads that poll a video screen's download. */
    private static Set<Thread> pollers() {
        Set<Thread> found = new HashSet<>();
        // A thread counts when any frame belongs to a nested or anonymous class of Video_Show,
        // which finds the polling thread without holding a reference to it; other screens' pollers
        // match too, hence the before/after difference in the test.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(Video_Show.class.getName() + "$")) found.add(thread);
            }
        });
        return found;
    }

    @Test
    public void progressStopsWhenTheDownloadFailsOrIsGone() {
        // Permission is granted up front, so the first click enqueues at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Two passes: first the request is marked failed, then it is removed outright, and each
        // time the threads that began polling for this screen must end.
        for (boolean fails : new boolean[] {true, false}) {
            Set<Thread> before = pollers();
            Video_Show video = videoNamed("Tere.mp4");
            video.findViewById(R.id.download).performClick();
            // Only threads that are new since this screen's click are watched, so pollers from
            // other screens do not keep the wait going.
            Set<Thread> polling = pollers();
            polling.removeAll(before);
            assertFalse(polling.isEmpty());
            // The id is stored under the name without ".mp4".
            long id = HttpUtils.getDownloadId("Tere", video);
            if (fails) {
                shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            } else {
                ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
            }
            // Polls until every new poller has ended.
            waitUntil(() -> polling.stream().noneMatch(Thread::isAlive));
        }
    }

    @Test
    public void aNameThatLeavesDownloadsIsNotDownloaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The name climbs out of Downloads with "../" segments, so the screen must refuse it
        // before building any request.
        Video_Show video = videoNamed("../../escape.mp4");
        video.findViewById(R.id.download).performClick();
        assertEquals("Unable to download", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void cancelRemovesTheRunningDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Video_Show video = openVideo("Gerua");
        // An older entry is written first, to show that the new name goes in front and that cancel
        // removes only its own entry.
        HttpUtils.writePreference("DOWNLOADED", "older.mp4**", app());
        video.findViewById(R.id.download).performClick();
        long id = HttpUtils.getDownloadId("Gerua", video);
        assertEquals("Gerua_12.mp4**older.mp4**", HttpUtils.readPreference("DOWNLOADED", video));
        // Marked running so that cancel acts on a download in progress; the play test shows that
        // the same button opens the file in a viewer once the download has succeeded.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);

        video.findViewById(R.id.cancel_download).performClick();
        assertEquals("Download Canceled", ShadowToast.getTextOfLatestToast());
        // Cancel removes the request, sets the stored id back to 0, drops "Gerua_12.mp4**" to
        // leave "older.mp4**", and raises the refresh count again, from 1 to 2.
        assertEquals(0, downloads().getRequestCount());
        assertEquals(0, HttpUtils.getDownloadId("Gerua", video));
        assertEquals("older.mp4**", HttpUtils.readPreference("DOWNLOADED", video));
        assertEquals(2, MainActivity.pendingRefreshCount);
        assertEquals(View.VISIBLE, video.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.cancel_download).getVisibility());
    }

    @Test
    public void deleteFromTheVideoScreenAndFromTheDownloadsList() throws Exception {
        // With no download running but a matching file present, the cancel button asks to delete
        // the file, and confirming removes it.
        File file = downloaded("Kabira_3.mp4");
        Video_Show video = videoNamed("Kabira.mp4");
        video.findViewById(R.id.cancel_download).performClick();
        confirm();
        assertFalse(file.exists());

        File other = downloaded("Pehla_3.mp4");
        // A record with no trailing "**" is still read as one entry.
        HttpUtils.writePreference("DOWNLOADED", "Pehla_3.mp4", app());
        MyCreation creation = Robolectric.setupActivity(MyCreation.class);
        RecyclerView rows = list(creation);
        // Waits for the single row before pressing its delete button.
        waitUntil(() -> count(rows) == 1);
        row(rows, 0).findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(other.exists());
        assertEquals(0, count(rows));
    }

    @Test
    public void shareSendsTheFileToTheChosenAppOrSaysWhy() throws Exception {
        // With no file for "Gone.mp4" in Downloads, pressing the share button only tells the user
        // to download first.
        Video_Show missing = videoNamed("Gone.mp4");
        missing.findViewById(R.id.whats_share).performClick();
        assertEquals("Please Download Video first...", ShadowToast.getTextOfLatestToast());

        // Here the file bears the video's name unchanged, with no suffix.
        downloaded("Here.mp4");
        Video_Show video = videoNamed("Here.mp4");
        // Each button is paired by index with the package its share intent must target, so the two
        // arrays must keep the same length and order.
        int[] buttons = {R.id.whats_share, R.id.fb_share, R.id.twiter_share, R.id.insta_share, R.id.hike_share};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.bsb.hike"};
        for (int i = 0; i < buttons.length; i++) {
            video.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(video).getNextStartedActivity();
            assertEquals(apps[i], share.getPackage());
            // The stream extra is a Uri whose path ends in the file's name.
            assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/Here.mp4"));
        }
        // For the general share button, only the ACTION_SEND action is checked.
        video.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(video).getNextStartedActivity().getAction());

        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device without the target app, so the screen's error toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        video.findViewById(R.id.hike_share).performClick();
        assertEquals("Sharing App Not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOpensThePlayerWithTheFileOrTheUrlAndAFinishedDownloadInAViewer() throws Exception {
        Video_Show remote = openVideo("Gerua");
        // A video with no local file plays from its server URL inside VideoViewAcrivity.
        remote.findViewById(R.id.play_pause).performClick();
        Intent play = shadowOf(remote).getNextStartedActivity();
        assertEquals(VideoViewAcrivity.class.getName(), play.getComponent().getClassName());
        VideoViewAcrivity player = Robolectric.buildActivity(VideoViewAcrivity.class, play).setup().get();
        String playing = shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString();
        // The message argument shows the actual URI if the check fails.
        assertTrue(playing, playing.startsWith("http://127.0.0.1:") && playing.endsWith("/Romantic/Gerua.mp4"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // as on a device, the public Downloads folder lies in external storage, the FileProvider's root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Local.mp4 exists, so play uses the local file rather than the URL.
        downloaded("Local.mp4");
        Video_Show local = videoNamed("Local.mp4");
        local.findViewById(R.id.play_pause).performClick();
        player = Robolectric.buildActivity(VideoViewAcrivity.class, shadowOf(local).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString().endsWith("/Local.mp4"));

        // Once a download of the same video has succeeded, the cancel button opens the file with
        // ACTION_VIEW through a content URI from the app's FileProvider, which depends on the
        // Downloads folder lying under the external storage root set above.
        local.findViewById(R.id.download).performClick();
        shadowOf(downloads().getRequest(HttpUtils.getDownloadId("Local", local))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        local.findViewById(R.id.cancel_download).performClick();
        Intent view = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.belbetia.videosongstatus.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void downloadsTabListsTheFilesThatExistAndRefreshesWhenShownAfterADownload() throws Exception {
        // Of the five recorded names, only Kabira_7.mp4 has a file: Gone_2.mp4 and a.mp4 have
        // none, and there is also a name with no extension and a dot file. The list keeps the one
        // survivor and rewrites DOWNLOADED to it.
        downloaded("Kabira_7.mp4");
        HttpUtils.writePreference("DOWNLOADED", "Kabira_7.mp4**Gone_2.mp4**a.mp4**noextension**.hidden**", app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Downloads tab's fragment is reached through a static field of MainActivity.
        RecyclerView rows = list(MainActivity.downloadsFragment);
        waitUntil(() -> count(rows) == 1);
        assertEquals("Kabira_7", title(rows, 0));
        assertEquals("Kabira_7.mp4", HttpUtils.readPreference("DOWNLOADED", main));

        downloaded("Tere_5.mp4");
        HttpUtils.writePreference("DOWNLOADED", "Tere_5.mp4**Kabira_7.mp4", main);
        // A count of 1 marks one download since the list was built; showing the Downloads tab at
        // index 2 reloads the list and brings the count back to 0.
        MainActivity.pendingRefreshCount = 1;
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        waitUntil(() -> count(list(MainActivity.downloadsFragment)) == 2);
        assertEquals(0, MainActivity.pendingRefreshCount);

        // Tapping a row's image opens Video_Show with that file's video selected, named by its
        // stem; Tere_5 is first because it comes first in DOWNLOADED.
        row(list(MainActivity.downloadsFragment), 0).findViewById(R.id.img).performClick();
        assertEquals(Video_Show.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tere_5", SelectedVideoHolder.video.name);

        // Clear all empties DOWNLOADED at once, and the rows disappear afterwards.
        MainActivity.downloadsFragment.getView().findViewById(R.id.clearall).performClick();
        assertEquals("", HttpUtils.readPreference("DOWNLOADED", main));
        waitUntil(() -> count(list(MainActivity.downloadsFragment)) == 0);
    }

    @Test
    public void myCreationListsPrunesClearsAndGoesHome() throws Exception {
        // The same pruning as the Downloads tab: the missing Gone_2.mp4 is dropped from both the
        // list and the record.
        downloaded("Tere_5.mp4");
        HttpUtils.writePreference("DOWNLOADED", "Gone_2.mp4**Tere_5.mp4**", app());
        MyCreation creation = Robolectric.setupActivity(MyCreation.class);
        waitUntil(() -> count(list(creation)) == 1);
        assertEquals("Tere_5", title(list(creation), 0));
        assertListShown(creation);
        assertEquals("Tere_5.mp4", HttpUtils.readPreference("DOWNLOADED", creation));

        creation.findViewById(R.id.clearall).performClick();
        waitUntil(() -> HttpUtils.readPreference("DOWNLOADED", creation).isEmpty());
        waitUntil(() -> count(list(creation)) == 0);

        // The back arrow returns to MainScreen with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        creation.findViewById(R.id.ivBack).performClick();
        Intent home = shadowOf(creation).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }
}
