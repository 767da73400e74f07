/*
 * Drives the app's screens under Robolectric. The splash screen runs against a local server from
 * AppHost that is either up or down. Then come the home screen's buttons and back key, and the
 * exit screen's lists of promoted apps. Robolectric gives each test a fresh application, so the
 * exit-screen test runs the splash first to fetch and store the apps it shows. Started activities
 * are read from the shadow's queue in the order they were started, and reading one with
 * getNextStartedActivity removes it.
 */
package com.belbetia.videosongtatus;

import static com.belbetia.videosongtatus.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetia.videosongstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.DataStorage;
import unnamed.DefaultConfigHelper;
import unnamed.ExitActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Sets the splash up through create, start and resume, then polls with waitUntil, since the
     * splash may start its next screen only after setup returns.
     */
    private static Intent splashUntilNextScreen() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must finish itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStoresTheServersDataSchedulesTheReminderAndOpensHome() throws Exception {
        // With the server up, the splash must store the fetched apps and config and schedule an
        // alarm before it opens MainScreen.
        AppHost.startServer();
        assertEquals(MainScreen.class.getName(), splashUntilNextScreen().getComponent().getClassName());
        assertTrue(new DataStorage(context()).getValues().get(0).contains("Ringtone Cutter"));
        assertTrue(new DefaultConfigHelper(context()).getValues().get(0).contains("time_rollout"));
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void splashWithoutTheServerStillOpensHomeAndStoresNothing() {
        // A failed fetch must not stop the splash from opening MainScreen, and with nothing
        // fetched nothing is stored and no alarm is set.
        AppHost.serverDown();
        assertEquals(MainScreen.class.getName(), splashUntilNextScreen().getComponent().getClassName());
        assertTrue(new DataStorage(context()).getValues().isEmpty());
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void homeOpensTheVideosTheDownloadsAndOnBackTheExitScreen() {
        // Each getNextStartedActivity call removes the intent it returns, so the three checks see
        // the three starts in the order of the clicks and the back press.
        MainScreen home = Robolectric.setupActivity(MainScreen.class);
        home.findViewById(R.id.videos).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.creations).performClick();
        assertEquals(MyCreation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitScreenShowsTheStoredAppsOpensTheirStorePageAndLeaves() throws Exception {
        AppHost.startServer();
        // The splash run is here only to fill the stored apps list that ExitActivity reads, so its
        // intent is not checked.
        splashUntilNextScreen();
        ExitActivity exit = Robolectric.setupActivity(ExitActivity.class);
        GridView grid = (GridView) exit.findViewById(R.id.grid);
        ListView list = (ListView) exit.findViewById(R.id.list);
        // the stored JSON names Photo Frame Maker twice
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convert view inflates a fresh row, which is read without being
        // attached to the list.
        android.view.View row = list.getAdapter().getView(2, null, list);
        assertEquals("Ringtone Cutter", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.app_download_num)).getText().toString().endsWith("+"));
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Photo Frame Maker", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        // Tapping a grid cell opens a market: link built from the app's package id. It also logs
        // the click under the Analytics tag, which ShadowLog records.
        cell.performClick();
        assertEquals("market://details?id=com.example.photoframe",
                shadowOf(exit).getNextStartedActivity().getData().toString());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("ExitActivity Click Photo Frame Maker"));

        // Back and the exit button each finish the screen. A second instance is set up because the
        // first one is already finishing.
        exit.onBackPressed();
        assertTrue(exit.isFinishing());
        ExitActivity again = Robolectric.setupActivity(ExitActivity.class);
        again.findViewById(R.id.exit).performClick();
        assertTrue(again.isFinishing());
    }
}
