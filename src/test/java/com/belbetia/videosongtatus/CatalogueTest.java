/*
 * Drives the catalogue screens under Robolectric against the local media server that AppHost
 * points the app's URL fields at: the Latest and Popular tabs, the language menu, search, the
 * options menu, back, and the video screen with its related list, report mail and like counts. The
 * app loads data on other threads, so each check on loaded data goes through waitUntil, which
 * steps the main looper until the condition holds or ten seconds pass. Rows are read by binding
 * them through the adapter, not from laid-out children. The titles and counts asserted are those
 * the server returns.
 */
package com.belbetia.videosongtatus;

import static com.belbetia.videosongtatus.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belbetia.videosongstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.HttpUtils;
import unnamed.SelectedVideoHolder;
import unnamed.TopFragment;
import unnamed.VideoItem;
import unnamed.VideoXmlParser;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        // startServer reuses the one server across tests and points every URL field back at it,
        // which undoes any serverDown an earlier test left behind.
        AppHost.startServer();
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    }

    /**
     * An adapter not yet attached counts as zero rows, so waitUntil can poll before the fragment
     * has set one.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // A fresh holder, created with view type 0 and bound, gives the row for any position
        // without the list being laid out or the row being on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Lays the activity's window out at 480x800 and checks that its list shows rows. */
    static void assertListShown(Activity activity) {
        // The window is given a fixed size here, and nothing else lays it out. A zero height or no
        // child views would mean a blank list on screen even with items in the adapter.
        AppHost.layOut(activity);
        assertTrue("the list has no height", list(activity).getHeight() > 0);
        assertTrue("the list shows no rows", list(activity).getChildCount() > 0);
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its fragments exist
     * and their first loads are under way when it returns.
     */
    private static MainActivity mainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment topFragment(MainActivity activity) {
        // The Popular page is found by its type, not by its index; the test fails when no
        // TopFragment is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopFragment) return f;
        }
        throw new AssertionError("no Popular page");
    }

    /** The video screen for the Latest row with this title, opened by tapping the row. */
    static Video_Show openVideo(String name) {
        MainActivity main = mainActivity();
        // The static latestFragment is read after mainActivity(), so it holds the Latest page of
        // the activity just built.
        RecyclerView latest = list(MainActivity.latestFragment);
        waitUntil(() -> count(latest) > 0);
        for (int i = 0; i < count(latest); i++) {
            View row = row(latest, i);
            if (((TextView) row.findViewById(R.id.txt)).getText().toString().equals(name)) {
                // The click runs the row's own handler. The intent it starts is then used to build
                // Video_Show, so whatever that intent carries reaches the new screen.
                row.performClick();
                Intent next = shadowOf(main).getNextStartedActivity();
                assertEquals(Video_Show.class.getName(), next.getComponent().getClassName());
                return Robolectric.buildActivity(Video_Show.class, next).setup().get();
            }
        }
        throw new AssertionError(name + " is not on the first page");
    }

    @Test
    public void latestTabPagesInTheStoredLanguageAndRefreshes() throws Exception {
        mainActivity();
        RecyclerView latest = list(MainActivity.latestFragment);
        // A first page is 12 rows. Loading Latest with no language chosen leaves Hindi stored,
        // which the next line checks.
        waitUntil(() -> count(latest) == 12);
        assertEquals("Hindi", HttpUtils.readPreference("LANGUAGE", RuntimeEnvironment.getApplication()));
        assertEquals("Phir Bhi Tumko Chahunga", title(latest, 0));

        // a page that fails while the network is down for a second is asked for again, without
        // holding up the screen
        AppHost.serverDown();
        // The server comes back one second later, on another thread. Scrolling to row 11, the last
        // of 12, asks for the next page, which fails at first; the list only reaches 15 if that
        // page is asked for again.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> AppHost.pointAt(AppHost.server.baseUrl()), 1, TimeUnit.SECONDS);
        latest.scrollToPosition(11);
        // waitUntil returns the longest single looper step in milliseconds. Keeping it under 1000
        // shows that the wait before asking again is spent off the main thread.
        assertTrue("the screen froze", waitUntil(() -> count(latest) == 15) < 1000);
        assertEquals("Tum Hi Ho", title(latest, 14));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) MainActivity.latestFragment.getView().findViewById(R.id.swipe_container);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of faking a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh reloads from the first page, so the list drops from 15 back to 12 rows, and
        // the spinner must also be off.
        waitUntil(() -> count(list(MainActivity.latestFragment)) == 12 && !swipe.isRefreshing());
    }

    @Test
    public void latestTabShowsRetryWithNetworkErrorWhenTheServerFailsAndAloneWhenEmpty() {
        AppHost.serverDown();
        mainActivity();
        View retry = MainActivity.latestFragment.getView().findViewById(R.id.retry_layout);
        // When the fetch fails, the retry layout shows and a Network Error toast appears.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());

        AppHost.pointAt(AppHost.server.baseUrl());
        // The reset clears the earlier toast, so the count below covers only the second activity.
        ShadowToast.reset();
        // With the server back and a language it has no videos for, retry shows but no toast does,
        // which tells the empty list apart from a failure.
        HttpUtils.writePreference("LANGUAGE", "French", RuntimeEnvironment.getApplication());
        mainActivity();
        View emptyRetry = MainActivity.latestFragment.getView().findViewById(R.id.retry_layout);
        waitUntil(() -> emptyRetry.getVisibility() == View.VISIBLE);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void popularTabShowsTheTopPageOrRetry() {
        MainActivity activity = mainActivity();
        RecyclerView top = list(topFragment(activity));
        waitUntil(() -> count(top) == 12);
        assertEquals("Kabira", title(top, 0));
        assertEquals("Channa Mereya", title(top, 1));

        // A new MainActivity built after serverDown fails its Popular fetch and shows retry there
        // too.
        AppHost.serverDown();
        View retry = topFragment(mainActivity()).getView().findViewById(R.id.retry_layout);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabsHaveIconsAndPagesSetTheTitle() {
        MainActivity activity = mainActivity();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // The pager sets the title from the page: 1 is Popular, 2 is Downloads, 0 is Home. Setting
        // 0 last checks that the title follows a move back as well.
        pager.setCurrentItem(1);
        assertEquals("Popular", activity.getTitle().toString());
        pager.setCurrentItem(2);
        assertEquals("Downloads", activity.getTitle().toString());
        pager.setCurrentItem(0);
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void languageMenuSavesTheLanguageAndReloadsLatest() {
        MainActivity activity = mainActivity();
        waitUntil(() -> count(list(MainActivity.latestFragment)) == 12);
        // The button opens a dialog of seven languages. Index 2 is English, the same order
        // BoomButtonFactory uses.
        activity.findViewById(R.id.bmb2).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] languages = shadowOf(menu).getItems();
        assertEquals(7, languages.length);
        assertEquals("English", languages[2].toString());
        shadowOf(menu).clickOnItem(2);
        assertEquals("English", HttpUtils.readPreference("LANGUAGE", activity));
        RecyclerView latest = list(MainActivity.latestFragment);
        // English is stored, and Latest reloads to three rows that start with Count On Me.
        waitUntil(() -> count(latest) == 3 && title(latest, 0).equals("Count On Me"));
    }

    @Test
    public void searchFromTheMenuListsTheResults() {
        MainActivity activity = mainActivity();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The search item is not there until the looper runs, so the test waits for it.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.search) != null);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        searchView.setIconified(false);
        // Submitting the query stores it in MainActivity.searchQuery and starts Search instead of
        // filtering in place.
        searchView.setQuery("tum", true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Search.class.getName(), next.getComponent().getClassName());
        assertEquals("tum", MainActivity.searchQuery);

        // Search reads the query from that static field, which is why the next test can set it and
        // build Search with no intent.
        Search search = Robolectric.buildActivity(Search.class, next).setup().get();
        waitUntil(() -> count(list(search)) == 3);
        assertEquals("Tum Se Hi", title(list(search), 0));
        assertListShown(search);
    }

    @Test
    public void searchSaysWhenTheQueryIsShortFindsNothingOrFails() {
        // on a device with no mobile radio
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for the mobile type must not stop Search from running its checks.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // A one-letter query is refused during setup, so its toast is there without any wait.
        MainActivity.searchQuery = "a";
        Robolectric.buildActivity(Search.class).setup();
        assertEquals("Please Enter more than 1 letter", ShadowToast.getTextOfLatestToast());

        // zzzz matches nothing on the server, which gives the no-result toast instead of an error.
        MainActivity.searchQuery = "zzzz";
        Robolectric.buildActivity(Search.class).setup();
        waitUntil(() -> "Sorry NO Result Found".equals(ShadowToast.getTextOfLatestToast()));

        AppHost.serverDown();
        MainActivity.searchQuery = "tum";
        Robolectric.buildActivity(Search.class).setup();
        waitUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuItemsUploadRateAndShare() {
        MainActivity activity = mainActivity();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        // Upload asks for a result from a chooser of video files. Handing back a content URI with
        // RESULT_OK sets off the upload, and its confirming toast is awaited.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
        waitUntil(() -> "This video will be validated uploaded soon...".equals(ShadowToast.getTextOfLatestToast()));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shareapp));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belbetia.videosongstatus"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rateus));
        // Rate opens the market page for the app and then finishes MainActivity.
        assertEquals("market://details?id=com.belbetia.videosongstatus", shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksForARatingOrGoesHome() {
        MainActivity activity = mainActivity();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate and Review this App", shadowOf(dialog).getTitle().toString());
        // The negative button goes home. It starts MainScreen with FLAG_ACTIVITY_CLEAR_TOP as its
        // only flag and leaves MainActivity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are handled through a message on the main looper, so the looper is
        // idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.belbetia.videosongstatus", shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoScreenShowsTheVideoItsRelatedVideosAndReports() {
        Video_Show video = openVideo("Tum Se Hi");
        assertEquals("Tum Se Hi", text(video, R.id.text));
        // Likes are shown shortened, as 1.9 K, while the 40 dislikes are shown as they are.
        assertEquals("1.9 K", text(video, R.id.likes));
        assertEquals("40", text(video, R.id.unlike));
        ImageView thumb = (ImageView) video.findViewById(R.id.thumb);
        // The thumbnail loads in the background, so the test waits until a drawable is set.
        waitUntil(() -> thumb.getDrawable() != null);
        RecyclerView related = list(video);
        // The related list holds two videos, with Tum Hi Ho at index 1.
        waitUntil(() -> count(related) == 2);
        assertEquals("Tum Hi Ho", title(related, 1));

        video.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the popup is the report. Its listener is called directly instead of clicking
        // the popup on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Intent chooser = shadowOf(video).getNextStartedActivity();
        // The report is a mailto intent inside a chooser, and its subject names the video, its
        // category and its language.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        String subject = email.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject.contains("Video Name : Tum Se Hi"));
        assertTrue(subject.contains("Video Category: Love"));
        assertTrue(subject.contains("Video Lang: Hindi"));

        video.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());

        // Tapping a related row sets SelectedVideoHolder.video to that video, starts a new
        // Video_Show and finishes this one, so the new screen replaces it.
        row(related, 1).performClick();
        assertEquals("Tum Hi Ho", SelectedVideoHolder.video.name);
        assertEquals(Video_Show.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }

    @Test
    public void backButtonLeavesTheVideoScreen() {
        Video_Show video = openVideo("Gerua");
        // The on-screen back button finishes the video screen directly.
        video.findViewById(R.id.back).performClick();
        assertTrue(video.isFinishing());
    }

    private static String serverLikes(String name) throws Exception {
        // Asks the search URL directly and parses its XML, returning likes/dislikes of the first
        // result, such as 77/3 for Bhula.
        List<VideoItem> found = new VideoXmlParser().parse(HttpUtils.fetch(MainActivity.searchUrl + "?search=" + name + "&category=SEARCH&V=12"));
        return found.get(0).likes + "/" + found.get(0).dislikes;
    }

    @Test
    public void likeAndDislikeCountOncePerVideoAndUndoTheOpposite() throws Exception {
        Video_Show video = openVideo("Bhula Dena");
        assertEquals("77/3", serverLikes("Bhula"));
        video.findViewById(R.id.like_click).performClick();
        assertEquals("78", text(video, R.id.likes));
        assertEquals("Like Added", ShadowToast.getTextOfLatestToast());
        // The like is sent in the background, so the server count is polled. A failed poll counts
        // as not yet.
        waitUntil(() -> {
            try {
                return serverLikes("Bhula").equals("78/3");
            } catch (Exception e) {
                return false;
            }
        });
        // A second like is refused, and the count stays at 78.
        video.findViewById(R.id.like_click).performClick();
        assertEquals("Already Liked", ShadowToast.getTextOfLatestToast());
        assertEquals("78", text(video, R.id.likes));

        // A dislike after a like raises dislikes from 3 to 4 and takes the like back on screen,
        // from 78 to 77.
        video.findViewById(R.id.dislike_click).performClick();
        assertEquals("4", text(video, R.id.unlike));
        assertEquals("77", text(video, R.id.likes));
        // On the server only the dislike changes: 78/4.
        waitUntil(() -> {
            try {
                return serverLikes("Bhula").equals("78/4");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
