/*
 * Shows the favorite tracks from the database helper through a MainAudioAdapter, fifteen at a
 * time. onCreateView loads the whole favorite list into arrayList, inserts blank Music
 * placeholders every fourth slot when native ads are on, and calls loadTracks for the first page;
 * each later page comes from the scroll listener, which bumps currentPage and calls loadTracks
 * after a 3-second delay. The flags isLoading, isLastPage and firstloaded are shared between that
 * listener and loadTracks to stop early, repeated or extra requests. If SplashActivity has not
 * reported native ads loaded, the first page waits 7 seconds behind a progress view.
 */
package com.sylevel.aliensounds.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.Adapter.MainAudioAdapter;
import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Music;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.SplashActivity;
import com.sylevel.aliensounds.Utily.PaginationScrollListener;
import com.sylevel.aliensounds.isConfig.SettingAds;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {

    public View view;

    public MainAudioAdapter mainAudioAdapter;
    RecyclerView recyclerView;
    CardView ooops;
    public static int i = 0;
    public static final int NATIVE_BEGIN_FROM = 0;
    public static final int NUMBER_OF_ADS = 4;
    public static ArrayList<Music> mNativeAds = new ArrayList<>();



    ArrayList<Object> arrayList = new ArrayList<>();
    public boolean isLoading = false;
    public boolean isLastPage = false;
    boolean firstloaded = false;

    public static final int PAGE_START = 1;
    public int TOTAL_ITEMS_PER_PAGES = 15;
    public int currentPage = PAGE_START;
    int totalItems;
    int pageCount;
    int search;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite_music, container, false);
        Bundle bundle = this.getArguments();
        // Arguments must be set or this throws; the value read is stored in search, while the list
        // below comes from getMusicFavorite.
        search = bundle.getInt("search");
        ooops = view.findViewById(R.id.ooops);
        ooops.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        mainAudioAdapter = new MainAudioAdapter(MainActivity.activity);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mainAudioAdapter);

        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {

            @Override
            protected void loadMoreItems() {
                // Nothing is requested before the first page is in or while a page is pending;
                // isLoading stays true until loadTracks ends.
                if (!isLastPage && firstloaded) {
                    if (!isLoading) {
                        view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                        isLoading = true;
                        // Incremented before the delay so the delayed loadTracks sees the new
                        // page.
                        currentPage++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadTracks();
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public int getTotalPageCount() {
                return totalItems;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

        });

        if (MainActivity.iv_music_play.getTag().equals("nosound")) {
            MainActivity.layoutPlayer.setVisibility(View.GONE);
            MainActivity.slidingUpPanelLayout.setPanelHeight(0);
        }

        // Reset because the fragment's fields outlive its view; a rebuilt view starts again from
        // page 1 with a fresh list.
        arrayList.clear();
        firstloaded = false;
        currentPage = PAGE_START;

        arrayList.addAll(MainActivity.mDBHelper.getMusicFavorite());

        if (!SplashActivity.nativeLoaded) {

            view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SettingAds.NATIVE_ADS) {
                        LoadHomeNativeAds();
                    }
                    loadTracks();

                    view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                }
            }, 7000);
        } else {
            if (SettingAds.NATIVE_ADS) {
                LoadHomeNativeAds();
            }
            // Already on the main thread here, so loadTracks runs immediately rather than later.
            MainActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTracks();
                }
            });
        }
        return view;
    }


    public void loadTracks() {
        // With no favorites the empty card is shown, and loading adds an empty sublist.
        if (arrayList.size() <= 0) {
            ooops.setVisibility(View.VISIBLE);
        }
        if (!firstloaded) {
            firstloaded = true;
            // Counted after placeholders were inserted, so they take up page slots too.
            totalItems = arrayList.size();
            // For example, 20 items give pageCount 2: page 1 is 0–15 and page 2 is 15–20. Exactly
            // 15 items also give 2, with an empty second page.
            pageCount = (totalItems / TOTAL_ITEMS_PER_PAGES) + 1;

            // 8 favorites give pageCount 1, so page 1 is the last and all 8 are added at once.
            if (currentPage < pageCount) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            if (!isLastPage) {
                mainAudioAdapter.addAll(arrayList.subList(0, TOTAL_ITEMS_PER_PAGES));
            } else {
                mainAudioAdapter.addAll(arrayList.subList(0, totalItems));
            }
        } else {
            // A page is the last one only when it equals pageCount.
            if (currentPage != pageCount) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            if (isLastPage) {
                // The last page runs from its start to totalItems: page 3 of 32 items takes 30 to
                // 32.
                mainAudioAdapter.addAll(arrayList.subList(TOTAL_ITEMS_PER_PAGES * (currentPage - 1), totalItems));
            } else {
                mainAudioAdapter.addAll(arrayList.subList(TOTAL_ITEMS_PER_PAGES * (currentPage - 1), TOTAL_ITEMS_PER_PAGES * (currentPage)));
            }
        }
        view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        // Cleared at the end so the next scroll can ask for another page.
        isLoading = false;
    }

    public void insertAdsInMenuItems(List<Object> items) {
        if (mNativeAds.size() <= 0) {
            return;
        }

        int index = NATIVE_BEGIN_FROM;
        for (Music ad : mNativeAds) {
            try {
                Object obj = items.get(index);
                // Non-Music rows throw on the cast and are caught below, which still inserts; a
                // type-1 row leaves its slot without a placeholder.
                if (((Music) obj).getType() != 1) {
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


        mNativeAds.clear();
        // An empty favorites list gets no placeholders.
        if (arrayList.size() > 0) {

            // The inclusive bound makes size / 4 + 1 placeholders: 6 favorites give i = 0 and 4,
            // so two, ending at indexes 0 and 4 of 8 items.
            for (i = 0; i <= arrayList.size(); i += NUMBER_OF_ADS) {
                Music music = new Music();
                mNativeAds.add(music);
            }
        }

        insertAdsInMenuItems(arrayList);
    }



}
