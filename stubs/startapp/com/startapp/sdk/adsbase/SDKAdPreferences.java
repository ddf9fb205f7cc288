/*
 * Stand-in for the StartApp ads SDK (com.startapp:inapp-sdk), which no registry here serves. It has no
 * ad server behind it: see StartAppAd. Only the members the app calls.
 */
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {
    public enum Gender { MALE, FEMALE }

    public SDKAdPreferences setAge(int age) {
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        return this;
    }
}
