/*
 * Hosts the screen switcher, the single music player and the file actions the lists share.
 * onCreate publishes this activity, the database, the download folder and the player views through
 * static fields that other classes use without a reference, so onCreate must run before any of
 * those are touched. Bottom-bar taps swap a new fragment into nav_host_fragment and set the
 * toolbar title. Playing a track resets the one MediaPlayer, points it at an asset, URL or file,
 * and prepares it asynchronously; the prepared listener then starts playback and shows the pause
 * icon.
 */
package com.sylevel.aliensounds;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sylevel.aliensounds.Database.DBHelper;
import com.sylevel.aliensounds.Modules.Music;
import com.sylevel.aliensounds.Modules.MusicDownloadResult;
import com.sylevel.aliensounds.Services.KDDownloadFile;
import com.sylevel.aliensounds.fragment.CategoryFragment;
import com.sylevel.aliensounds.fragment.DownloadedFilesFragment;
import com.sylevel.aliensounds.fragment.FavoriteFragment;
import com.sylevel.aliensounds.fragment.HomeFragment;
import com.sylevel.aliensounds.fragment.SearchFragment;
import com.sylevel.aliensounds.isConfig.InterPromoteActivity;
import com.sylevel.aliensounds.isConfig.SettingAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The screens (Home first, each opened from the bottom bar into nav_host_fragment), the player
 * panel, and the file actions the lists share.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Sent with the storage permission request. onRequestPermissionsResult forwards the result to
     * the visible screen along with this code.
     */
    public static final int REQUEST_STORAGE = 101;

    /**
     * Set in onCreate to the latest instance. The static helpers download and copyAssets use it as
     * their Context, so they need onCreate to have run first.
     */
    public static MainActivity activity;
    public static DBHelper mDBHelper;
    /**
     * Where downloads and copies go.
     */
    public static File dirTarget;
    /**
     * One shared player serves every track; each new track resets it instead of creating another
     * player.
     */
    public static MediaPlayer mp;
    public static TextView toolbar_title;
    public static LinearLayout layoutPlayer;
    /**
     * Tagged "nosound" until a track has been loaded.
     */
    public static ImageView iv_music_play;
    public static SlidingUpPanelLayout slidingUpPanelLayout;
    public static ProgressDialog progressLoader;
    private TextView playerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        mDBHelper = new DBHelper(this);
        // This is the app-specific external music folder, which the app can write from API 19 on
        // without a storage permission.
        dirTarget = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        mp = new MediaPlayer();
        // This is where prepareAsync in changeText finishes: playback starts only once the source
        // is ready, so a slow URL does not block the main thread.
        mp.setOnPreparedListener(player -> {
            player.start();
            showPlaying(true);
        });
        toolbar_title = findViewById(R.id.toolbar_title);
        layoutPlayer = findViewById(R.id.layoutPlayer);
        playerTitle = findViewById(R.id.player_title);
        iv_music_play = findViewById(R.id.iv_music_play);
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        // A tap pauses the player if it is playing. Otherwise it resumes, unless the icon still
        // carries the nosound tag, which showPlaying replaces once a track is loaded.
        iv_music_play.setOnClickListener(v -> {
            if (mp.isPlaying()) {
                mp.pause();
                showPlaying(false);
            } else if (!"nosound".equals(iv_music_play.getTag())) {
                mp.start();
                showPlaying(true);
            }
        });
        progressLoader = new ProgressDialog(this);
        progressLoader.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while copyAssets is running.
        progressLoader.setCancelable(false);

        findViewById(R.id.nav_home).setOnClickListener(v -> show(new HomeFragment(), "Home"));
        findViewById(R.id.nav_categories).setOnClickListener(v -> show(new CategoryFragment(), "Categories"));
        // Unlike the other screens, Favorites is given an empty arguments bundle.
        findViewById(R.id.nav_favorites).setOnClickListener(v -> {
            FavoriteFragment favorites = new FavoriteFragment();
            favorites.setArguments(new Bundle());
            show(favorites, "Favorites");
        });
        findViewById(R.id.nav_downloads).setOnClickListener(v -> show(new DownloadedFilesFragment(), "Downloads"));
        findViewById(R.id.nav_search).setOnClickListener(v -> show(new SearchFragment(), "Search"));
        // Only on a fresh start. After recreation the fragment manager restores the screen that
        // was shown, and adding Home here would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment(), "Home");
        }
        // The check is not tied to savedInstanceState, so with the flag on the promotion opens on
        // every onCreate, including after recreation.
        if (SettingAds.FLOATING_PROMOTE) {
            startActivity(new Intent(this, InterPromoteActivity.class));
        }
    }

    /**
     * Each tap builds a new fragment and replaces whatever is in the host. Nothing is added to the
     * back stack, so Back leaves the activity instead of returning to the previous screen.
     */
    private void show(Fragment screen, String title) {
        toolbar_title.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, screen).commit();
    }

    /**
     * Hands the storage permission's result on to the screen that shows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request is made through the activity, so the result arrives here rather than in the
        // fragment; it is passed on to whichever screen is in the host.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (screen != null) {
            screen.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * From API 33 on, WRITE_EXTERNAL_STORAGE is never granted and there is nothing to ask.
     */
    public static boolean checkIfAlreadyhavePermission(Activity activity) {
        // The || short-circuits, so checkSelfPermission is consulted only below API 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestForSpecificPermission(Activity activity) {
        // The answer comes back through onRequestPermissionsResult with REQUEST_STORAGE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * Saves an http track into dirTarget.
     */
    public static void download(Music track) {
        // The file is fetched on a background thread. Toasts report start, finish and failure, and
        // since no listener is set, nothing else learns when the file is saved.
        new KDDownloadFile.Builder(activity).setUrl(track.getSrc())
                .setDirectory(dirTarget.getAbsolutePath()).setDownloadMessage(true).download();
    }

    /**
     * Copies an asset track into dirTarget under its file name.
     */
    public static void copyAssets(String filename) {
        progressLoader.show();
        // mkdirs creates the folder on first use and simply returns false when the folder already
        // exists.
        dirTarget.mkdirs();
        try (InputStream in = activity.getAssets().open(filename);
             OutputStream out = new FileOutputStream(new File(dirTarget, new File(filename).getName()))) {
            copyFile(in, out);
            Toast.makeText(activity, "Download finished", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("MainActivity", "copy failed: " + filename, e);
            Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
        }
        // Reached after both success and failure, because the catch block does not return.
        progressLoader.dismiss();
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Neither stream is closed here; closing is up to
     * the caller. copyAssets and KDDownloadFile.save both use this method.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Shows the track in the player and plays its asset or URL.
     */
    public void changeText(Music track) {
        try {
            // loadPlayer resets the player first, so setDataSource never sees a player that
            // already holds a source.
            loadPlayer(track.getTitle());
            // Sources starting with "http" (which includes https) stream from the network.
            // Anything else is an asset inside the APK, played through its descriptor, offset and
            // length. Closing that descriptor is allowed once setDataSource has returned.
            if (track.getSrc().startsWith("http")) {
                mp.setDataSource(track.getSrc());
            } else {
                try (AssetFileDescriptor asset = getAssets().openFd(track.getSrc())) {
                    mp.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                }
            }
            mp.prepareAsync();
        } catch (IOException e) {
            // By this point loadPlayer has already run, so a failed open leaves the player reset
            // and the panel showing the track's title.
            cannotPlay(e);
        }
    }

    /**
     * Shows the downloaded file in the player and plays it.
     */
    public void changeText(MusicDownloadResult track) {
        try {
            loadPlayer(track.getName());
            // The stored value is a plain file path, passed to the player as it is.
            mp.setDataSource(track.getRingtone());
            mp.prepareAsync();
        } catch (IOException e) {
            cannotPlay(e);
        }
    }

    private void loadPlayer(String title) {
        mp.reset();
        playerTitle.setText(title);
        layoutPlayer.setVisibility(View.VISIBLE);
        // The panel's visible height is set to the player bar's layout height, so the bar appears
        // once a track loads.
        slidingUpPanelLayout.setPanelHeight(layoutPlayer.getLayoutParams().height);
        // The icon shows play until the prepared listener switches it to pause.
        showPlaying(false);
    }

    private void cannotPlay(IOException e) {
        Log.e("MainActivity", "can't play", e);
        Toast.makeText(this, "Unable to play this music", Toast.LENGTH_SHORT).show();
    }

    private void showPlaying(boolean playing) {
        // The tag keeps the state for the play button's nosound check; any value other than
        // nosound lets a tap resume.
        iv_music_play.setTag(playing ? "playing" : "paused");
        iv_music_play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
