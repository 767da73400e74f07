/*
 * Runs the app's main screen: a three-page ViewPager of latest, popular and downloaded videos with
 * tabs, a toolbar with search, upload, rate and share actions, a boom menu that picks the video
 * language, and banner and interstitial ads. onCreate sets a default language preference, loads
 * the ads, and puts a Picasso instance with the thumbnail loader into App.imageCache. It then
 * builds the fragments before the pager adapter is attached. A language choice is stored through
 * HttpUtils preferences, and the latest list is then driven through its retry button. Static
 * fields hold the pager, the fragments, the submitted search text and a pending downloads-refresh
 * counter.
 */
package com.belbetia.videosongtatus;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nightonke.boommenu.BoomButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListenerAdapter;
import com.belbetia.videosongstatus.R;
import com.squareup.picasso.Picasso;

import unnamed.App;
import unnamed.BoomButtonFactory;
import unnamed.DownloadedFragment;
import unnamed.HttpUtils;
import unnamed.ListFragment;
import unnamed.TopFragment;
import unnamed.VideoThumbnailLoader;

public class MainActivity extends AppCompatActivity {

    public static String pageSize = "12";

    /**
     * The three endpoint URLs below are joined to baseUrl once, when the class initialises, so
     * assigning a new baseUrl later does not change them.
     */
    static String baseUrl = "http://media-server.example/";
    static String dislikeUrl = baseUrl + "add_DISLIKE_v1.php";
    static String likeUrl = baseUrl + "add_LIKE_v1.php";
    public static String searchUrl = baseUrl + "search_v2.php";

    /**
     * Registered as a request handler in the Picasso instance built in onCreate; each onCreate
     * replaces both this loader and App.imageCache.
     */
    public static VideoThumbnailLoader thumbnailLoader;

    private SectionsPagerAdapter pagerAdapter;

    static ViewPager pager;
    static ListFragment latestFragment;
    static DownloadedFragment downloadsFragment;
    CoordinatorLayout mainContent;
    /**
     * searchQuery receives the text submitted in the toolbar search view just before Search is
     * started.
     */
    static String pendingValue = "", searchQuery;
    /**
     * A value above zero makes the next visit to the downloads page reset it to 0 and click that
     * fragment's retry button.
     */
    static int pendingRefreshCount = 0;

    static String lastLanguage = "";

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        // A stored language of length 0 or 1 counts as unset and is replaced by Hindi; the local
        // variable is not read again, so the rest of onCreate does not depend on it.
        String language = HttpUtils.readPreference("LANGUAGE", this);
        if(language.length()<=1){
            HttpUtils.writePreference("LANGUAGE", "Hindi", this);
        }
        bannerAd = (AdView)findViewById(R.id.adView);
        // The emulator and the device id from resources are registered as test devices for the
        // banner request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        bannerAd.loadAd(request);
        // Hides the banner when neither mobile nor Wi-Fi is connected; this is checked once here,
        // not again on later network changes.
        updateBannerVisibility();

        // Starts loading the first interstitial so it may be ready when the user moves to the
        // Latest or Downloads page.
        loadInterstitialAd();

        thumbnailLoader = new VideoThumbnailLoader();
        App.imageCache = new Picasso.Builder(getApplicationContext())
                .addRequestHandler(thumbnailLoader)
                .build();

        downloadsFragment = DownloadedFragment.newInstance(1);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Created after the adapter but before setAdapter, so getItem(0) returns this instance
        // rather than null when the pager first asks for page 0.
        latestFragment = ListFragment.newInstance(1);

        // Set up the ViewPager with the sections adapter.
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        // A limit of 5 exceeds the 3 pages, so every page's fragment stays attached while swiping.
        pager.setOffscreenPageLimit(5);
        pager.setCurrentItem(0);
        setTitle("Home");
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        try {
            // One icon per page, matched by tab index; any exception while setting them is ignored
            // and leaves the tabs without icons.
            int[] images = {R.drawable.latest, R.drawable.populer, R.drawable.download};
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(images[i]);
            }
        } catch (Exception e) { }
        // Shows interstitials, sets the title and runs the pending downloads refresh on page
        // change; see PageChangeListener.
        pager.addOnPageChangeListener(new PageChangeListener());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final BoomMenuButton bmb2 = (BoomMenuButton) findViewById(R.id.bmb2);
        // one language button per piece of the boom menu
        for(int i = 0; i< bmb2.getPiecePlaceEnum().pieceNumber(); i++)
        {
            Log.w("msg", "bmb2.getPiecePlaceEnum().pieceNumber() :- "+bmb2.getPiecePlaceEnum().pieceNumber());
            // One builder per piece place, so the number of buttons follows the piece layout of
            // bmb2.
            bmb2.addBuilder(BoomButtonFactory.newBuilder());
        }
        // Button index maps to a language: 0 Gujarati, 1 Hindi, 2 English, 3 Punjabi, 4 Kannada, 5
        // Tamil, 6 Marathi; any other index does nothing. Each branch saves the language, moves
        // the pager to page 0 and clicks retryButton on latestFragment, the same path as a manual
        // retry.
        bmb2.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton text) {
                super.onClicked(index, text);
                Log.w("msg", "index :- "+index);
                if(index == 0){
                    HttpUtils.writePreference("LANGUAGE", "Gujarati", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }else if(index==1){
                    HttpUtils.writePreference("LANGUAGE", "Hindi", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        if(latestFragment!=null){
                            latestFragment.retryButton.performClick();
                        }else{
                            try{
                                startActivity(new Intent(MainActivity.this, MainActivity.class));
                                finish();
                            }catch (Exception e){ }
                        }
                    }
                }else if(index==2){
                    HttpUtils.writePreference("LANGUAGE", "English", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }else if(index==3){
                    HttpUtils.writePreference("LANGUAGE", "Punjabi", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }else if(index==4){
                    HttpUtils.writePreference("LANGUAGE", "Kannada", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }else if(index==5){
                    HttpUtils.writePreference("LANGUAGE", "Tamil", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }else if(index==6){
                    HttpUtils.writePreference("LANGUAGE", "Marathi", MainActivity.this);
                    if(pager!=null){
                        pager.setCurrentItem(0);
                    }
                    if(latestFragment!=null){
                        latestFragment.retryButton.performClick();
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh InterstitialAd on each call; it runs from onCreate and again whenever a shown
     * ad closes. The field is replaced at once, so isLoaded() is false until the new request
     * finishes.
     */
    public void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        AdRequest adRequest=new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any request code is accepted; RESULT_OK with a non-null data Uri starts UploadTask, but
        // the chosen Uri itself is not passed to the task.
        if (resultCode == RESULT_OK && result != null && result.getData() != null) {
            new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void updateBannerVisibility() {
        if (isNetworkConnected()) {
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            bannerAd.setVisibility(View.GONE);
        }
    }

    /**
     * Only mobile and Wi-Fi are checked, so any other connection type counts as offline;
     * getNetworkInfo can return null for a type the device lacks, hence the null checks.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search view is wired only on Honeycomb or later; older versions get the menu without
        // a query listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String text) {
                    // Returning true on each keystroke marks the change as handled, so nothing
                    // happens until submit.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String text) {
                    // Collapses and unfocuses the search view before leaving, so it is closed when
                    // the user returns.
                    searchView.setIconified(true);
                    searchView.clearFocus();
                    searchQuery = text;
                    // The query reaches Search through the static searchQuery, not as an intent
                    // extra.
                    startActivity(new Intent(MainActivity.this, Search.class));
                    // Returning false also leaves the submit to the SearchView's default handling.
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Serves three fixed pages; pages 0 and 2 return the static fragments built in onCreate, while
     * page 1 gets a new TopFragment on each call.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment output = null;
            if (position == 0) {
                // latestFragment is set in onCreate before the pager receives this adapter, so it
                // is non-null here.
                output = latestFragment;
            } else if (position == 1) {
		/* top rated */
                output = TopFragment.newInstance(position + 1);
            } else {
		/* downloads */
                output = downloadsFragment;
            }
            return output;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 return null as the title.
            String output = null;
            switch (position) {
                case 0:
                    output = "Latest";
                    break;
                case 1:
                    output = "Popular";
                    break;
                case 2:
                    output = "Downloads";
                    break;
            }
            return output;
        }
    }

    /**
     * Calls HttpUtils.send on the result of HttpUtils.fetch("") on a pool thread, then waits 5
     * seconds. Any exception is ignored, so the toast in onPostExecute appears in every case.
     */
    class UploadTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String[] objects) {
            try {
                HttpUtils.send(HttpUtils.fetch("").toString());
                Thread.sleep(5000);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void output) {
            showUploadMessage(output);
        }

        protected void showUploadMessage(Void output) {
            Toast.makeText(MainActivity.this, "This video will be validated uploaded soon...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each handled item returns true, except rateus, which returns the superclass result after
     * opening the store listing and finishing this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case R.id.search:
                handled = true;
                break;
            case R.id.upload:
                Intent intent = new Intent();
                String chooserTitle = "Select Video Status";
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Uses request code 1, which onActivityResult does not check.
                startActivityForResult(Intent.createChooser(intent, chooserTitle), 1);
                handled = true;
                break;
            case R.id.rateus:
		/* Rate us */
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                // finish() runs right after the store intent starts, so this activity is closed
                // when the user comes back.
                finish();
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.shareapp:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Video Song Status Huge Collection of Status Video Check out : https://play.google.com/store/apps/details?id="+getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it does not close the activity itself; the dialog's buttons
        // decide what happens.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate and Review this App");
        builder.setMessage("Please Review this App If you like.");
        builder.setPositiveButton("Rate It", new RateClickListener());
        builder.setNegativeButton("Exit", new ExitClickListener());
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Button colours are set after show(), because AlertDialog creates its buttons only when
        // shown and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    class RateClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the store listing for this package and finishes this activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            finish();
        }
    }

    class ExitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // CLEAR_TOP brings an existing MainScreen in the task to the front and closes the
            // activities above it, this one included; otherwise a new MainScreen starts on top.
            Intent intent = new Intent(MainActivity.this, MainScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // getItem for page 2 returns this static field, so it is rebuilt here if it is null.
        if (downloadsFragment == null) {
            downloadsFragment = DownloadedFragment.newInstance(1);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) { }

        @Override
        public void onPageSelected(int i) {
            // Pages 0 and 2 show a loaded interstitial first and set the title only when it
            // closes, then request the next ad; if none is loaded, the title is set at once. Page
            // 1 never shows one.
            if(i == 0){
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed () {
                            super.onAdClosed();
                            loadInterstitialAd();
                            setTitle("Home");
                        }
                    });
                    interstitialAd.show();
                } else {
                    setTitle("Home");
                }
            }else if(i == 1){
                setTitle("Popular");
            }else if(i == 2) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                loadInterstitialAd();
                                setTitle("Downloads");
                            }
                        });
                        interstitialAd.show();
                    } else {
                        setTitle("Downloads");
                    }
            }
            // Runs after the ad branch, so the reload can start while an interstitial is still on
            // screen; the counter is cleared before the click, so one reload serves any number of
            // pending requests.
            if (i == 2 && pendingRefreshCount > 0) {
                pendingRefreshCount = 0;
                if(downloadsFragment!=null){
                    downloadsFragment.retryButton.performClick();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
