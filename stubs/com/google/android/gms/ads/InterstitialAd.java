// Stand-in for InterstitialAd (com.google.android.gms.ads): a plain stand-in, there is no ad network here. loadAd
// counts as loaded at once; show() on a loaded ad opens and closes it, and it is then used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
