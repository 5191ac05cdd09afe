/*
 * Exercises the download, share, set-as-ringtone, alarm and notification, and delete actions, plus
 * the storage-permission result, against a running app. Before each test a loopback HTTP server
 * starts; after it, the server stops. The server answers one path with fixed bytes and 404 for
 * every other path, so a track row inserted with its URL can be fetched for real. Helpers poll for
 * results from background work, find the renamed copy in the download folder, read the file path
 * of the newest MediaStore insert, unwrap the chooser intent and run a step under a changed
 * SDK_INT. Each test then checks saved bytes, the default ringtone URIs or the next started
 * intent.
 */
package com.sylevel.aliensounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class FileActionsTest extends AppTestBase {
    /**
     * Body of the one known path; tests compare saved files with these bytes to show the file
     * really came from this server.
     */
    private static final byte[] TONE = "served tone".getBytes();
    private HttpServer server;

    @Before
    public void serveTone() throws IOException {
        // Port 0 lets the system pick a free port, which httpTrackRow reads back from getAddress;
        // a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only this exact path is found; any other, such as /tones/missing.mp3, gets a 404.
            boolean found = exchange.getRequestURI().getPath().equals("/tones/ping.mp3");
            // A length of -1 tells HttpServer that no body follows, while a found file declares
            // exactly TONE.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? TONE.length : -1);
            if (found) {
                exchange.getResponseBody().write(TONE);
            }
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more body.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 frees the port at once, before the next test binds a new server.
        server.stop(0);
    }

    /** Starts the app with a track served from this machine, and finds it with Search. */
    private View httpTrackRow(String path) {
        start();
        addStorageVolume();
        // Uses the port actually bound, since it differs on each run.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The row is written straight into the music table; its title "Remote Ping" is what the
        // search text matches and what copyNamed later looks for.
        MainActivity.mDBHelper.getWritableDatabase().execSQL(
                "INSERT INTO music (title, src, favorite, cat_id) VALUES (?, ?, 0, 4)", new Object[]{"Remote Ping", url});
        open(R.id.nav_search);
        ((AutoCompleteTextView) screen().getView().findViewById(R.id.search_bar)).setText("remote");
        settle(0);
        return row(list(R.id.recyclerView), 0);
    }

    /** MediaStore names no external volume until the host has one. */
    private void addStorageVolume() {
        // Registers a mounted primary volume over the app's external files folder, so MediaStore
        // external audio URIs can be formed.
        shadowOf(main.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder(
                "primary", main.getExternalFilesDir(null), "Primary", Process.myUserHandle(), "mounted").setPrimary(true).build());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so about five seconds in all, calling settle(0)
        // between checks.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle(0);
        }
        // Checking once more after the loop turns a timeout into a failed test instead of a silent
        // pass.
        assertTrue(done.getAsBoolean());
    }

    /** Runs the step as on an older Android, where the storage permission is asked for first. */
    private static void onSdk(int sdk, ThrowingRunnable step) throws Throwable {
        // Keeps the real value, so the finally block can put it back even when the step throws,
        // and later tests see the true SDK.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    private static File copyNamed(String suffix) {
        // The argument is used as a name prefix; a match must also end in " - ", five lowercase
        // hex characters and ".mp3", for example "Remote Ping - 3fa0c.mp3".
        File[] files = MainActivity.dirTarget.listFiles((dir, name) -> name.matches(".* - [0-9a-f]{5}\\.mp3") && name.startsWith(suffix));
        // Null both for no match and for more than one, so waiting for non-null waits for exactly
        // one copy.
        return files.length == 1 ? files[0] : null;
    }

    /** The path of the file behind the newest MediaStore row the app inserted. */
    private String lastInsertedPath() {
        // The shadow resolver records inserts in order, so the last one is the newest.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        // The DATA column holds the file path the app gave to MediaStore.
        return row.getAsString(MediaStore.MediaColumns.DATA);
    }

    private static Uri sharedUri(Intent chooser) {
        // The started intent must be a chooser wrapping an ACTION_SEND; the shared URI is its
        // stream extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void downloadButtonCopiesTheAssetAndDownloadsListsAndPlaysIt() throws IOException {
        start();
        // An asset track is copied synchronously, so the file is checked right away under the
        // asset's own file name.
        row(list(R.id.recyclerView), 0).findViewById(R.id.download_btn).performClick();
        File copy = new File(MainActivity.dirTarget, "martian_greeting.mp3");
        try (InputStream asset = main.getAssets().open("sounds/martian_greeting.mp3")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        open(R.id.nav_downloads);
        assertEquals(Arrays.asList("martian_greeting.mp3"), titles(list(R.id.recyclerView), R.id.musictitle));
        row(list(R.id.recyclerView), 0).performClick();
        settle(1);
        assertEquals("martian_greeting.mp3", text(MainActivity.layoutPlayer, R.id.player_title));
        assertTrue(MainActivity.mp.isPlaying());
    }

    @Test
    public void downloadButtonFetchesAnHttpTrack() throws Exception {
        // An HTTP track downloads in the background, so the test waits for the finishing toast
        // before reading the file.
        httpTrackRow("/tones/ping.mp3").findViewById(R.id.download_btn).performClick();
        File saved = new File(MainActivity.dirTarget, "ping.mp3");
        waitFor(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(TONE, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndSavesNothing() throws Exception {
        // The server answers 404 here, which must end in a failure toast.
        httpTrackRow("/tones/missing.mp3").findViewById(R.id.download_btn).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // No file, not even an empty one, may be left behind.
        assertFalse(new File(MainActivity.dirTarget, "missing.mp3").exists());
    }

    @Test
    public void shareDownloadsRenamesAndOffersAMediaStoreUri() throws Exception {
        choose(httpTrackRow("/tones/ping.mp3").findViewById(R.id.menuiv), R.id.menu_share);
        // Share first downloads the track, then names the copy after its title with a hex suffix.
        waitFor(() -> copyNamed("Remote Ping") != null);
        assertArrayEquals(TONE, Files.readAllBytes(copyNamed("Remote Ping").toPath()));
        // The shared URI points into MediaStore external audio, not at the raw file.
        assertTrue(sharedUri(shadowOf(main).getNextStartedActivity()).toString().startsWith("content://media/external/audio/media/"));
    }

    @Test
    public void setAsRingtoneFromAnHttpTrackAndEachLaterChoiceDoesOnlyWhatItNames() throws Throwable {
        View menu = httpTrackRow("/tones/ping.mp3").findViewById(R.id.menuiv);
        choose(menu, R.id.menu_setas);
        // The ringtone is set only after the background download ends, hence the wait.
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null);
        assertTrue(copyNamed("Remote Ping").exists());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);

        choose(menu, R.id.menu_share);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        sharedUri(shadowOf(main).getNextStartedActivity());
        // Sharing after setting must leave the ringtone as it was.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        choose(menu, R.id.menu_setas);
        // A second set-as makes a new copy and a new URI, and must start no activity such as a
        // chooser.
        waitFor(() -> !ringtone.equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
        assertNull(shadowOf(main).getNextStartedActivity());

        // On SDK 29 with the storage permission already granted, set-as must still change the
        // ringtone.
        onSdk(29, () -> {
            shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Uri second = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
            choose(menu, R.id.menu_setas);
            waitFor(() -> !second.equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
        });
    }

    @Test
    public void setAsAlarmCopiesTheAssetAndAsksForSystemSettingsWhenNotAllowed() throws Throwable {
        start();
        addStorageVolume();
        View menu = row(list(R.id.recyclerView), 1).findViewById(R.id.menuiv);
        choose(menu, R.id.menu_setasalarm);
        // Asserted right after the choice with no waiting, so the asset copy and the alarm setting
        // happen synchronously.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM);
        assertTrue(alarm.toString().startsWith("content://media/external/audio/media/"));
        // Row 1 is "Zorg Laugh"; the MediaStore insert must point at its renamed copy.
        assertEquals(copyNamed("Zorg Laugh").getAbsolutePath(), lastInsertedPath());
        onSdk(29, () -> {
            shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            choose(row(list(R.id.recyclerView), 2).findViewById(R.id.menuiv), R.id.menu_setasalarm);
            // Row 2 "Venusian Whisper" gets its own copy, and the alarm URI changes.
            assertEquals(copyNamed("Venusian Whisper").getAbsolutePath(), lastInsertedPath());
            assertNotEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        });

        // Denying the write-settings app op should stop the app from changing system settings.
        shadowOf(main.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(menu, R.id.menu_setasnotification);
        // The notification sound stays unset, and the app instead opens the screen where the user
        // can allow writing settings.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    private static void writeFile(String name, long modified) throws IOException {
        File file = new File(MainActivity.dirTarget, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(TONE);
        }
        // The modification time fixes the file's place in the Downloads list.
        file.setLastModified(modified);
    }

    @Test
    public void downloadsListsAudioOldestFirstAndItsMenuWorks() throws IOException {
        start();
        // Times 3,000,000, 1,000,000 and 2,000,000 ms give older.mp3, then notes.txt, then
        // newer.wav; the .txt is dropped, leaving older.mp3 first.
        writeFile("newer.wav", 3_000_000L);
        writeFile("older.mp3", 1_000_000L);
        writeFile("notes.txt", 2_000_000L);
        open(R.id.nav_downloads);
        RecyclerView files = list(R.id.recyclerView);
        assertEquals(Arrays.asList("older.mp3", "newer.wav"), titles(files, R.id.musictitle));

        choose(row(files, 0).findViewById(R.id.menuiv), R.id.menu_setas);
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)
                .toString().startsWith("content://media/external/audio/media/"));
        // A downloaded file is inserted as itself, not as a renamed copy.
        assertEquals(new File(MainActivity.dirTarget, "older.mp3").getAbsolutePath(), lastInsertedPath());
        choose(row(files, 0).findViewById(R.id.menuiv), R.id.menu_share);
        assertTrue(sharedUri(shadowOf(main).getNextStartedActivity()).toString().startsWith("content://media/"));

        choose(row(files, 0).findViewById(R.id.menuiv), R.id.menu_delete);
        // Delete takes effect only after the confirm dialog is answered.
        answerYes();
        assertFalse(new File(MainActivity.dirTarget, "older.mp3").exists());
        // The list shrinks in place; the same RecyclerView now shows one row.
        assertEquals(Arrays.asList("newer.wav"), titles(files, R.id.musictitle));
    }

    @Test
    public void storagePermissionResultMakesTheFolderOrOffersSettings() throws Throwable {
        start();
        open(R.id.nav_downloads);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.ooops).getVisibility());
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // delete succeeds on a directory only when it is empty, so this also proves the folder
        // held nothing yet.
        assertTrue(MainActivity.dirTarget.delete());
        main.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result recreates the download folder.
        assertTrue(MainActivity.dirTarget.isDirectory());

        // A denied result offers a dialog whose positive button opens this app's details in
        // Settings.
        main.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE, storage, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog settings = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + main.getPackageName(), intent.getDataString());

        writeFile("older.mp3", 1_000_000L);
        onSdk(32, () -> {
            open(R.id.nav_downloads);
            // Without the permission on SDK 32, the list gets no adapter at all.
            assertNull(list(R.id.recyclerView).getAdapter());
            shadowOf(main.getApplication()).grantPermissions(storage);
            main.onRequestPermissionsResult(MainActivity.REQUEST_STORAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED});
            // Granting the permission and sending the result fills the list with the file already
            // present.
            assertEquals(Arrays.asList("older.mp3"), titles(list(R.id.recyclerView), R.id.musictitle));
        });
    }
}
