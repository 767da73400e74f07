package com.belbetia.videosongtatus;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belbetia.videosongstatus.R;

import java.io.IOException;
import java.util.Calendar;

import unnamed.AlarmScheduler;
import unnamed.DataStorage;
import unnamed.DefaultConfigHelper;
import unnamed.HttpUtils;

/**
 * The launcher, which the reminder's notification opens too. It fetches the promoted apps and the
 * reminder's config from the server, keeps them, schedules the daily reminder for today at the
 * config's first hour, then opens MainScreen. Without the server nothing is kept or scheduled, and
 * MainScreen opens all the same.
 */
public class SplashScreenActivity extends Activity {

    public static String appsUrl = MainActivity.baseUrl + "apps.json";
    public static String configUrl = MainActivity.baseUrl + "config.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class FetchTask extends AsyncTask<Void, Void, Boolean> {
        String apps, config;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                apps = HttpUtils.fetchText(appsUrl);
                config = HttpUtils.fetchText(configUrl);
                return true;
            } catch (IOException e) {
                Log.d("DWM", e + "");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean fetched) {
            if (fetched) {
                new DataStorage(SplashScreenActivity.this).saveValue(apps);
                new DefaultConfigHelper(SplashScreenActivity.this).saveValue(config);
                int hour = Integer.parseInt(new ReminderReceiver().parseConfig(config).getRolloutTimes().get(0));
                Calendar today = Calendar.getInstance();
                AlarmScheduler.scheduleDailyAt(SplashScreenActivity.this, today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), hour, 0);
            }
            startActivity(new Intent(SplashScreenActivity.this, MainScreen.class));
            finish();
        }
    }
}
