/*
 * Builds the home screen: a horizontal category list and a vertical track list fed from
 * MainActivity.mDBHelper, shown fifteen entries at a time. onCreateView fills the static
 * arrayList, may splice blank Music entries into it through LoadHomeNativeAds, and then calls
 * loadTracks for the first page, either at once or after a 7-second wait. A NestedScrollView
 * listener asks for each further page by raising currentPage and calling loadTracks 3 seconds
 * later. isLoading, isLastPage, firstloaded and currentPage are the shared state that stops the
 * listener from requesting a page while one is pending or after the last one.
 */
package com.sylevel.aliensounds.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.Adapter.CategoryMainAdapter;
import com.sylevel.aliensounds.Adapter.MainAudioAdapter;
import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Music;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.SplashActivity;
import com.sylevel.aliensounds.isConfig.SettingAds;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    public boolean isLoading = false;
    public boolean isLastPage = false;
    View view;
    public RecyclerView recyclerView;
    public RecyclerView categoriesRV;
    public Context context;
    /**
     * Static, so the list outlives any one fragment instance; onCreateView clears and refills it.
     * After ad insertion it holds both Music rows and the blank entries, and the paging counts
     * both as ordinary items.
     */
    public static ArrayList<Object> arrayList = new ArrayList<>();
    /**
     * Filled by LoadHomeNativeAds with one blank Music per ad slot; also static, and cleared
     * before each fill.
     */
    public static ArrayList<Music> mNativeAds = new ArrayList<>();
    public MainAudioAdapter mainAudioAdapter;
    public static LinearLayout linearlayout;

    boolean firstloaded = false;
    /**
     * Page size that loadTracks uses both for the page count and for the subList bounds.
     */
    public int TOTAL_ITEMS_PER_PAGES = 15;
    public int currentPage = 1;
    int totalItems;
    int pageCount;
    public static final int PAGE_START = 1;
    public static final int NATIVE_BEGIN_FROM = 0;
    public static final int NUMBER_OF_ADS = 4;
    /**
     * Static loop counter written by LoadHomeNativeAds; after the loop it holds the first step
     * value past arrayList.size().
     */
    public static int i;

    // Nested Scroll Variables
    NestedScrollView mNestedScrollView;

    RecyclerView.Adapter adapter;
    RecyclerView.Adapter categoriesadapter;
    RecyclerView.LayoutManager categorieslayoutmanager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getContext();

        mNestedScrollView = view.findViewById(R.id.mNestedScrollView);

        categoriesRV = view.findViewById(R.id.categories);
        categorieslayoutmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoriesRV.setLayoutManager(categorieslayoutmanager);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // When the play button's tag is "nosound", the player bar is hidden and the sliding panel
        // is collapsed to zero height.
        if (MainActivity.iv_music_play.getTag().equals("nosound")) {
            MainActivity.layoutPlayer.setVisibility(View.GONE);
            MainActivity.slidingUpPanelLayout.setPanelHeight(0);
        }

        categoriesadapter = new CategoryMainAdapter(getContext(), MainActivity.mDBHelper.getCategories());
        categoriesRV.setAdapter(categoriesadapter);

        // Reset because arrayList is static and survives a recreated fragment; setting firstloaded
        // to false makes the next loadTracks recompute totalItems and pageCount from the fresh
        // list.
        arrayList.clear();
        arrayList.addAll(MainActivity.mDBHelper.getMusic());
        firstloaded = false;
        currentPage = PAGE_START;

        mainAudioAdapter = new MainAudioAdapter(MainActivity.activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mainAudioAdapter);

        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child's height minus the viewport's height is the largest scroll
                // offset, so scrollY reaching diff means the bottom is in view; with a 2000-pixel
                // child in an 800-pixel view, diff is 1200.
                View lastChild = v.getChildAt(v.getChildCount() - 1);

                if (lastChild != null) {
                    int diff = (lastChild.getMeasuredHeight() - v.getMeasuredHeight());

                    if (scrollY >= diff) {
                        // A fetch starts only on a downward scroll at the bottom, before the last
                        // page, after the first page, and with no load pending. isLoading is set
                        // here and cleared at the end of loadTracks, so repeated scroll events
                        // during the 3-second wait do not stack up requests.
                        if (scrollY > oldScrollY) {
                            if (!isLastPage) {
                                if (firstloaded) {
                                    if (!isLoading) {
                                        HomeFragment.this.view.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                                        isLoading = true;
                                        //increment page index to load the next page
                                        currentPage += 1;
                                        // Handler to show 3 sec Delay
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadTracks();
                                            }
                                        }, 3000);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Ads are spliced in before the first loadTracks because that call reads totalItems from
        // arrayList. If the splash flag is false, both steps wait 7 seconds behind the spinner.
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
            loadTracks();
        }
        return view;
    }

    /**
     * The first call computes the page count and shows page 1; later calls show page currentPage.
     * With 40 items, pageCount = 3 and the pages cover 0–15, 15–30 and 30–40. With 10 items,
     * pageCount = 1, so the first page is also the last and shows all 10.
     */
    public void loadTracks() {
        if (!firstloaded) {
            totalItems = arrayList.size();
            // An exact multiple gives an empty last page: 30 items give pageCount = 3, and page 3
            // is subList(30, 30).
            pageCount = (totalItems / TOTAL_ITEMS_PER_PAGES) + 1;
            firstloaded = true;
            // onCreateView always resets currentPage to 1, so the first page is also the last only
            // when pageCount is 1, which happens when fewer than 15 items exist.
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
            // if data already loaded
        } else {
            // Later pages are checked against pageCount for equality: with 40 items, page 2 covers
            // 15–30 and is not last, while page 3 covers 30–40 and sets isLastPage, which stops
            // the scroll listener.
            if (currentPage != pageCount) {
                isLastPage = false;
            } else {
                isLastPage = true;
            }
            if (!isLastPage) {
                mainAudioAdapter.addAll(arrayList.subList((currentPage - 1) * TOTAL_ITEMS_PER_PAGES, currentPage * TOTAL_ITEMS_PER_PAGES));
            } else {
                mainAudioAdapter.addAll(arrayList.subList((currentPage - 1) * TOTAL_ITEMS_PER_PAGES, totalItems));
            }
        }
        // Clearing isLoading here lets the scroll listener request the next page.
        view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Walks the list in steps of five and puts one blank entry at each step, so each ad is
     * followed by four existing items. When the entry at index reports type 1 the insert is
     * skipped, but index still advances. If get fails, because index equals the list size or the
     * entry is not a Music, the ad is added at index anyway; when index is past the end that add
     * fails too and the ad is dropped. With 10 items and 3 ads, inserts land at 0, 5 and 10,
     * giving 13 entries.
     */
    public void insertAdsInMenuItems(List<Object> arrayList) {
        if (mNativeAds.size() <= 0) {
            return;
        }

        int index = NATIVE_BEGIN_FROM;

        for (Music ads : mNativeAds) {
            try {
                if (((Music) arrayList.get(index)).getType() != 1) {
                    arrayList.add(index, ads);
                }
            } catch (Exception e) {
                try {
                    arrayList.add(index, ads);
                } catch (Exception f) {
                    // Index out of range exception for adding ads to list.
                }
            }
            index = index + 5;
        }
    }

    /**
     * Creates arrayList.size() / NUMBER_OF_ADS + 1 blank entries, because the loop includes the
     * size itself: 10 items give i = 0, 4, 8, so three entries. It then splices them into
     * arrayList.
     */
    public void LoadHomeNativeAds() {
        mNativeAds.clear();
        for (i = NATIVE_BEGIN_FROM; i <= arrayList.size(); i = i + NUMBER_OF_ADS) {
            mNativeAds.add(new Music());
        }
        insertAdsInMenuItems(arrayList);
    }
}
