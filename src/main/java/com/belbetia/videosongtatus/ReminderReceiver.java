/*
 * Handles an alarm broadcast by deciding whether to send a promoted-app reminder, then setting the
 * next alarm. onReceive first runs shouldSkipReminder, which prunes a local table of package names
 * and reads it. On the send path it hands ReminderRunnable to the AsyncTask thread pool. The
 * runnable reads a JSON config, posts reminders until the day's count reaches the config's total,
 * and schedules the next alarm at the next hour of the config's rollout list. The day's send
 * counter and the rollout position both live in the shared preferences file
 * AppConstants.PREF_NAME. Each notification shows a random not-installed app from stored JSON,
 * with its icon and banner loaded through Picasso into custom RemoteViews layouts.
 */
package com.belbetia.videosongtatus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.belbetia.videosongstatus.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.InstalledAppsDb;
import unnamed.ReminderConfig;
import unnamed.DataStorage;
import unnamed.DefaultConfigHelper;
import unnamed.AlarmScheduler;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {


        Log.w("msg", "ReminderReceiver onReceive ");

        // The timestamp is used only in the log line that records which branch ran.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm dd-MM-yyyy");
        String dateString = simpleDateFormat.format(calendar.getTime());

        // The check also deletes uninstalled packages from the table and registers this app's own
        // package, so that work happens on every alarm before either branch.
        if(shouldSkipReminder(context)==false){
            Log.w("msg", "ReminderReceiver onReceive True");

            writeLog(dateString + " True");
            saveStringPref(context, "isFristNoti", "0");
            // The runnable keeps using its context after onReceive returns, so it gets the
            // application context rather than the receiver's.
            final Context appContext = context.getApplicationContext();
            // The send and the rescheduling run off the main thread. The runnable blocks while the
            // notification images download.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ReminderRunnable(appContext));
        }else {
            writeLog(dateString + " False");
            Log.w("msg", "ReminderReceiver onReceive False");

            // On this path no notification is sent, and the alarm is set for the top of the next
            // hour instead.
            scheduleNextReminder(context);
        }


    }

    /**
     * Appends one line per call, creating the file first if it is absent. Any IOException is
     * printed and otherwise ignored, so logging never stops the reminder flow.
     */
    public void writeLog(String data){


        File logFile = new File("sdcard/log.file");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            //true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(data);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }



    }

    // Always returns false; the counts are only logged
    public boolean shouldSkipReminder(Context context){

        boolean result=false;
        int myCount=0;
        int otherAppCount=0;
        // Pruning runs first, so the counts below see only installed packages plus this app's own
        // row.
        removeUninstalledApps(context);

        InstalledAppsDb db=new InstalledAppsDb();

        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cursor cursor=db.query();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    // Row ids stand in for counts. otherAppCount takes the id of the last
                    // other-package row the cursor visits, and myCount takes the largest id among
                    // this package's rows. For example, rows (1, other), (3, this), (2, other)
                    // give myCount 3 and otherAppCount 2.
                    String app = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    String itemId = cursor.getString(cursor.getColumnIndex("_id"));
                    Log.w("msg", ""+app);
                    // String.matches treats the package name as a regular expression over the
                    // whole string, so its dots match any character. The test is therefore a
                    // whole-string regex match, not plain equality.
                    if(app.matches(context.getPackageName())==false )
                    {
                        otherAppCount = Integer.parseInt(itemId);
                    }else{
                        int no=Integer.parseInt(itemId);
                        if(no>myCount){
                            myCount=no;
                        }


                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }


        try {
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("msg", "myCount " + myCount);
        Log.w("msg", "otherAppCount " + otherAppCount);

        return result;

    }

    /**
     * Walks every stored package. Rows whose package the PackageManager no longer finds are
     * deleted, and this app's package is inserted when no row for it was seen. After the call the
     * table holds this app's package plus other packages still present on the device.
     */
    public void removeUninstalledApps(Context context){
        boolean inDb=false;
        InstalledAppsDb db=new InstalledAppsDb();

        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cursor cursor=db.query();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {


                    String app = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    Log.w("msg", ""+app);
                    if(app.matches(context.getPackageName())==true )
                    {     inDb=true;

                    }else if(packageExists(context,app) == false){
                        db.delete(app);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if(inDb==false){
            db.insert(context.getPackageName());
        }
        db.close();



    }




    /**
     * GET_ACTIVITIES only widens the returned info. The result depends solely on whether
     * NameNotFoundException is thrown.
     */
    private boolean packageExists(final Context context, final String targetPackage) {

        PackageManager pm;
        boolean result=false;

        pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
            result=true;

        } catch (PackageManager.NameNotFoundException e) {
            result=false;
        }
        return result;
    }

    /**
     * Adds one hour and then zeroes the minute, which gives the start of the next hour: at 14:37
     * the target becomes 15:00. Seconds and milliseconds are left as they were.
     */
    public  void scheduleNextReminder(Context context){
        Calendar calendar;
        calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.HOUR,1);
        calendar.set(Calendar.MINUTE, 0);
        AlarmScheduler.scheduleHalfHourly(context, calendar.getTimeInMillis());
        AlarmScheduler.enableBootReceiver(context);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read in this process already sees the value.
     */
    public  void saveStringPref(Context context,String key,String value){
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * This is an inner, non-static class, so each instance also holds a reference to the receiver
     * that created it.
     */
    public class ReminderRunnable implements Runnable {

        Context context;
        NotificationManager notificationManager ;

        public ReminderRunnable(Context context) {
            this.context = context;
            this.notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void run() {
            sendReminder(context);
        }

        /**
         * Steps in order: build the launch intent, load the config, send at most one reminder if
         * today's quota allows, then advance the rollout rotation and schedule the next alarm.
         */
        private void sendReminder(Context context) {

            // This is the Intent to launch an activity
            Intent serviceIntent = new Intent(context, SplashScreenActivity.class);

            // If the splash activity is already in the task, the activities above it are cleared
            // and it comes to the front.
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent =
            PendingIntent.getActivity(context, AlarmScheduler.requestCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            DefaultConfigHelper mHelper =
                    new DefaultConfigHelper(context);
            Log.w("msg", "data config -" + mHelper.getValues().get(0));
            // Only the first stored value is read. The "" + prefix turns a null into the text
            // "null", which fails JSON parsing, so parseConfig falls back to defaultConfig.
            String mJsonConfig=""+mHelper.getValues().get(0);

            ReminderConfig mConfig=parseConfig(mJsonConfig);


            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String dateString = simpleDateFormat.format(calendar.getTime());
            // The counter key includes the formatted date, so each calendar day has its own key
            // and starts at the default 0. Keys from earlier days stay in the file.
            int totalSent=getIntPref(context,"totalSentToday"+dateString,0);
            // only while the service is on, and up to the day's total
            if(mConfig.isServiceEnabled() && totalSent<mConfig.getTotalInDay()){
                notifyFromStorage(context, pendingIntent);
                // The count rises even when notifyFromStorage finds no app to show, so the day's
                // total counts attempts.
                saveIntPref(context,"totalSentToday"+dateString,totalSent+1);
            }
            totalSent=getIntPref(context,"totalSentToday"+dateString,0);
            // This call also advances the saved rotation index, so each run moves to the next
            // rollout hour.
            int nextTime=getNextRolloutHour(context,mConfig);

            // the next reminder goes out at that hour, today if it is still ahead, else tomorrow
            if(calendar.get(Calendar.HOUR_OF_DAY)>=nextTime){
                // With a next hour of 9, a run at 21:10 has HOUR_OF_DAY 21 >= 9, so the date moves
                // to tomorrow; a run at 08:10 stays today. An hour equal to the current hour also
                // rolls over to tomorrow.
                calendar.add(Calendar.DAY_OF_MONTH,1);
            }
            // The month is passed as Calendar's 0-based value. The minute is 0, so the alarm
            // targets the top of hour nextTime.
            AlarmScheduler.scheduleDailyAt(context,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),nextTime,0);
            AlarmScheduler.enableBootReceiver(context);


        }

    }


    public int getIntPref(Context context,String key,int defaultValue){
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
        int restoredValue = prefs.getInt(key, defaultValue);
        return restoredValue;
    }

    public void saveIntPref(Context context,String key,int value){
        SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns the hour at the saved index nextNTime and saves the following index, wrapping to 0
     * after the last. With hours ["9","13","20"] and saved index 2, it returns 20 and saves 0, so
     * the next call returns 9.
     */
    public int getNextRolloutHour(Context context,ReminderConfig config){

        ArrayList<String> rollOutHours=config.getRolloutTimes();
        int currentFullHour=getIntPref(context,"nextNTime",0);
        // a config with fewer hours than the one before starts again at its first hour
        if(currentFullHour>=rollOutHours.size()){
            currentFullHour=0;
        }
        if(currentFullHour+1<rollOutHours.size()){
            saveIntPref(context,"nextNTime",currentFullHour+1);
        }
        else{
            saveIntPref(context,"nextNTime",0);
        }
        // An empty hour list makes this get(0) throw IndexOutOfBoundsException, and a non-numeric
        // entry throws NumberFormatException.
        return Integer.parseInt(rollOutHours.get(currentFullHour));
    }

    /**
     * Expects an object with is_service_enabled, total_in_day and time_rollout. Every value is
     * read through toString, so true and "true", or 3 and "3", both work, and time_rollout may be
     * an array or a string holding one. Only the exact text "true" enables the service. Any
     * failure, including a missing key or a bad number, yields the whole defaultConfig rather than
     * a partial config.
     */
    public ReminderConfig parseConfig(String jsonConfig){
        ArrayList<String> rollOutList=new ArrayList<String>();
        ReminderConfig config=null;
        JSONArray jsonArray;
        try {
            JSONObject jsonObj = new JSONObject(jsonConfig);
            boolean is_service_enabled=jsonObj.get("is_service_enabled").toString().matches("true");
            int total_in_day=Integer.parseInt(jsonObj.get("total_in_day").toString());
            jsonArray=new JSONArray(jsonObj.get("time_rollout").toString());
            for(int i=0;i<jsonArray.length();i++)
            {
                rollOutList.add(jsonArray.get(i).toString());
            }
            config=new ReminderConfig(is_service_enabled,total_in_day,rollOutList);
        }catch (JSONException e){
            config=defaultConfig();
        }catch (Exception e){
            config=defaultConfig();
        }

        return config;
    }

    /**
     * The fallback config: service on, one reminder per day, rotating through the hours 9, 13 and
     * 20.
     */
    public ReminderConfig defaultConfig(){

        ArrayList<String> hours=new ArrayList<String>();
        hours.add("9");
        hours.add("13");
        hours.add("20");
        ReminderConfig config=new ReminderConfig(true,1,hours);

        return config;

    }

    /**
     * Returns null when data is empty, when no app parses, or when every listed app is installed.
     * Otherwise it returns a random not-installed app from the list after duplicate names are
     * removed.
     */
    public AppInfo pickRandomApp(Context context,String data){
        AppInfo app=null;
        if(data.length()!=0){

            ArrayList<AppInfo> apps=parseApps(data);
            if(apps.size()>0){
                ArrayList<AppInfo> uniqueList= removeDuplicateApps(apps);
                int index=pickNotInstalledIndex(context,uniqueList);
                if(index>=0){
                    app=uniqueList.get(index);
                }
            }

        }


        return app;
    }

    /**
     * Every app of the promoted-apps JSON: an object of objects of arrays of apps. What is read
     * before a parse error is kept.
     */
    public ArrayList<AppInfo> parseApps(String data){
            ArrayList<AppInfo> apps=new ArrayList<AppInfo>();
            try {
                Random random = new Random();
                JSONObject jsonMainRoot = new JSONObject(data);

                for (int j = 0; j < jsonMainRoot.length(); j++) {
                    // Each top-level value is re-parsed from its text, so it must be an object
                    // whose values are arrays. names() supplies the keys in the object's iteration
                    // order.
                    JSONObject jsonRootObject = new JSONObject(jsonMainRoot.get(jsonMainRoot.names().getString(j)).toString());
                    for (int i = 0; i < jsonRootObject.length(); i++) {

                        JSONArray jsonArray=jsonRootObject.getJSONArray(jsonRootObject.names().getString(i));
                        for(int k=0;k<jsonArray.length();k++)
                        {
                            // All five fields are required, because getString throws JSONException
                            // for a missing key.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(k).toString());
                            String appName = jsonObject.getString("app_name");
                            String appDesc =jsonObject.getString("app_desc");
                            String appIcon=jsonObject.getString("icon_url");
                            String appBanner =jsonObject.getString("banner_url");
                            String appPackage =jsonObject.getString("pkg_name");

                            // The category fields stay empty; only the five fields above come from
                            // the JSON.
                            String category ="";
                            String subcategory ="";
                            String categoryValue ="";
                            String subcategoryValue ="";
                            AppInfo item =new AppInfo(appName,appIcon,appBanner,appPackage,appDesc,category,subcategory,categoryValue,subcategoryValue);
                            apps.add(item);
                        }


                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apps;
    }

    /**
     * Keeps the first app for each name, comparing by getName rather than by package, and
     * preserves input order. For example, [A, B, A2], where A2 has A's name, gives [A, B]. The
     * contains check makes the method quadratic in the list size.
     */
    public ArrayList<AppInfo> removeDuplicateApps(ArrayList<AppInfo> list){
        ArrayList<AppInfo> newList=new ArrayList<AppInfo>();
        ArrayList<String> names=new ArrayList<String>();
        for(int i=0;i<list.size();i++){
            if(!names.contains(list.get(i).getName())){
                names.add(""+list.get(i).getName());
                newList.add(list.get(i));
            }
        }
        return newList;
    }



    /**
     * Reads the first stored value from DataStorage, picks an app and shows it. When no app
     * qualifies, nothing is posted.
     */
    public void notifyFromStorage(Context context, PendingIntent pendingIntent) {

                AppInfo app=null;
                DataStorage mStorage =
                        new DataStorage(context);
                Log.w("msg", "data from storage -" + mStorage.getValues().get(0));
                String mJsonData=""+mStorage.getValues().get(0);
                 app=pickRandomApp(context,mJsonData);
                if(app!=null){
                    showNotification(app.getName(), app.getDescription(), app.getBannerUrl(), app.getIconUrl(), app.getPackageName(), context);
                }
            }


    public int randomSmallGiftIcon(){
        int[] ids={R.drawable.gift_small_1,R.drawable.gift_small_2,R.drawable.gift_small_3,R.drawable.gift_small_4,R.drawable.gift_small_5,R.drawable.gift_small_6,R.drawable.gift_small_7,R.drawable.gift_small_8,R.drawable.gift_small_9,R.drawable.gift_small_10,R.drawable.gift_small_11,R.drawable.gift_small_12};
        int min=0;
        int max=ids.length-1;
        Random r=new Random();
        // With min 0 this is nextInt(12), an index from 0 to 11 over the twelve drawables, each
        // equally likely.
        int no=r.nextInt(max-min+1)+min;
        return ids[no];
    }
    public int randomGiftIcon(){
        int[] ids={R.drawable.gift_1,R.drawable.gift_2,R.drawable.gift_3,R.drawable.gift_4,R.drawable.gift_5,R.drawable.gift_6};
        int min=0;
        int max=ids.length-1;
        Random r=new Random();
        // The same scheme over six drawables gives an index from 0 to 5.
        int no=r.nextInt(max-min+1)+min;
        return ids[no];
    }

    /**
     * Builds and posts one notification whose tap opens the store listing for pkgName. The call
     * blocks its thread until both image loads finish.
     */
    public void showNotification(final String name,final String desc,final String bannerUrl,final String iconUrl,final String pkgName,final Context context)
    {

        // One gift drawable is chosen per notification. It serves as the Picasso placeholder and
        // error image and as the icon fallback in both layouts.
        final int gift=randomGiftIcon();
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(context);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending-intent slot, updated to
        // the latest package each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);


        notificationBuilder.setSmallIcon(randomSmallGiftIcon());
        notificationBuilder.setAutoCancel(true);



        // Sound and vibration play only if no notification with this id is already showing, so a
        // repost over a visible one stays silent.
        notificationBuilder.setOnlyAlertOnce(true);
        // The sound is a raw resource of this package, addressed through an android.resource URI.
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.disappointed));
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);


        // The notification is built first, and the custom views are then assigned directly to the
        // built object's contentView and bigContentView fields.
        Notification notification = notificationBuilder.build();



        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.bind_small_layout);
        smallView.setTextViewText(R.id.app_name, name);
        smallView.setTextViewText(R.id.app_desc_text, desc);


        // The rating, size and download texts are random entries of the AppConstants arrays. The
        // same three strings go into both layouts.
        String rating=randomRating();
        String size=randomSize();
        String total=randomDownloads();
        smallView.setTextViewText(R.id.app_rating, rating);
        smallView.setTextViewText(R.id.app_size, size);
        smallView.setTextViewText(R.id.app_total_download, total);
        Bitmap iconBitmap=null;
        try {
            // execute().get() blocks this thread until the background load finishes. An
            // IOException, interrupt or execution failure leaves iconBitmap null, and the gift
            // drawable is decoded instead.
            iconBitmap = new AsyncTask<Void, Void, Bitmap>() {
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap iconBitmap = null;
                    try
                    {iconBitmap= Picasso.with(context).load(iconUrl).resize(200,200).placeholder(gift).error(gift).get();
                    } catch (IOException e) {
                    }
                    return iconBitmap;
                }}.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        if(iconBitmap!=null){
            smallView.setImageViewBitmap(R.id. app_icon, iconBitmap);
        }else{
            smallView.setImageViewBitmap(R.id. app_icon,  BitmapFactory.decodeResource(context.getResources(), gift));
        }
        Bitmap bannerBitmap = null;
        try {
            // The banner is resized to 720x500 and center-cropped. Unlike the icon it has no
            // fallback: if it stays null, card_image is not set.
            bannerBitmap = new AsyncTask<Void, Void, Bitmap>() {
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap bitmap = null;
                    try
                    {bitmap= Picasso.with(context).load(bannerUrl).resize(720,500).centerCrop().placeholder(gift).error(gift).get();} catch (IOException e) {
                    }
                    return bitmap;
                }}.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        if(bannerBitmap!=null){
            smallView.setImageViewBitmap(R.id.card_image, bannerBitmap);
        }



        notification.contentView =smallView;

        // bigContentView is available from API 16, so the expanded layout is attached only there;
        // older versions show just the small view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.bind_large_layout);
            bigView.setTextViewText(R.id. app_name, name);
            if(iconBitmap!=null){
                bigView.setImageViewBitmap(R.id. app_icon, iconBitmap);
            }else{
                bigView.setImageViewBitmap(R.id. app_icon,  BitmapFactory.decodeResource(context.getResources(), gift));
            }
            if(bannerBitmap!=null){
                bigView.setImageViewBitmap(R.id.card_image, bannerBitmap);
            }
            bigView.setTextViewText(R.id. app_desc_text, desc);
            bigView.setTextViewText(R.id. app_rating, rating);
            bigView.setTextViewText(R.id. app_size, size);
            bigView.setTextViewText(R.id. app_total_download, total);


            notification.bigContentView = bigView;
        }
        Log.w("msg", "NotificationManager notify");
        NotificationManager notifManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each reminder replace the previous one instead of stacking.
        notifManager.notify(0,notification);

    }

    /** A random app of the list that is not installed, or -1 when all of them are. */
    public int pickNotInstalledIndex(Context context,ArrayList<AppInfo> list){
        int index=0;
        boolean anyNotInstalled=false;
        // This first pass makes the retry loop below terminate. The loop runs only when at least
        // one entry is not installed, and each draw is uniform, so it ends with probability 1.
        // With 10 apps of which 2 are not installed, it takes 5 draws on average. An empty list
        // returns -1 before any draw.
        for(AppInfo item:list){
            if(!isAppInstalled(context,item.getPackageName())){
                anyNotInstalled=true;
            }
        }
        if(!anyNotInstalled){
            return -1;
        }
        Log.w("msg", "getting random app");
        int min=0;
        int max=list.size()-1;
        Random random=new Random();
        index=random.nextInt(max-min+1)+min;
        Log.w("msg", "random no is "+index+list.get(index).getName());
        while(isAppInstalled(context,list.get(index).getPackageName())==true){
            Log.w("msg", "random no is "+index+list.get(index).getName()+"  installed try next");
            index=random.nextInt(max-min+1)+min;
            Log.w("msg", "random no is "+index+list.get(index).getName());
        }
        Log.w("msg", "random no is "+index+list.get(index).getName()+" not installed");
        return index;
    }

    /**
     * Uniform pick from AppConstants.RATINGS. An empty array would make nextInt(0) throw
     * IllegalArgumentException.
     */
    public String randomRating(){
        String s="";

        int min=0;
        int max=AppConstants.RATINGS.length-1;
        Random random=new Random();
        int index=random.nextInt(max-min+1)+min;
        s=AppConstants.RATINGS[index];

        return s;
    }

    /**
     * The same uniform pick, over AppConstants.SIZES.
     */
    public String randomSize(){
        String s="";

        int min=0;
        int max=AppConstants.SIZES.length-1;
        Random random=new Random();
        int index=random.nextInt(max-min+1)+min;
        s=AppConstants.SIZES[index];

        return s;
    }
    /**
     * The same uniform pick, over AppConstants.DOWNLOADS.
     */
    public String randomDownloads(){
        String s="";

        int min=0;
        int max=AppConstants.DOWNLOADS.length-1;
        Random random=new Random();
        int index=random.nextInt(max-min+1)+min;
        s=AppConstants.DOWNLOADS[index];

        return s;
    }

    /**
     * getApplicationInfo with flags 0 throws NameNotFoundException for a package not on the
     * device, and that exception alone decides the result.
     */
    public boolean isAppInstalled(Context context,String packageName)
    {
        boolean installed = false;

        try
        {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }

        return installed;
    }

}
