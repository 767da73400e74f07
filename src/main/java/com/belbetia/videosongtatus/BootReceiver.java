package com.belbetia.videosongtatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Off until AlarmScheduler.enableBootReceiver turns it on. After a boot, alarms are gone, so it
 * schedules the reminder again.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new ReminderReceiver().scheduleNextReminder(context);
        }
    }
}
