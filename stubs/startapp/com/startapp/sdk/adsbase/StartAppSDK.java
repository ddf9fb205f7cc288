/*
 * Stand-in for the StartApp ads SDK (com.startapp:inapp-sdk), which no registry here serves. It has no
 * ad server behind it: see StartAppAd. Only the members the app calls.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, SDKAdPreferences preferences) {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
