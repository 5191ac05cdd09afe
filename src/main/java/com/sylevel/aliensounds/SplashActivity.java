package com.sylevel.aliensounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylevel.aliensounds.isConfig.isAdsConfig;

/**
 * The launcher: asks for native ads for the lists, then opens MainActivity.
 */
public class SplashActivity extends Activity {
    public static Activity activity;
    /**
     * Set once a native ad has arrived; until then the lists wait a while for one, then go on
     * without.
     */
    public static boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        LoadNativeAds(this, true);
    }

    /**
     * Asks for native ads (only while SettingAds.NATIVE_ADS is on); with openMain, then opens
     * MainActivity and finishes the given activity.
     */
    public static void LoadNativeAds(Activity activity, boolean openMain) {
        isAdsConfig.loadNative(activity, ad -> nativeLoaded = true);
        if (openMain) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
