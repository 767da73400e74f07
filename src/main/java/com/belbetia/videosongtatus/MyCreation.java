/*
 * Lists the videos the user has downloaded, read from a DOWNLOADED preference of file names
 * separated by "**", and keeps only those whose files still exist in the public Downloads folder.
 * LoadDownloadsTask does the loading. It starts on create, from the refresh button, on
 * swipe-to-refresh and after clear-all, and its main-thread step builds VideoItems, writes the
 * pruned list back and installs a new DownloadedVideosAdapter. The screen shows a banner ad when
 * online and an interstitial on leaving, and it replaces App.imageCache with a Picasso instance
 * that has its own thumbnail loader.
 */
package com.belbetia.videosongtatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belbetia.videosongstatus.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import unnamed.App;
import unnamed.DownloadedVideosAdapter;
import unnamed.HttpUtils;
import unnamed.VideoItem;
import unnamed.VideoThumbnailLoader;

public class MyCreation extends Activity{

    RecyclerView recyclerView;
    ArrayList<VideoItem> downloadItems;
    DownloadedVideosAdapter adapter;
    Button refreshButton;
    Button clearAllButton;
    SwipeRefreshLayout swipeContainer;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * A loader separate from MainActivity's; onCreate replaces App.imageCache with a Picasso
     * instance built on it.
     */
    public static VideoThumbnailLoader thumbnailLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation_activity);
        bannerAd = (AdView)findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        bannerAd.loadAd(request);
        updateBannerVisibility();

        loadInterstitialAd();

        thumbnailLoader = new VideoThumbnailLoader();
        App.imageCache = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(thumbnailLoader)
                .build();
        refreshButton = (Button) findViewById(R.id.refresh);
        clearAllButton = (Button)findViewById(R.id.clearall);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        refreshButton.setOnClickListener(new RefreshClickListener());
        clearAllButton.setOnClickListener(new ClearAllClickListener());
        swipeContainer.setOnRefreshListener(new RefreshListener());

        // First load; the views are looked up before this because the task's result uses
        // swipeContainer and recyclerView.
        new LoadDownloadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View ivBack=findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; it leaves through MainScreen with CLEAR_TOP, either after a
        // loaded interstitial closes or at once if none is ready. A new ad is requested only after
        // one has been shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    Intent intent=new Intent(MyCreation.this,MainScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            interstitialAd.show();
        } else {
            Intent intent=new Intent(MyCreation.this,MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void updateBannerVisibility() {
        if (isNetworkConnected()) {
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            bannerAd.setVisibility(View.GONE);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Replaces the field with a fresh ad, so isLoaded() stays false until this request completes.
     */
    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        AdRequest adRequest=new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    class ClearAllClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears only the stored list; the video files in Downloads stay where they are.
            HttpUtils.writePreference("DOWNLOADED", "", getApplicationContext());
            new LoadDownloadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each trigger starts a new task on the thread pool, so several can run at once, and whichever
     * finishes last sets the list shown.
     */
    class LoadDownloadsTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {

        }
        /**
         * Written on the pool thread and read in onPostExecute; AsyncTask makes that write visible
         * on the main thread.
         */
        String downloadedList;
        @Override
        protected Void doInBackground(String[] params) {
            try {
                downloadedList = HttpUtils.readPreference("DOWNLOADED", getApplicationContext());
                Log.d("DWM", downloadedList);
            } catch(Exception e) {
                Log.d("DWM", e+"");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void empty) {
            showDownloads(empty);
        }

        protected void showDownloads(Void empty) {
            // The refresh spinner stops whether or not the read succeeded.
            swipeContainer.setRefreshing(false);
            // An empty record, as clear-all leaves it, gives an empty list. A failed read leaves
            // the current list as it is.
            if(downloadedList!=null){
                // Splits on the literal "**", e.g. "a.mp4**b.mp4" gives a.mp4 and b.mp4.
                String[] names = downloadedList.split("\\*\\*");

                downloadItems = new ArrayList<VideoItem>();
                String localPath = "";
                String newList = "";
                for(int i = 0; i<names.length; i++) {
                    // Names of 4 characters or fewer are dropped, as are names whose file is
                    // missing or that have no dot after the first character; dropped names are
                    // also left out of the list written back.
                    if (names[i].length() > 4) {
                        localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + names[i];
                        if (new File(localPath).exists()) {
                            // The base name is everything before the last dot: "clip.v2.mp4" gives
                            // the title clip.v2 and the thumbnail clip.v2.jpg.
                            int index = names[i].lastIndexOf(".");
                            if(index>0){
                                String videoName = names[i];
                                String thumbName = names[i].substring(0, index) + ".jpg";
                                // Video and thumbnail URLs come from one fixed remote folder plus
                                // the file name, whatever language is selected.
                                String videoUrl = "http://cdn.example/Apps/Status_Video_Hindi/Latest/" + videoName;
                                String thumbUrl = "http://cdn.example/Apps/Status_Video_Hindi/Latest/" + thumbName;
                                VideoItem vid = new VideoItem(names[i].substring(0, index), videoName, thumbUrl, videoUrl);
                                vid.downloaded = true;
                                downloadItems.add(vid);
                                // Rejoins the kept names with "**"; e.g. a stored
                                // "a.mp4**gone.mp4" with only a.mp4 on disk is written back as
                                // "a.mp4".
                                if (newList.length() == 0) {
                                    newList = names[i];
                                } else {
                                    newList += "**" + names[i];
                                }
                            }
                        }
                    }
                }
                Log.d("DWM", downloadItems.size() + " down size");
                HttpUtils.writePreference("DOWNLOADED", newList, getApplicationContext());
                // A new adapter and layout manager are created on every load instead of updating
                // the old ones.
                adapter = new DownloadedVideosAdapter(MyCreation.this, downloadItems);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    class RefreshClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            new LoadDownloadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            new LoadDownloadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
