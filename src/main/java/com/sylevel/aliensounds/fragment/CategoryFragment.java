/*
 * Fills a list of categories from the database helper and shows it through a CategoryAdapter. When
 * the native-ads flag is on, empty Categories objects are first spliced into that list as ad
 * placeholders, so the adapter gets them mixed in with the real rows. If SplashActivity has not
 * reported its native ads loaded, loading is started there and the list waits 7 seconds behind a
 * progress view; otherwise it is built at once. The placeholder step must run after the list is
 * filled and before the adapter is set.
 */
package com.sylevel.aliensounds.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.Adapter.CategoryAdapter;
import com.sylevel.aliensounds.Adapter.MainAudioAdapter;
import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Categories;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.SplashActivity;
import com.sylevel.aliensounds.isConfig.SettingAds;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {

    public View view;
    RecyclerView recyclerView;

    ArrayList<Categories> arrayList = new ArrayList<>();

    public static MainAudioAdapter mainAudioAdapter;
    public static int i = 0;
    public static final int NATIVE_BEGIN_FROM = 1;
    public static final int NUMBER_OF_ADS = 3;
    /**
     * Static, so it is shared by every instance; it is refilled each time the placeholders are
     * made.
     */
    public static ArrayList<Categories> mNativeAds = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (MainActivity.iv_music_play.getTag().equals("nosound")) {
            MainActivity.layoutPlayer.setVisibility(View.GONE);
            MainActivity.slidingUpPanelLayout.setPanelHeight(0);
        }

        // Cleared first because the field outlives the view; without this a rebuilt view would
        // list every category twice.
        arrayList.clear();

        arrayList.addAll(MainActivity.mDBHelper.getCategories());

        if (!SplashActivity.nativeLoaded) {

            SplashActivity.LoadNativeAds(SplashActivity.activity,false);

            view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);

            // Waits 7 seconds after starting the ad load before placing placeholders and setting
            // the adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SettingAds.NATIVE_ADS) {
                        LoadHomeNativeAds();
                    }
                    loadCategories();

                    view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                }
            }, 7000);
        } else {
            view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            if (SettingAds.NATIVE_ADS) {
                LoadHomeNativeAds();
            }
            loadCategories();
        }

        return view;
    }


    private void loadCategories() {
        recyclerView.setAdapter(new CategoryAdapter(getActivity(), arrayList));

    }

    public void insertAdsInMenuItems(List<Categories> items) {
        if (mNativeAds.size() <= 0) {
            return;
        }

        // For five categories, LoadHomeNativeAds makes two placeholders: the first goes in at
        // index 1, the list grows to 6, and the second goes in at index 5, so real rows sit in
        // runs of three between them.
        int index = NATIVE_BEGIN_FROM;
        for (Categories ad : mNativeAds) {
            try {
                // A row whose type is 1 is left alone and that placeholder is not used; any other
                // row gets the placeholder inserted in front of it.
                if (items.get(index).getType() != 1) {
                    items.add(index, ad);
                }
            }
            catch (Exception e) {
                try {
                    items.add(index, ad);
                }
                catch (Exception er) { }
            }
            index = index + NATIVE_BEGIN_FROM + NUMBER_OF_ADS;
        }
    }

    public void LoadHomeNativeAds() {
        Log.i("adslog", "LoadHomeNativeAds: ");
        mNativeAds.clear();

        // One placeholder per group of three, counting from 1: 5 categories give i = 1 and 4, so
        // two placeholders; 0 categories give none.
        for (i = 1; i <= arrayList.size(); i += NUMBER_OF_ADS) {
            Categories ad = new Categories();
            mNativeAds.add(ad);
        }
        insertAdsInMenuItems(arrayList);
    }


}
