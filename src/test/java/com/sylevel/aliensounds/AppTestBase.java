/*
 * Shared Robolectric base class. Each test launches SplashActivity, follows its intent into
 * MainActivity, then drives the UI by tapping views and advancing the main looper's clock with
 * settle. Static state set by tests or by the app (the ad flags, the native-loaded flag and each
 * screen's cached native ads) outlives the activities, so it is reset after every test to keep it
 * from leaking into the next one. Row helpers scroll to a row before reading it, because
 * RecyclerView only binds rows it has laid out.
 */
package com.sylevel.aliensounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.fragment.CategoryFragment;
import com.sylevel.aliensounds.fragment.CategoryMusicFragment;
import com.sylevel.aliensounds.fragment.FavoriteFragment;
import com.sylevel.aliensounds.fragment.HomeFragment;
import com.sylevel.aliensounds.isConfig.SettingAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the app as a user does (SplashActivity) and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity main;

    @Before
    public void registerMedia() {
        // Every media source reports a length of 60 seconds and no preparation delay, so the
        // shadow player can prepare any path or URL the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void resetStatics() {
        SettingAds.NATIVE_ADS = false;
        SettingAds.INTERS_ADS = false;
        SettingAds.FLOATING_PROMOTE = false;
        SplashActivity.nativeLoaded = false;
        HomeFragment.mNativeAds.clear();
        CategoryFragment.mNativeAds.clear();
        CategoryMusicFragment.mNativeAds.clear();
        FavoriteFragment.mNativeAds.clear();
    }

    /** Launches SplashActivity, follows it to MainActivity and lets Home load. */
    protected MainActivity start() {
        // setupActivity runs onCreate, which starts MainActivity and finishes the splash. The
        // started intent is only recorded, so it is read back here and launched by hand.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Seven seconds of looper time covers Home's list delay.
        settle(7);
        return main;
    }

    protected static void settle(int seconds) {
        // Advances the paused main looper's clock and runs any posted work that falls due;
        // settle(0) runs only the work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Taps a bottom-bar button and waits out the list's delay. */
    protected Fragment open(int button) {
        main.findViewById(button).performClick();
        settle(7);
        return screen();
    }

    protected RecyclerView list(int id) {
        // Looks the id up in the fragment that is in the host right now, so it follows screen
        // changes.
        return screen().getView().findViewById(id);
    }

    protected View row(RecyclerView list, int position) {
        // Scrolling first makes the list bind the row; findViewHolderForAdapterPosition returns
        // null for a row that has not been laid out.
        list.scrollToPosition(position);
        settle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of a list's rows; an ad slot reads as "ad". */
    protected List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(titleId);
            // Ad slot rows have no title view, so a missing view reads as "ad".
            titles.add(title == null ? "ad" : title.getText().toString());
        }
        return titles;
    }

    /** Runs the step while AsyncTask's queue is held, so nothing queued there runs during it. */
    protected static void withAsyncTasksHeld(Runnable step) {
        // AsyncTask.execute runs on the serial executor, so this task waiting on the latch blocks
        // every task queued after it. The countDown in finally releases it even if the step
        // throws.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it.
                Thread.currentThread().interrupt();
            }
        });
        try {
            step.run();
        } finally {
            held.countDown();
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void choose(View menuButton, int item) {
        menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the item's listener directly instead of tapping the popup, then gives posted work
        // four seconds to run.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        settle(4);
    }

    protected static AlertDialog dialog() {
        // The cast requires the latest dialog to be an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void answerYes() {
        // Taps the positive button of the latest dialog, then runs whatever that tap posted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
    }
}
