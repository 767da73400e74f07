/*
 * Video search screen. The first query comes from the static MainActivity.searchQuery and later
 * ones from the SearchView's submit. ResultsTask fetches matching videos over HTTP on the thread
 * pool, parses them with VideoXmlParser and shows them in a RecyclerView. Queries shorter than two
 * characters after trimming are refused with a toast. Once a search finishes, SearchLogTask sends
 * the query text to a logging endpoint, whose reply is only logged. The banner ad is visible only
 * when mobile or Wi-Fi was connected at creation, and a loaded interstitial is shown on back press
 * before the activity finishes.
 */
package com.belbetia.videosongtatus;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belbetia.videosongstatus.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.HttpUtils;
import unnamed.VideoItem;
import unnamed.VideoListAdapter;
import unnamed.VideoXmlParser;

public class Search extends AppCompatActivity {

    ArrayList<VideoItem> results;
    SearchView searchView;
    ImageView cancelButton;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    VideoListAdapter adapter;
    /**
     * Both tasks read this field when they run rather than copying it at launch, so a newer submit
     * changes what a pending task sends.
     */
    String query = "";

    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is called before setContentView, which is when window features have to be
        // requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);
        // Visibility is decided once, here; the banner does not reappear if the network comes back
        // later.
        showAdIfConnected();
        loadInterstitial();

        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelButton=(ImageView)findViewById(R.id.cancel);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);

        searchView = (SearchView) findViewById(R.id.search);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);

        searchView.setQuery(MainActivity.searchQuery, false);
        // Expanding the view shows the incoming query. clearFocus then keeps the keyboard from
        // opening.
        searchView.setIconified(false);
        searchView.clearFocus();

        cancelButton.setOnClickListener(new BackClickListener());
        searchView.setOnQueryTextListener(new QueryListener());

        // A null incoming query opens an empty screen with no search. A query such as "a " trims
        // to length 1 and only shows the toast.
        if (MainActivity.searchQuery != null) {
            query = MainActivity.searchQuery.trim();
            if (query.length() > 1) {
                new ResultsTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                Toast.makeText(this,"Please Enter more than 1 letter",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Replaces interstitialAd with a new instance and starts loading it. onBackPressed calls this
     * again once a shown ad is closed.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        AdRequest adRequestInterAd = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequestInterAd);
    }

    public void showAdIfConnected() {
        if (isNetworkConnected()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the mobile and Wi-Fi networks by type, so any other transport counts as
     * disconnected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);

    }

    @Override
    public void onBackPressed() {
        // If no ad has loaded yet, the activity closes at once; otherwise it closes only after the
        // ad is dismissed.
        if(interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitial();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    class SearchLogTask extends AsyncTask<String, Integer, Void>
    {
        String result;

        private SearchLogTask() {}

        protected Void doInBackground(String... a)
        {

            try {
                // Sends the trimmed, URL-encoded query along with MainActivity.pageSize as V. Any
                // failure is only logged.
                String u="http://status-app.example/Apps/Status_Hindi/search_log.php?TEXT="+URLEncoder.encode(query.trim(), "UTF-8")+"&V="+MainActivity.pageSize;
                Log.d("DWM", "--" + u);
                result=HttpUtils.fetchText(HttpUtils.encodeUrl(u).toString());
                Log.d("DWM", "Searhc result  - " +result);

            } catch (Exception e) {
                Log.d("DWM", "" + e);
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
        }

        @Override
        protected void onPreExecute()
        {
        }
    }


    class ResultsTask extends AsyncTask<String, Integer, Void>
    {
        List<VideoItem> results;
        String errorText="";
        boolean networkError=false;

        private ResultsTask() {}

        protected Void doInBackground(String... a)
        {
            try {
                // Apostrophes become spaces, and double then triple spaces are each collapsed in
                // one pass before encoding. "rock'n  roll" becomes "rock n roll", while a run of
                // four spaces still leaves two.
                String u=MainActivity.searchUrl+"?search="+URLEncoder.encode(query.trim().replace("'"," ").replace("  "," ").replace("   "," "), "UTF-8")+"&category=SEARCH&V="+MainActivity.pageSize;
                Log.d("DWM", u);
                // Any exception, parsing ones included, sets networkError, so a malformed reply
                // also shows as "Network Error".
                results= new VideoXmlParser().parse(HttpUtils.fetch(HttpUtils.encodeUrl(u).toString()));

            } catch (Exception e) {
                networkError=true;
                Log.d("DWM", "" + e);
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            progressBar.setVisibility(View.GONE);
            // This runs on the UI thread, and the log request is sent whatever the outcome.
            new SearchLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if(networkError){
                Toast.makeText(Search.this, "Network Error", Toast.LENGTH_LONG).show();
            }else{
                // A null list and an empty list both count as no result.
                if(results==null || results.size()==0){
                    Toast.makeText(Search.this, "Sorry NO Result Found", Toast.LENGTH_LONG).show();
                }else {
                    Log.d("DWN", results.size()+" ---");
                    // The outer field gets a fresh copy, and a new adapter and layout manager are
                    // installed, so each search replaces the previous list.
                    Search.this.results = new ArrayList<VideoItem>();

                    Search.this.results.addAll(results);

                    adapter = new VideoListAdapter(Search.this, Search.this.results);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(Search.this);
                    mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setAdapter(adapter);

                }
            }

        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class QueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String text)
        {
            // Returning true consumes text changes, so typing alone never starts a search.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String text)
        {
            searchView.clearFocus();
            query=text.trim();
            if (query.length() > 1) {
                new ResultsTask()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                Toast.makeText(Search.this,"Please Enter more than 1 letter",Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the SearchView run its default submit handling as well.
            return false;
        }

    }

}
