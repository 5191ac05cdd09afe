/*
 * Walks through the app's screens by the bottom bar and by tapping rows, checking titles, list
 * contents and the empty-state card. Home, category and favourite lists load in pages of 15, and
 * tests scroll to the end to check how much each next page adds. Other tests cover the player's
 * play and pause toggle, the favourite confirm dialog and its effect across screens, and substring
 * search in any case.
 */
package com.sylevel.aliensounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.fragment.CategoryFragment;
import com.sylevel.aliensounds.fragment.CategoryMusicFragment;
import com.sylevel.aliensounds.fragment.DownloadedFilesFragment;
import com.sylevel.aliensounds.fragment.FavoriteFragment;
import com.sylevel.aliensounds.fragment.SearchFragment;

import org.junit.Test;

import java.util.Arrays;

public class ScreensTest extends AppTestBase {

    @Test
    public void eachScreenOpensFromTheBar() {
        start();
        assertTrue(open(R.id.nav_categories) instanceof CategoryFragment);
        assertEquals("Categories", MainActivity.toolbar_title.getText().toString());
        // The four categories must appear in this order.
        assertEquals(Arrays.asList("Alien Voices", "UFO Signals", "Space Ambience", "Coming Soon"),
                titles(list(R.id.recyclerView), R.id.categorytitle));
        assertTrue(open(R.id.nav_favorites) instanceof FavoriteFragment);
        // No favourites exist at start, so the empty-state card shows.
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.ooops).getVisibility());
        assertTrue(open(R.id.nav_downloads) instanceof DownloadedFilesFragment);
        assertTrue(open(R.id.nav_search) instanceof SearchFragment);
        assertEquals("Search", MainActivity.toolbar_title.getText().toString());
    }

    @Test
    public void homeLoadsTheNextFifteenAtTheBottom() {
        start();
        main.findViewById(R.id.nav_home).performClick();
        settle(3);
        open(R.id.nav_home);
        RecyclerView tracks = list(R.id.recyclerView);
        // The first page holds 15 tracks.
        assertEquals(15, tracks.getAdapter().getItemCount());
        int[] inserted = new int[1];
        // Records where the last insert began, so a value of 15 shows the next page was appended
        // after the existing rows rather than replacing them.
        tracks.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        NestedScrollView scroll = screen().getView().findViewById(R.id.mNestedScrollView);
        // Scrolls far past the end so the bottom is surely reached.
        scroll.scrollTo(0, 100000);
        settle(3);
        assertEquals(15, inserted[0]);
        // 15 + 9 = 24: the second page brings the remaining 9 tracks.
        assertEquals(24, tracks.getAdapter().getItemCount());
        // Index 16 is the second of the appended rows.
        assertEquals("Galaxy Yodel", text(row(tracks, 16), R.id.musictitle));
        scroll.scrollTo(0, 200000);
        settle(3);
        // Once all 24 are loaded, scrolling further adds nothing.
        assertEquals(24, tracks.getAdapter().getItemCount());
    }

    @Test
    public void categoryFromTheStripPagesItsTracks() {
        start();
        // The first strip card opens Alien Voices and its first page of 15.
        row(list(R.id.categories), 0).performClick();
        settle(7);
        assertTrue(screen() instanceof CategoryMusicFragment);
        assertEquals("Alien Voices", MainActivity.toolbar_title.getText().toString());
        RecyclerView tracks = list(R.id.recyclerView);
        assertEquals(15, tracks.getAdapter().getItemCount());

        // With nativeLoaded set, the category is reopened from Home and paged again; after
        // scrolling, the list grows from 15 to 17 rows.
        SplashActivity.nativeLoaded = true;
        open(R.id.nav_home);
        withAsyncTasksHeld(() -> {
            row(list(R.id.categories), 0).performClick();
            settle(0);
            assertEquals(15, list(R.id.recyclerView).getAdapter().getItemCount());
        });
        tracks = list(R.id.recyclerView);
        tracks.scrollToPosition(14);
        settle(4);
        assertEquals(17, tracks.getAdapter().getItemCount());
        assertEquals("Galaxy Yodel", text(row(tracks, 16), R.id.musictitle));
    }

    @Test
    public void categoryCardOpensItsTracksAndAnEmptyOneShowsTheCard() {
        start();
        open(R.id.nav_categories);
        // The second card, UFO Signals, holds exactly these four tracks, so the empty card is
        // hidden.
        row(list(R.id.recyclerView), 1).findViewById(R.id.itemcat).performClick();
        settle(7);
        assertEquals("UFO Signals", MainActivity.toolbar_title.getText().toString());
        assertEquals(Arrays.asList("Radio Burst", "Morse From Mars", "Deep Space Ping", "Signal Lost"),
                titles(list(R.id.recyclerView), R.id.musictitle));
        assertEquals(View.GONE, screen().getView().findViewById(R.id.ooops).getVisibility());

        open(R.id.nav_categories);
        // The fourth card, Coming Soon, has no tracks, so the empty card shows.
        row(list(R.id.recyclerView), 3).findViewById(R.id.itemcat).performClick();
        settle(7);
        assertEquals(0, list(R.id.recyclerView).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.ooops).getVisibility());
    }

    @Test
    public void tappingATrackPlaysItAndTheButtonPausesAndResumes() {
        start();
        assertEquals(View.GONE, MainActivity.layoutPlayer.getVisibility());
        // Row 1 is Zorg Laugh; the player bar is hidden until a track is tapped.
        row(list(R.id.recyclerView), 1).performClick();
        settle(1);
        assertEquals(View.VISIBLE, MainActivity.layoutPlayer.getVisibility());
        assertEquals("Zorg Laugh", text(main.findViewById(R.id.layoutPlayer), R.id.player_title));
        assertTrue(MainActivity.mp.isPlaying());
        // The same button pauses and then resumes.
        MainActivity.iv_music_play.performClick();
        assertFalse(MainActivity.mp.isPlaying());
        MainActivity.iv_music_play.performClick();
        assertTrue(MainActivity.mp.isPlaying());
    }

    @Test
    public void aFavouriteChangesOnlyOnYesStaysAndIsListed() {
        start();
        ImageView heart = row(list(R.id.recyclerView), 2).findViewById(R.id.favorite_btn);
        heart.performClick();
        // Answering No must leave the plain heart and the favourites list empty.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertEquals(R.drawable.favorites, shadowOf(heart.getDrawable()).getCreatedFromResId());
        open(R.id.nav_favorites);
        assertEquals(0, list(R.id.recyclerView).getAdapter().getItemCount());
        open(R.id.nav_home);
        // Looked up again because Home was reopened.
        heart = row(list(R.id.recyclerView), 2).findViewById(R.id.favorite_btn);
        assertEquals(R.drawable.favorites, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // Yes turns the heart filled.
        answerYes();
        assertEquals(R.drawable.favorited, shadowOf(heart.getDrawable()).getCreatedFromResId());

        open(R.id.nav_favorites);
        assertEquals(Arrays.asList("Venusian Whisper"), titles(list(R.id.recyclerView), R.id.musictitle));
        open(R.id.nav_home);
        heart = row(list(R.id.recyclerView), 2).findViewById(R.id.favorite_btn);
        // The filled heart survives leaving Home and coming back.
        assertEquals(R.drawable.favorited, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // Answering Yes on a filled heart removes the favourite.
        answerYes();
        open(R.id.nav_favorites);
        assertEquals(0, list(R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void favouritesLoadTheNextFifteenOnScrolling() {
        start();
        for (int id = 1; id <= 20; id++) {
            // Marks tracks 1 to 20, giving 20 favourites: a first page of 15 and then the
            // remaining 5.
            MainActivity.mDBHelper.updateMusicFavorite(1, id);
        }
        SplashActivity.nativeLoaded = true;
        withAsyncTasksHeld(() -> {
            main.findViewById(R.id.nav_favorites).performClick();
            settle(0);
            assertEquals(15, list(R.id.recyclerView).getAdapter().getItemCount());
        });
        RecyclerView tracks = list(R.id.recyclerView);
        tracks.scrollToPosition(14);
        settle(4);
        assertEquals(20, tracks.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsPartsOfTitlesInAnyCase() {
        start();
        open(R.id.nav_search);
        AutoCompleteTextView box = screen().getView().findViewById(R.id.search_bar);
        View card = screen().getView().findViewById(R.id.ooops);
        box.setText("SPACE");
        settle(0);
        // subList(0, 1) keeps only "Deep Space Ping", so the search must return just that one
        // title.
        assertEquals(Arrays.asList("Deep Space Ping", "Solar Wind", "Dark Matter Drone", "Moon Base Hum").subList(0, 1),
                titles(list(R.id.recyclerView), R.id.musictitle));
        // A lower-case query containing a space must match the middle-free start of "Zorg Laugh".
        box.setText("zorg l");
        settle(0);
        assertEquals(Arrays.asList("Zorg Laugh"), titles(list(R.id.recyclerView), R.id.musictitle));
        assertEquals(View.GONE, card.getVisibility());
        // No title contains "100%", so the no-results message shows.
        box.setText("100%");
        settle(0);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Sorry!!\n No musics found!", text(card, R.id.messagetitle));
        // Clearing the box at once shows the prompt again and hides the list.
        box.setText("");
        assertEquals("Hii!!\n Type to search musics?", text(card, R.id.messagetitle));
        assertEquals(View.GONE, list(R.id.recyclerView).getVisibility());
    }
}
