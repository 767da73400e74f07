package com.belbetia.videosongtatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetia.videosongstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.DataStorage;
import unnamed.DefaultConfigHelper;
import unnamed.HttpUtils;
import unnamed.InstalledAppsDb;
import unnamed.ReminderConfig;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The application context, set in setUp before the server starts.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
    }

    /**
     * The preference file holding the reminder's daily total and its next-hour index, nextNTime.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Fires the reminder's alarm, waits until its work is done, and gives the notifications posted. */
    private List<Notification> receive() {
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // BootReceiver is disabled first; the wait below ends only when the reminder's work has
        // enabled it again, which is the sign that the work has finished.
        app.getPackageManager().setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications from an earlier call are cleared, so the returned list holds only this
        // alarm's.
        manager.cancelAll();
        // Pending main-thread work is drained first, so the isIdle check below sees only what
        // onReceive itself leaves queued.
        shadowOf(Looper.getMainLooper()).idle();
        new ReminderReceiver().onReceive(app, new Intent());
        assertTrue("the reminder runs on the main thread", shadowOf(Looper.getMainLooper()).isIdle());
        AppHost.waitUntil(() -> app.getPackageManager().getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        return shadowOf(manager).getAllNotifications();
    }

    private View fire(String appsJson) throws Exception {
        new DataStorage(app).saveValue(appsJson);
        // The config is fetched fresh from the server each time, while the apps list is whatever
        // JSON the caller passes.
        new DefaultConfigHelper(app).saveValue(HttpUtils.fetchText(SplashScreenActivity.configUrl));
        List<Notification> posted = receive();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The content intent's data must be the market link for the package that pkgOf gives for
        // the app name shown.
        String store = shadowOf(notification.contentIntent).getSavedIntent().getDataString();
        View view = notification.contentView.apply(app, null);
        assertEquals(store, "market://details?id=" + pkgOf(((TextView) view.findViewById(R.id.app_name)).getText().toString()));
        return view;
    }

    /**
     * Maps a shown app name back to its package: two names are checked, and any other name gives
     * the slideshow package.
     */
    private static String pkgOf(String name) {
        return name.equals("Ringtone Cutter") ? "com.example.ringtone"
                : name.equals("Photo Frame Maker") ? "com.example.photoframe" : "com.example.slideshow";
    }

    /**
     * The icon's intrinsic width: 200 when the server's icon was fetched, and anything else when
     * the fallback gift icon is shown.
     */
    private static int iconWidth(View view) {
        return ((ImageView) view.findViewById(R.id.app_icon)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void alarmPostsOnePromotedAppAndSchedulesTheNext() throws Exception {
        // A stale package is stored first; after the alarm the table holds a single row, this
        // app's own package name.
        InstalledAppsDb db = new InstalledAppsDb();
        db.open();
        db.insert("com.example.uninstalled");
        db.close();

        View view = fire(HttpUtils.fetchText(SplashScreenActivity.appsUrl));
        // Rating, size and download count are each one of the values in AppConstants' fixed
        // arrays.
        assertTrue(Arrays.asList(AppConstants.RATINGS).contains(((TextView) view.findViewById(R.id.app_rating)).getText().toString()));
        assertTrue(Arrays.asList(AppConstants.SIZES).contains(((TextView) view.findViewById(R.id.app_size)).getText().toString()));
        assertTrue(Arrays.asList(AppConstants.DOWNLOADS).contains(((TextView) view.findViewById(R.id.app_total_download)).getText().toString()));
        assertFalse(((TextView) view.findViewById(R.id.app_desc_text)).getText().toString().isEmpty());
        assertEquals(200, iconWidth(view));
        assertNotNull(((ImageView) view.findViewById(R.id.card_image)).getDrawable());

        db.open();
        Cursor apps = db.query();
        assertEquals(1, apps.getCount());
        apps.moveToFirst();
        assertEquals(app.getPackageName(), apps.getString(apps.getColumnIndex("pkg_name")));
        db.close();

        // The daily counter's key is "totalSentToday" followed by today's date in dd-MM-yyyy form;
        // one reminder leaves it at 1 and moves nextNTime from 0 to 1.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(1, prefs().getInt("totalSentToday" + today, 0));
        assertEquals(1, prefs().getInt("nextNTime", 0));
        // the next one goes out at the config's next rollout hour, 9
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void theConfigsSwitchAndDailyTotalDecideWhetherTheReminderGoesOut() throws Exception {
        new DataStorage(app).saveValue(HttpUtils.fetchText(SplashScreenActivity.appsUrl));
        DefaultConfigHelper config = new DefaultConfigHelper(app);
        // With is_service_enabled false nothing is posted. Once it is enabled with total_in_day 1,
        // the first alarm posts one notification and the second posts none, because today's total
        // has reached 1.
        config.saveValue("{\"is_service_enabled\":\"false\",\"total_in_day\":\"1\",\"time_rollout\":[\"9\"]}");
        assertEquals(0, receive().size());
        config.saveValue("{\"is_service_enabled\":\"true\",\"total_in_day\":\"1\",\"time_rollout\":[\"9\"]}");
        assertEquals(1, receive().size());
        assertEquals(0, receive().size());
    }

    @Test
    public void aPictureThatCannotBeFetchedShowsTheGiftIcon() throws Exception {
        // Picture URLs are moved off the server's base URL to another address, so the icon fetch
        // fails and the shown icon is not the 200-wide one.
        String apps = HttpUtils.fetchText(SplashScreenActivity.appsUrl).replace(AppHost.server.baseUrl(), "http://127.0.0.1:9/");
        assertTrue(iconWidth(fire(apps)) != 200);
    }

    @Test
    public void bootSchedulesTheReminderAgain() {
        // A boot broadcast on its own must leave an alarm scheduled.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void scanAppFinishesWhenItsAdFailsToLoad() {
        ScanAppActivity scan = Robolectric.setupActivity(ScanAppActivity.class);
        // Idling the main looper runs the pending work, including the ad's failed load, after
        // which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void configFallsBackToTheDefaultAndRolloutHoursCycle() {
        ReminderReceiver reminder = new ReminderReceiver();
        ReminderConfig config = reminder.parseConfig("{\"is_service_enabled\":\"true\",\"total_in_day\":\"2\",\"time_rollout\":[\"8\",\"18\"]}");
        assertEquals(Arrays.asList("8", "18"), config.getRolloutTimes());
        // Text that is not JSON, and JSON whose total_in_day is not a number, both fall back to
        // the default hours 9, 13 and 20.
        assertEquals(Arrays.asList("9", "13", "20"), reminder.parseConfig("not json").getRolloutTimes());
        assertEquals(Arrays.asList("9", "13", "20"), reminder.parseConfig("{\"total_in_day\":\"x\"}").getRolloutTimes());
        // Each call returns the hour at the stored index and advances it, wrapping at the end: 8,
        // then 18, then 8 again.
        assertEquals(8, reminder.getNextRolloutHour(app, config));
        assertEquals(18, reminder.getNextRolloutHour(app, config));
        assertEquals(8, reminder.getNextRolloutHour(app, config));
        // an earlier config had more hours
        prefs().edit().putInt("nextNTime", 2).commit();
        // An index of 2 is past the end of a two-hour list, so the cycle restarts at the first
        // hour, 8.
        assertEquals(8, reminder.getNextRolloutHour(app, config));
    }

    @Test
    public void duplicateAppsAreDroppedAndInstalledOnesSkipped() {
        ReminderReceiver reminder = new ReminderReceiver();
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(
                new AppInfo("A", "", "", "com.a", "", "", "", "", ""),
                new AppInfo("B", "", "", "com.b", "", "", "", "", ""),
                new AppInfo("A", "", "", "com.a2", "", "", "", "", "")));
        // Duplicates are judged by app name: the second "A" (com.a2) is dropped and the first one
        // is kept, in order.
        ArrayList<AppInfo> unique = reminder.removeDuplicateApps(apps);
        assertEquals(2, unique.size());
        assertEquals("com.a", unique.get(0).getPackageName());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.a";
        shadowOf(app.getPackageManager()).installPackage(installed);
        String json = "{\"x\":{\"y\":[{\"app_name\":\"A\",\"app_desc\":\"\",\"icon_url\":\"\",\"banner_url\":\"\",\"pkg_name\":\"com.a\"},"
                + "{\"app_name\":\"B\",\"app_desc\":\"\",\"icon_url\":\"\",\"banner_url\":\"\",\"pkg_name\":\"com.b\"}]}}";
        // With com.a installed, ten picks in a row all give com.b, so an installed app is skipped.
        for (int i = 0; i < 10; i++) {
            assertEquals("com.b", reminder.pickRandomApp(app, json).getPackageName());
        }
        // Empty JSON text yields null rather than an app.
        assertNull(reminder.pickRandomApp(app, ""));

        PackageInfo alsoInstalled = new PackageInfo();
        alsoInstalled.packageName = "com.b";
        shadowOf(app.getPackageManager()).installPackage(alsoInstalled);
        // Once every listed app is installed, nothing is left to pick and the result is null.
        assertNull(reminder.pickRandomApp(app, json));
    }
}
