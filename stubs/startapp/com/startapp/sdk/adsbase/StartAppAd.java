/*
 * Stand-in for the StartApp ads SDK (com.startapp:inapp-sdk), which no registry here serves. It has no
 * ad server behind it: see StartAppAd. Only the members the app calls.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * With no ad server there is no ad to give: loadAd answers onFailedToReceiveAd later on the main thread,
 * as a network reply would, with a "no fill" (204) error. Only a test's own call to
 * setVideoAvailable(true) makes a video available; then loadAd answers onReceiveAd and showAd() of a
 * rewarded video reports onVideoCompleted. The interstitial showAd(Context) shows nothing.
 */
public class StartAppAd implements Ad {
    public enum AdMode { REWARDED_VIDEO, VIDEO }

    private static boolean videoAvailable;
    private AdMode loaded;
    private String errorMessage;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    public static void showAd(Context context) {
    }

    public void loadAd(final AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (videoAvailable) {
                    loaded = mode;
                    errorMessage = null;
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    loaded = null;
                    errorMessage = "Error 204: no fill";
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void showAd() {
        if (loaded == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        loaded = null;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
