/*
 * Shows category titles in a simple list and, on tap, shows an interstitial before switching the
 * main screen to a CategoryMusicFragment for that category. The constructor calls
 * isAdsConfig.loadInters. Each click builds the fragment transaction first, then registers an ads
 * listener that commits it, and only then calls showInterst. The commit runs from the listener's
 * onNotShow or onClose callback, so navigation waits until the ad is dismissed or fails to show.
 * The Context must be a MainActivity, because it is cast to one to reach the fragment manager.
 */
package com.sylevel.aliensounds.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Categories;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.fragment.CategoryMusicFragment;
import com.sylevel.aliensounds.isConfig.isAdsConfig;

import java.util.ArrayList;

public class CategoryMainAdapter extends RecyclerView.Adapter<CategoryMainAdapter.ViewHolder> {
    View itemView;
    Context context;
    ViewHolder viewHolder;
    ArrayList<Categories> arrayList;

    public CategoryMainAdapter(Context context, ArrayList<Categories> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // The context is cast to Activity here, so a non-activity context fails as soon as the
        // adapter is constructed.
        isAdsConfig.loadInters((Activity) context, false);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.item_category_layout, parent, false);
        viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.catTitle.setText(arrayList.get(position).getTitle());
        // The listener reads arrayList at the position captured when this row was bound.
        holder.itemCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CategoryMusicFragment audioListTab = new CategoryMusicFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("search", arrayList.get(position).getId());
                bundle.putString("title", arrayList.get(position).getTitle());
                MainActivity.toolbar_title.setText(arrayList.get(position).getTitle());

                audioListTab.setArguments(bundle);
                FragmentTransaction audioTransaction = ((MainActivity)context).getSupportFragmentManager().beginTransaction();
                audioTransaction.replace(R.id.nav_host_fragment, audioListTab);
                // Commit once the interstitial is closed or could not be shown
                isAdsConfig.setIsAdsListener(new isAdsConfig.IsAdsListener() {
                    @Override
                    public void onNotShow() {
                        audioTransaction.commit();
                    }
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onClose() {
                        // Transaction commit
                        audioTransaction.commit();
                    }
                });

                // The commit happens only through the callbacks above, so if neither onNotShow nor
                // onClose is delivered, the screen stays as it is.
                isAdsConfig.showInterst((Activity) context);

            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holder caching the clickable row container and its title view.
     */
    public static class  ViewHolder extends  RecyclerView.ViewHolder{
        LinearLayout itemCat;
        TextView catTitle;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemCat = itemView.findViewById(R.id.itemcat);
            catTitle = itemView.findViewById(R.id.categorytitle);
        }
    }

}
