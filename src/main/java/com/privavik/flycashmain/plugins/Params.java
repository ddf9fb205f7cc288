package com.privavik.flycashmain.plugins;

public class Params {

    public static final String app_ads_id = "YOUR_APP_ADS_ID";
    public static final String visit_link = "https://blog.example/";
    public static final String website = System.getProperty("flycashmain.website", "https://rewards.example/");// a run points it at its backend
    /**
     * Callers append paths that start with a slash, such as "/add_points.php".
     */
    public static final String api = website + "php";// NO TRAILING SLASH AT THE END
    public static final String download_url = website + "app/";// SHOULD END WITH A TRAILING SLASH
    public static final String playStore = "https://play.google.com/store/apps/details?id=com.example.rewards";
    public static final String playStoreM ="market://details?id=com.example.rewards";

    public static final String vpnWeb = "https://play.google.com/store/apps/details?id=free.vpn.unblock.proxy.turbovpn.lite";
    public static final String vpnStore ="market://details?id=free.vpn.unblock.proxy.turbovpn.lite";
}
