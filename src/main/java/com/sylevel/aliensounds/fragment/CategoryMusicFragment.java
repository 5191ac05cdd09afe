/*
 * Shows the tracks of one category, whose id comes in the "search" argument, through a
 * MainAudioAdapter fed one page of 15 at a time. onCreateView fills arrayList from the database
 * helper, optionally splices in empty Music placeholders every fourth position, then calls
 * loadTracks for the first page; the scroll listener later raises currentPage and calls loadTracks
 * again after 3 seconds. isLoading, isLastPage, firstloaded and currentPage are the paging state
 * shared by that listener and loadTracks. When SplashActivity has not reported native ads loaded,
 * the first page waits 7 seconds behind a progress view.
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

public class CategoryMusicFragment extends Fragment {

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
        view = inflater.inflate(R.layout.fragment_category_music, container, false);
        Bundle bundle = this.getArguments();
        // getArguments must return a bundle or this line throws a NullPointerException; a missing
        // key reads as 0.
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
                // firstloaded keeps scrolling from requesting a page before the first one is in,
                // such as during the 7-second wait; isLoading blocks a second request until
                // loadTracks clears it.
                if (!isLastPage && firstloaded) {
                    if (!isLoading) {
                        view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                        isLoading = true;
                        // Raised now, before the delay, so the delayed loadTracks reads the new
                        // page number.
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

        // The fields outlive the view, so list and paging state are reset whenever it is rebuilt;
        // otherwise tracks would be added twice and paging would resume midway.
        arrayList.clear();
        firstloaded = false;
        currentPage = PAGE_START;

        arrayList.addAll(MainActivity.mDBHelper.getMusicByCatId(search));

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
            // onCreateView runs on the main thread, so runOnUiThread calls loadTracks at once,
            // before the view is returned.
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
        // An empty list shows the empty-state card; loading still goes on and adds subList(0, 0),
        // which is nothing.
        if (arrayList.size() <= 0) {
            ooops.setVisibility(View.VISIBLE);
        }
        if (!firstloaded) {
            firstloaded = true;
            // Taken once, after any placeholders were spliced in, so they count toward the pages.
            totalItems = arrayList.size();
            // Gives pages of 15. For example, 40 items give pageCount 3: page 1 is 0–15, page 2
            // is 15–30, page 3 is 30–40. A count that is a multiple of 15 ends on an empty page.
            pageCount = (totalItems / TOTAL_ITEMS_PER_PAGES) + 1;

            // With currentPage at 1, a list shorter than 15 is the last page: 10 items give
            // pageCount 1, so all 10 are added at once and scrolling stops requesting.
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
            // Later pages start at 15 × (currentPage − 1); with 35 items page 2 takes 15 to 30,
            // and page 3, equal to pageCount, takes 30 to 35 and sets isLastPage.
            if (currentPage != pageCount) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            if (isLastPage) {
                mainAudioAdapter.addAll(arrayList.subList(TOTAL_ITEMS_PER_PAGES * (currentPage - 1), totalItems));
            } else {
                mainAudioAdapter.addAll(arrayList.subList(TOTAL_ITEMS_PER_PAGES * (currentPage - 1), TOTAL_ITEMS_PER_PAGES * (currentPage)));
            }
        }
        view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        // Cleared last so the scroll listener may request the next page.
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
                // A row of another class throws on this cast and falls to the catch, which inserts
                // anyway; a type of 1 leaves the slot without a placeholder.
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
            // Placeholders are NUMBER_OF_ADS = 4 positions apart, counted in the list as it grows.
            index = index + NATIVE_BEGIN_FROM + NUMBER_OF_ADS;
        }
    }

    public void LoadHomeNativeAds() {


        mNativeAds.clear();
        // An empty list gets no placeholders, so it stays empty and the empty-state card shows.
        if (arrayList.size() > 0) {

            // The inclusive bound gives size / 4 + 1 placeholders: 10 tracks give i = 0, 4 and 8,
            // so three, which land at indexes 0, 4 and 8 of the 13-item result.
            for (i = 0; i <= arrayList.size(); i += NUMBER_OF_ADS) {
                Music music = new Music();
                mNativeAds.add(music);
            }
        }

        insertAdsInMenuItems(arrayList);
    }


}
