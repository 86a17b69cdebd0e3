/*
 * Wraps AdDelegaterGDT behind one shared instance per activity. getAdDelegater makes that
 * instance, and cacheAd, showVideoAd and showBanner go to the delegate built with it, while each
 * splash gets its own delegate.
 */
package com.torderia.common.utils.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The app's ads, each shown through AdDelegaterGDT.
 */
public class AdDelegater {
    private static AdDelegater adDelegater;

    private Activity activity;
    private ADListener adListener;
    private AdDelegaterGDT adDelegaterGDT;

    public AdDelegater(Activity activity, ADListener adListener) {
        this.activity = activity;
        this.adListener = adListener;
        this.adDelegaterGDT = new AdDelegaterGDT(activity, adListener, this);
    }

    /**
     * The shared delegater of the given activity, made on its first use there.
     */
    public static AdDelegater getAdDelegater(Activity activity) {
        // Switching activity replaces the shared instance and runs AdDelegaterGDT.init again for
        // the new activity; the same activity gets the cached one.
        if (adDelegater == null || adDelegater.activity != activity) {
            AdDelegaterGDT.init(activity);
            adDelegater = new AdDelegater(activity, null);
        }
        return adDelegater;
    }

    public void showSplashAD(ViewGroup container, ADListener adListener) {
        // A fresh AdDelegaterGDT is built so the splash reports to the listener passed here rather
        // than to the stored one.
        new AdDelegaterGDT(activity, adListener, this).showSplashAD(container);
    }

    public void cacheAd() {
        adDelegaterGDT.initVideoAD(adListener);
    }

    public void showVideoAd() {
        adDelegaterGDT.showVideoAd();
    }

    public void showBanner(ViewGroup container) {
        adDelegaterGDT.initNativeExpressAD(container, null);
    }
}
