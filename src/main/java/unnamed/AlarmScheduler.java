/*
 * Registers repeating RTC_WAKEUP alarms that broadcast to ReminderReceiver, and turns on
 * BootReceiver. The alarm can start at a given calendar date and time and repeat daily, or start
 * at an epoch time and repeat every half hour. Both scheduling methods build the same intent with
 * the same requestCode and FLAG_UPDATE_CURRENT, so they yield the same PendingIntent. AlarmManager
 * then cancels the earlier alarm when either method is called again. The static fields keep the
 * PendingIntent and AlarmManager from the most recent call.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belbetia.videosongtatus.BootReceiver;
import com.belbetia.videosongtatus.ReminderReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmScheduler {

    /**
     * Holds the PendingIntent from the latest scheduling call; each call overwrites it.
     */
    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    /**
     * Part of the PendingIntent identity: alarms scheduled with different values of this field
     * exist side by side instead of replacing each other.
     */
    public static int requestCode=100;

    public static void scheduleDailyAt(Context context, int year, int month,int day, int hour, int minute) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Month follows Calendar's zero-based numbering (0 is January). Seconds and milliseconds
        // keep the values from the current time, because only the fields passed here are
        // overwritten.
        calendar.set(year,month,day, hour, minute);

        // Builds log text only; the month appears as Calendar stores it, zero-based.
        String datetime = calendar.get(Calendar.DAY_OF_MONTH) + "-"
                + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR) + "- at "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + datetime);

        Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());

        Intent intent = new Intent(context, ReminderReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // The first trigger is the built calendar time, and later triggers follow roughly daily.
        // Delivery is inexact, so the system may shift it. A trigger time already in the past
        // fires soon after the call.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


    }

    public static void scheduleHalfHourly(Context context, long t) {


        // The calendar only feeds the log lines below; getTimeInMillis returns t unchanged.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(t);

        String datetime = calendar.get(Calendar.DAY_OF_MONTH) + "-"
                + calendar.get(Calendar.MONTH) + "-"
                + calendar.get(Calendar.YEAR) + "- at "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + datetime);

        Log.w("msg", "calendar.getTimeInMillis()  " + calendar.getTimeInMillis());

        Intent intent = new Intent(context, ReminderReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // t is the first trigger time in epoch milliseconds.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);


    }

    /**
     * Marks the boot receiver component as enabled. The setting persists across restarts, and
     * DONT_KILL_APP keeps the running process alive while the state changes.
     */
    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
