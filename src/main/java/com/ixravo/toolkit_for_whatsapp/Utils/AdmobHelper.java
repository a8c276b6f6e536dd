/*
 * Loads and shows banner and interstitial ads. The interstitial is held in a static field, so one
 * instance can load it and another can show it. Call loadAndInitializeInterstitialAds before
 * displayInterstitialAd; showing only happens once the ad has finished loading.
 */
package com.ixravo.toolkit_for_whatsapp.Utils;

import android.content.Context;

import com.ixravo.toolkit_for_whatsapp.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHelper {

    /**
     * Static and shared by all instances, so each load replaces the ad that any earlier instance
     * loaded.
     */
    private static InterstitialAd mInterstitialAd;
    private static Context context;

    public static void showBannerAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void loadAndInitializeInterstitialAds(Context context){
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitialAdsAppId));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isInterstitialAdLoaded(){
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    public void displayInterstitialAd(Context context){
        AdmobHelper.context = context;
        // Does nothing if loading was never started or the ad is still loading; callers can check
        // isInterstitialAdLoaded first.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
