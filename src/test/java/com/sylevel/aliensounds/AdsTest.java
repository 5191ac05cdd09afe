/*
 * Robolectric tests that switch ad flags on in SettingAds and check that the app still works. With
 * native ads, the lists gain empty ad rows at fixed positions. With interstitials, a category
 * still opens. The floating promotion shows its image, opens its link and closes. Each test sets
 * its flags before start(), because MainActivity reads FLOATING_PROMOTE in onCreate.
 * AppTestBase.resetStatics turns the flags off after every test.
 */
package com.sylevel.aliensounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;
import com.sylevel.aliensounds.fragment.CategoryMusicFragment;
import com.sylevel.aliensounds.isConfig.InterPromoteActivity;
import com.sylevel.aliensounds.isConfig.SettingAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class AdsTest extends AppTestBase {

    /**
     * Checks that every given index reads "ad" and that no other row does, by requiring the number
     * of non-ad titles to equal the size minus the number of slots. For example, 13 titles with
     * slots 0, 5 and 10 must contain exactly 10 real titles.
     */
    private static void assertAdSlotsAt(List<String> titles, int... slots) {
        for (int slot : slots) {
            assertEquals(titles.toString(), "ad", titles.get(slot));
        }
        assertEquals(titles.size() - slots.length, titles.stream().filter(title -> !title.equals("ad")).count());
    }

    @Test
    public void nativeAdsOnGivesTheListsEmptySlotsAndEveryScreenStillWorks() {
        SettingAds.NATIVE_ADS = true;
        start();
        List<String> home = titles(list(R.id.recyclerView), R.id.musictitle);
        assertAdSlotsAt(home, 0, 5, 10);
        assertEquals("Martian Greeting", home.get(1));
        // No ad has filled the slot at row 0, so its ad layout stays hidden.
        assertEquals(View.GONE, row(list(R.id.recyclerView), 0).findViewById(R.id.layAds).getVisibility());

        open(R.id.nav_categories);
        assertAdSlotsAt(titles(list(R.id.recyclerView), R.id.categorytitle), 1, 5);
        row(list(R.id.recyclerView), 2).findViewById(R.id.itemcat).performClick();
        // Seven seconds of looper time covers the list's delay before its rows appear.
        settle(7);
        assertEquals("UFO Signals", MainActivity.toolbar_title.getText().toString());
        assertAdSlotsAt(titles(list(R.id.recyclerView), R.id.musictitle), 0, 4);

        open(R.id.nav_categories);
        row(list(R.id.recyclerView), 3).findViewById(R.id.itemcat).performClick();
        settle(7);
        assertAdSlotsAt(titles(list(R.id.recyclerView), R.id.musictitle), 0);
        // Four rows in total: one ad slot and three tracks.
        assertEquals(4, list(R.id.recyclerView).getAdapter().getItemCount());

        // Marks tracks 3 to 5 as favorites directly in the database, so Favorites should show
        // three tracks plus one ad slot.
        for (int id = 3; id <= 5; id++) {
            MainActivity.mDBHelper.updateMusicFavorite(1, id);
        }
        // The second visit checks that coming back to Favorites does not add another ad slot.
        for (int visit = 0; visit < 2; visit++) {
            open(R.id.nav_favorites);
            assertAdSlotsAt(titles(list(R.id.recyclerView), R.id.musictitle), 0);
            assertEquals(4, list(R.id.recyclerView).getAdapter().getItemCount());
        }
    }

    @Test
    public void withInterstitialsOnACategoryFromTheStripStillOpens() {
        SettingAds.INTERS_ADS = true;
        start();
        // Taps position 2 of the categories list on Home; the interstitial flag must not stop the
        // category screen from opening.
        row(list(R.id.categories), 2).performClick();
        settle(7);
        assertTrue(screen() instanceof CategoryMusicFragment);
        assertEquals("Space Ambience", MainActivity.toolbar_title.getText().toString());
        assertEquals(3, list(R.id.recyclerView).getAdapter().getItemCount());
    }

    /**
     * Starts the promotion from the captured intent, then polls up to 100 times. Each round sleeps
     * 50 ms and advances the looper one second, until Picasso has put the dialog's image in place.
     */
    private InterPromoteActivity promotion(Intent intent) throws InterruptedException {
        InterPromoteActivity promote = Robolectric.buildActivity(InterPromoteActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = dialog.findViewById(R.id.promoteImage);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            settle(1);
        }
        assertNotNull(image.getDrawable());
        return promote;
    }

    @Test
    public void promotionShowsItsImageOpensItsLinkAndCloses() throws Exception {
        // Copies a bundled drawable to a temporary file and points the promotion at its file URI,
        // so loading the image needs no network.
        File picture = File.createTempFile("promote", ".png");
        Files.copy(Paths.get("src/main/res/drawable/favorited.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SettingAds.IMAGE_PROMOTE_FLOATING = picture.toURI().toString();
        SettingAds.FLOATING_PROMOTE = true;
        // Picasso gets its context from this content provider, so the provider has to be set up
        // before the promotion loads its image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        start();
        // Because FLOATING_PROMOTE is on, onCreate started the promotion; the test captures that
        // intent instead of running it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InterPromoteActivity.class.getName(), intent.getComponent().getClassName());

        InterPromoteActivity promote = promotion(intent);
        // Tapping the image should start a view intent for the link and finish the promotion.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.promoteImage).performClick();
        Intent link = shadowOf(promote).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SettingAds.LINK_PROMOTE_FLOATING, link.getDataString());
        assertTrue(promote.isFinishing());

        // A second run from the same intent tests the close button, which dismisses the dialog but
        // leaves the activity running.
        promote = promotion(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.closeAds).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(promote.isFinishing());
    }
}
