/*
 * Stand-in for the StartApp ads SDK (com.startapp:inapp-sdk), which no registry here serves. It has no
 * ad server behind it: see StartAppAd. Only the members the app calls.
 */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
