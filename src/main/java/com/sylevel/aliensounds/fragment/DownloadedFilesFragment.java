/*
 * Lists the audio files found directly in MainActivity.dirTarget, oldest first, in a
 * DownloadedAudioAdapter, with an empty-state card when there are none. onCreateView sets up the
 * views and the player bar, then calls loadMedia. Below Android 13, listing needs
 * WRITE_EXTERNAL_STORAGE; without it loadMedia only sets loadfiles, and onRequestPermissionsResult
 * calls loadMedia again once the storage request is granted. Listing goes through
 * dirListByAscendingDate, which sorts the directory, and displayfiles, which filters by extension
 * and binds the adapter.
 */
package com.sylevel.aliensounds.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.sylevel.aliensounds.Adapter.DownloadedAudioAdapter;
import com.sylevel.aliensounds.Adapter.arrayAdapter;
import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.MusicDownloadResult;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.Utily.reg;
import com.sylevel.aliensounds.isConfig.SettingAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DownloadedFilesFragment extends Fragment {

    public View view;
    ArrayList<MusicDownloadResult> arrayList = new ArrayList<>();
    RecyclerView recyclerView;

    CardView ooops;
    boolean loadfiles = false;
    int search;
    NestedScrollView mNestedScrollView;


    @SuppressLint({"MissingInflatedId", "InlinedApi"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_downloaded_music, container, false);

        // The native ad card in this layout is always hidden here.
        view.findViewById(R.id.nativeCard).setVisibility(View.GONE);

        new AdLoader.Builder(MainActivity.activity, SettingAds.ADMOB_NATIVE);


        ooops = view.findViewById(R.id.ooops);
        mNestedScrollView = view.findViewById(R.id.mNestedScrollView);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The player bar shows unless the play button's tag is "nosound"; either way the sliding
        // panel gets height 0.
        if (MainActivity.iv_music_play.getTag().equals("nosound")) {
            MainActivity.layoutPlayer.setVisibility(View.GONE);
        } else {
            MainActivity.layoutPlayer.setVisibility(View.VISIBLE);
        }
        MainActivity.slidingUpPanelLayout.setPanelHeight(0);


        loadMedia();

        return view;
    }


    public void loadMedia() {
        // Cleared first so a second call, as from the permission result, does not list files
        // twice.
        arrayList.clear();

        // If dirTarget is not a directory, no adapter is set and the list and empty card keep
        // whatever visibility they had.
        if (MainActivity.dirTarget.isDirectory()) {
            // From Android 13 (API 33) the write permission is not checked and files are listed
            // straight away.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                boolean accessWriteExternalStoragePermission = ContextCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;


                if (accessWriteExternalStoragePermission) {

                    displayfiles(MainActivity.dirTarget, arrayList, recyclerView, MainActivity.activity);

                } else {
                    // Listed once the storage permission's result grants it.
                    loadfiles = true;
                }
            } else {
                displayfiles(MainActivity.dirTarget, arrayList, recyclerView, MainActivity.activity);
            }
        }


    }


    public static File[] dirListByAscendingDate(File folder) {
        // Returns null for a non-directory; listFiles can also return null on an I/O error, so
        // callers must handle null.
        if (!folder.isDirectory()) {
            return null;
        }

        File[] files = folder.listFiles();

        if (files != null && files.length > 1) {
            // Sorted oldest first by last-modified time; Long.compare avoids the overflow that
            // subtracting two long times could cause, and equal times keep listFiles order because
            // the object sort is stable.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
        }

        return files;
    }

    void displayfiles(File file, ArrayList<MusicDownloadResult> list, RecyclerView view, Activity activity) {
        File[] filelist = dirListByAscendingDate(file);


        // The null check in the loop condition turns a null listing into no rows.
        for (int i = 0; filelist != null && i < filelist.length; i++) {
            String path = filelist[i].getAbsolutePath();
            // Only non-directory entries whose path matches, through reg.getBack, the
            // audio-extension pattern anchored at the end are kept.
            if (!filelist[i].isDirectory() && !reg.getBack(path, "((\\.mp3|\\.mpga|\\.ogg|\\.oma|\\.opus|\\.qcp|\\.ra|\\.ram|\\.wav|\\.wma|\\.aac)$)").isEmpty()) {
                arrayAdapter data = new arrayAdapter(filelist[i].getAbsolutePath(), filelist[i].getName());
                // The id is i, the position in the sorted listing including skipped entries, so
                // ids can have gaps: with a.txt then b.mp3, b.mp3 gets id 1.
                list.add(new MusicDownloadResult(i, data.getFileName(), data.getFilePath()));
            }
        }

        int size = list.size();
        try {
            // At least one file shows the list; none shows the empty card instead.
            if (size >= 1) {
                ooops.setVisibility(View.GONE);
                mNestedScrollView.setVisibility(View.VISIBLE);
            } else {
                mNestedScrollView.setVisibility(View.GONE);
                ooops.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        recyclerView.setAdapter(new DownloadedAudioAdapter(MainActivity.activity, list, "Home"));

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only REQUEST_STORAGE (101) is handled here. Any other code goes to the superclass.
            case MainActivity.REQUEST_STORAGE: {

                // An empty result array, as when the request is cancelled, matches neither branch
                // and nothing happens.
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    File folder = MainActivity.dirTarget;
                    // On grant the target directory is created if missing, before any listing.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // Reloads only when loadMedia had deferred for lack of permission, and clears
                    // the flag so a later grant does not reload again.
                    if (loadfiles) {
                        loadfiles = false;
                        loadMedia();
                    }
                } else if (grantResults.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Otherwise, when a rationale is still due, a denial does nothing here.
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        new AlertDialog.Builder(MainActivity.activity)
                                .setTitle("Permissions Required")
                                .setMessage("You have forcefully denied some of the required permissions " +
                                        "for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's own details screen in system settings;
                                        // nothing here waits for the return, so listing waits for
                                        // the next loadMedia call.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", MainActivity.activity.getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();


                    }

                }

                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
