/*
 * Shows an interstitial ad and closes itself. The ad is requested in onCreate and shown as soon as
 * it loads. The activity finishes when loading fails, when the ad opens, when the user leaves the
 * app through it, or when it closes, so it never stays on screen without an ad.
 */
package com.belbetia.videosongtatus;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belbetia.videosongstatus.R;

public class ScanAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final InterstitialAd interstitialAd = new InterstitialAd(ScanAppActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));

        AdRequest adRequestInterAd = new AdRequest.Builder()
                .addTestDevice("")
                .build();

        interstitialAd.loadAd(adRequestInterAd);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                finish();
            }

            @Override
            public void onAdOpened() {
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                finish();
            }
            @Override
            public void onAdLoaded() {

                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                finish();
            }

        });
    }
}
