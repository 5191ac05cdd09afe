package com.sylevel.aliensounds.isConfig;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.sylevel.aliensounds.R;

/**
 * Asks the ad network for interstitial and native ads, each only while its SettingAds flag is on.
 */
public class isAdsConfig {

    public interface IsAdsListener {
        void onNotShow();

        void onShow();

        void onClose();
    }

    private static IsAdsListener isAdsListener;
    private static InterstitialAd interstitialAd;

    public static void setIsAdsListener(IsAdsListener listener) {
        isAdsListener = listener;
    }

    /**
     * Loads an interstitial for a later showInterst; with show, it is shown as soon as it arrives.
     */
    public static void loadInters(Activity activity, boolean show) {
        if (!SettingAds.INTERS_ADS) {
            return;
        }
        InterstitialAd.load(activity, SettingAds.ADMOB_INTERST, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (show) {
                    showInterst(activity);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.i("adslog", "interstitial: " + error.getMessage());
            }
        });
    }

    /**
     * Shows a loaded interstitial (onShow, then onClose when it closes); with none loaded, calls
     * onNotShow at once.
     */
    public static void showInterst(Activity activity) {
        IsAdsListener listener = isAdsListener;
        if (interstitialAd == null) {
            listener.onNotShow();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onClose();
                loadInters(activity, false);
            }
        });
        listener.onShow();
        interstitialAd.show(activity);
        interstitialAd = null;
    }

    /**
     * Asks for one native ad and hands it to onLoaded when it arrives.
     */
    public static void loadNative(Activity activity, NativeAd.OnNativeAdLoadedListener onLoaded) {
        if (!SettingAds.NATIVE_ADS) {
            return;
        }
        new AdLoader.Builder(activity, SettingAds.ADMOB_NATIVE)
                .forNativeAd(onLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.i("adslog", "native: " + error.getMessage());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills the slot with a native ad in admobLayout when one arrives; the slot stays hidden
     * otherwise. maxLayout is for the MAX network, which this build does not include.
     */
    public static void bukaNative(Activity activity, RelativeLayout layNative, int admobLayout, int maxLayout) {
        layNative.setVisibility(View.GONE);
        loadNative(activity, ad -> {
            View adView = activity.getLayoutInflater().inflate(admobLayout, layNative, false);
            ((TextView) adView.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
            layNative.removeAllViews();
            layNative.addView(adView);
            layNative.setVisibility(View.VISIBLE);
        });
    }
}
