/*
 * Turns a list of Categories into a RecyclerView where rows with type 1 become native ad slots and
 * all other rows become colored category cards. Tapping a card opens a CategoryMusicFragment for
 * that category. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only category rows, because ad holders start loading their ad
 * in their own constructor. Card colors come from a six-color palette kept in adapter fields and
 * drawn without repeats across successive binds, refilled once it runs out. The supplied Context
 * is cast to MainActivity, so the adapter must be created from that activity.
 */
package com.sylevel.aliensounds.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Categories;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.fragment.CategoryMusicFragment;
import com.sylevel.aliensounds.isConfig.isAdsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    View itemView;
    Context context;
    ViewHolder viewHolder;
    ArrayList<Categories> arrayList;
    /**
     * colors is the pool still available for the next card; allColors keeps the full palette so
     * the pool can be refilled after it empties.
     */
    List<String> colors = new ArrayList<>();
    List<String> allColors = new ArrayList<>();


    public CategoryAdapter(Context context, ArrayList<Categories> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // The cast requires context to be a MainActivity; any other Context throws
        // ClassCastException here, before any row is built.
        isAdsConfig.loadInters((MainActivity) context, false);

        try {
            Collections.addAll(colors, new String[]{"#3f6ad8", "#3ac47d","#f7b924", "#444054","#d92550", "#16aaff"});
            allColors.addAll(colors);

        }catch (Exception e){}

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type outside the two cases falls through the switch to the category layout
        // inflated below.
        switch (viewType){
            case MENU_ITEM_VIEW_TYPE:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_category_big_layout, parent, false);
                viewHolder = new ViewHolder(itemView);
                return viewHolder;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_admob_native_ad, parent, false);
                return new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }
        try{
            itemView = LayoutInflater.from(context).inflate(R.layout.item_category_big_layout, parent, false);
            viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad rows get no binding here, since their holder already handed its container to the ad
        // loader when it was created.
        if(getItemViewType(position) != UNIFIED_NATIVE_AD_VIEW_TYPE) {
            try {
                // Refill the palette once every color has been used
                if (colors.size()==0) {
                    colors.addAll(allColors);
                }
                // Picks a uniform index in 0..size-1: with 4 colors left, max is 3, so nextInt(4)
                // yields 0 to 3.
                int min =0;
                int max = colors.size() -1;
                Random r = new Random();
                int index = r.nextInt((max - min) + 1) + min;
                String item = colors.get(index);
                // Each case parses the same string it matched, so the card takes exactly the drawn
                // color; a string outside the six cases would leave the card's current color
                // unchanged.
                switch (item) {
                    case "#3f6ad8":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#3f6ad8"));
                        break;
                    case "#3ac47d":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#3ac47d"));
                        break;
                    case "#f7b924":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#f7b924"));
                        break;
                    case "#444054":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#444054"));
                        break;
                    case "#d92550":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#d92550"));
                        break;
                    case "#16aaff":
                        ((ViewHolder) holder).cardView.setCardBackgroundColor(Color.parseColor("#16aaff"));
                        break;
                    default:
                        break;
                }
                // Removing the drawn color means each block of six bound category rows uses every
                // color once; the sequence follows bind order, so a recycled row can get a
                // different color each time it is rebound.
                colors.remove(index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cast holds because non-ad positions were created as ViewHolder in
            // onCreateViewHolder.
            ViewHolder categoryHolder = (ViewHolder) holder;
            categoryHolder.catTitle.setText(arrayList.get(position).getTitle());
            // The position is captured when the row is bound, and the click reads the id and title
            // from arrayList at that index.
            categoryHolder.itemCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CategoryMusicFragment audioListTab = new CategoryMusicFragment();
                    Bundle bundle = new Bundle();
                    // The fragment receives the category id under "search" and its title under
                    // "title", and the shared toolbar title is changed to match before the swap.
                    bundle.putInt("search", arrayList.get(position).getId());
                    bundle.putString("title", arrayList.get(position).getTitle());
                    MainActivity.toolbar_title.setText(arrayList.get(position).getTitle());

                    audioListTab.setArguments(bundle);
                    FragmentTransaction audioTransaction = ((MainActivity)context).getSupportFragmentManager().beginTransaction();
                    // Replaces whatever fills nav_host_fragment with the category's list and
                    // commits at once, with no interstitial and no back-stack entry.
                    audioTransaction.replace(R.id.nav_host_fragment, audioListTab);
                    // Transaction commit
                    audioTransaction.commit();
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 marks an ad slot; every other type value renders as a category card.
        if (arrayList.get(position).getType() == 1) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;

    }

    /**
     * Holder for ad rows; it passes layNative and the two layout ids to isAdsConfig.bukaNative
     * once per holder creation, not on every bind, and casts context to Activity for that call.
     */
    private class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        private isAdsConfig adsConfig;
        boolean loaded;
        int layoutMax, layoutNAdmob ;
        LinearLayout adContainer;
        RelativeLayout layNative;
        NativeExpressAdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.native_ad_container);
            layNative =  view.findViewById(R.id.layAds);
            layoutMax = R.layout.max_big_native;
            layoutNAdmob = R.layout.medium_size;

            isAdsConfig.bukaNative((Activity) context, layNative, layoutNAdmob, layoutMax);
        }
    }


    /**
     * Holder for category cards, caching the card whose background is recolored, the clickable
     * container and the title view.
     */
    public static class  ViewHolder extends  RecyclerView.ViewHolder{
        CardView cardView;
        LinearLayout itemCat;
        TextView catTitle;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            itemCat = itemView.findViewById(R.id.itemcat);
            catTitle = itemView.findViewById(R.id.categorytitle);
        }
    }

}
