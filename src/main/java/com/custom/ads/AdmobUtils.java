package com.custom.ads;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.custom.utilities.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobUtils {

    private static InterstitialAd interstitialAd;

    /** Makes and loads an interstitial for the unit id; none when protectAdmob is on and this install isn't authorized. */
    public static InterstitialAd initInterstitial(String adUnitId, Context context) {
        boolean protectAdmob = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("protectAdmob", true);
        if (protectAdmob && !Utils.isAuthorized(context)) return null;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    /** Shows a loaded ad while the activity runs and runs the action when it closes; otherwise runs the action at once. */
    public static void showInterstitialAd(InterstitialAd ad, boolean isRunning, Activity activity, Runnable action) {
        if (ad == null || !ad.isLoaded() || !isRunning || activity.isFinishing()) {
            action.run();
            return;
        }
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                action.run();
            }
        });
        ad.show();
    }

    public static void destroy() {
        interstitialAd = null;
    }
}
