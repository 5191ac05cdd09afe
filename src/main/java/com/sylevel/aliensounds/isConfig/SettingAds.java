/*
 * Holds the app's ad and promotion settings as public static fields: service IDs, store and
 * promotion URLs, and on/off flags. All fields except URL_PROMOTE are non-final, so any code can
 * reassign them at runtime, and readers such as HomeFragment and InterPromoteActivity see whatever
 * value is current when they run.
 */
package com.sylevel.aliensounds.isConfig;

public class SettingAds {
    public static String ONESIGNAL_APP_ID = "00000000-0000-0000-0000-000000000000";
    public static String PRIVACY_POLICY = "https://privacy.example/p/privacy-policy.html";
    public static String MORE_APP_URL = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    public static String ADMOB_NATIVE = "ca-app-pub-0000000000000000/0000000000";
    public static String ADMOB_INTERST = "ca-app-pub-0000000000000000/0000000000";
    public static String ADMOB_BANNER_COLLAPSE = "ca-app-pub-0000000000000000/0000000000";

    public static String MAX_NATIVE = "#";
    public static String MAX_INTERST = "#";
    /**
     * This is the four-character string, not a null reference.
     */
    public static String MAX_BANNER = "null";

    /**
     * Copied once when the class loads, so reassigning ADMOB_BANNER_COLLAPSE later does not change
     * BANNER.
     */
    public static String BANNER = ADMOB_BANNER_COLLAPSE;

    public static final String URL_PROMOTE = "https://drive.google.com/uc?export=download&id=PROMOTE_FILE_ID";
    public static Integer INTERVAL = 0;
    public static String IMAGE_PROMOTE_FLOATING = "https://ae01.alicdn.com/kf/S3619e57974f148d087c950fe497cdf55q/300x250.jpg";
    public static String LINK_PROMOTE_FLOATING = "https://s.click.aliexpress.com/e/_AFFILIATE_ID?bz=300*250";
    public static String IMAGE_BANNER = "https://ae01.alicdn.com/kf/S3619e57974f148d087c950fe497cdf55q/300x250.jpg";
    public static String LINK_PROMOTE_BANNER = "https://s.click.aliexpress.com/e/_AFFILIATE_ID?bz=300*250";

    /**
     * All flags start false, so HomeFragment skips LoadHomeNativeAds until NATIVE_ADS is set to
     * true.
     */
    public static Boolean BANNER_ADS = false;
    public static Boolean NATIVE_ADS = false;
    public static Boolean INTERS_ADS = false;
    public static Boolean BANNER_PROMOTE = false;
    public static Boolean FLOATING_PROMOTE = false;
    public static Boolean BANNER_COLLAPSE = false;
    public static Integer COUNTER = 0;

}
