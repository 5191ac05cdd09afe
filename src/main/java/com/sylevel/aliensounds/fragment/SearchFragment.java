/*
 * Runs a title search as the user types: each text change lowercases the query with the default
 * locale, asks MainActivity.mDBHelper.getMusicByTitle for matches and shows them through a new
 * MainAudioAdapter. The ooops card also serves as the message area, showing a prompt for an empty
 * query and an apology when nothing matches.
 */
package com.sylevel.aliensounds.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.Adapter.MainAudioAdapter;
import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Music;
import com.sylevel.aliensounds.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends Fragment {
    public View view;
    String search;
    RecyclerView recyclerView;
    /**
     * Reused for every search; loadTracks clears it before copying in the new results.
     */
    ArrayList<Object> arrayList = new ArrayList<>();
    CardView ooops;

    TextView messagetitle;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        final AutoCompleteTextView search_bar = view.findViewById(R.id.search_bar);
        
        ooops = view.findViewById(R.id.ooops);
        messagetitle = view.findViewById(R.id.messagetitle);

        // The native ad card in this layout is hidden from the start and never shown by this
        // fragment.
        view.findViewById(R.id.nativeCard).setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Same rule as the home screen: a "nosound" tag hides the player bar and collapses the
        // panel.
        if (MainActivity.iv_music_play.getTag().equals("nosound")) {
            MainActivity.layoutPlayer.setVisibility(View.GONE);
            MainActivity.slidingUpPanelLayout.setPanelHeight(0);
        }

        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // gets whatever's entered in the search box. toLowerCase set it lowercase to match the search
                final String text = s.toString().toLowerCase(Locale.getDefault());

                // An empty box, for example after the last character is deleted, hides the list
                // and shows the prompt without running a query.
                if (text.length() == 0) {
                    ooops.setVisibility(View.VISIBLE);
                    messagetitle.setText("Hii!!\n Type to search musics?");
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    ooops.setVisibility(View.GONE);
                    loadTracks(MainActivity.mDBHelper.getMusicByTitle(text));
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        return view;
    }

    /**
     * Builds a new adapter on every call instead of updating the old one. With no results the list
     * stays visible but empty while the card shows the no-match message.
     */
    private void loadTracks(List<Music> filter) {
        arrayList.clear();
        arrayList.addAll(filter);
        // No result
        if (filter.size() <= 0) {
            ooops.setVisibility(View.VISIBLE);
            messagetitle.setText("Sorry!!\n No musics found!");
        }
        recyclerView.setAdapter(new MainAudioAdapter(getActivity(), arrayList));
    }
}
