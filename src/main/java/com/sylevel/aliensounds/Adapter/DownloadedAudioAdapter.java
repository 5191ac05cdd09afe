/*
 * Shows the downloaded tracks in a RecyclerView list and handles each row's actions. Each bound
 * row takes a random gradient from a pool of ten that is refilled only when empty. Tapping a row
 * passes its track to MainActivity.changeText. The row's popup menu can delete the file after a
 * confirmation dialog, share it, or make it the default ringtone, alarm or notification sound. The
 * set-as actions first write setOption, ringtonename and outputfile, then call setringtone, which
 * reads those fields. Both sharing and setringtone register the file in MediaStore by deleting any
 * row with the same DATA path and then inserting a fresh one.
 */
package com.sylevel.aliensounds.Adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.MusicDownloadResult;
import com.sylevel.aliensounds.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Each row stands for the entry at the same index in arrayList, and getItemCount reports that
 * list's size.
 */
public class DownloadedAudioAdapter extends RecyclerView.Adapter<DownloadedAudioAdapter.ViewHolder> {
    /**
     * These hold the most recently inflated row view and its holder, and onCreateViewHolder
     * returns viewHolder1.
     */
    View view1;
    ViewHolder viewHolder1;
    /**
     * One of these values is stored in setOption, and setringtone uses it to choose the
     * RingtoneManager type it writes: 1 for ringtone, 2 for alarm, 3 for notification.
     */
    public static final int SET_AS_RINGTONE = 1;
    public static final int SET_AS_ALARM = 2;
    public static final int SET_AS_MSG = 3;
    /**
     * This field, ringtonename and outputfile are shared by the menu handlers and setringtone. A
     * handler must set all three before calling setringtone, and the last menu choice overwrites
     * them.
     */
    int setOption;
    Context context;
    String type;
    ArrayList<MusicDownloadResult> arrayList;
    /**
     * pathfile is read from MainActivity.dirTarget once, in the constructor, and the menu handlers
     * build outputfile as pathfile plus the track name.
     */
    File pathfile;
    File outputfile;
    public String ringtonename;
    /**
     * colors holds the gradient numbers not yet used in the current cycle, and defaultColors keeps
     * the full set of ten for refilling.
     */
    List<Integer> colors = new ArrayList<>();
    List<Integer> defaultColors = new ArrayList<>();


    /**
     * The constructor stores the list reference passed in rather than a copy, so removing an entry
     * here also changes the caller's list.
     */
    public DownloadedAudioAdapter(Context context , ArrayList<MusicDownloadResult> arrayList , String type){
       try {
           this.arrayList = arrayList;
           this.context = context;
           this.type = type;
           pathfile = MainActivity.dirTarget;
           // These numbers are exactly the ten cases in the gradient switch of onBindViewHolder,
           // so every number drawn sets a background.
           Collections.addAll(colors, 1, 2, 3, 4, 5,6,7, 8, 9, 10);
           defaultColors.addAll(colors);
       }
       catch (Exception e){
           e.printStackTrace();
       }

    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged rebinds every visible row,
     * which also draws new gradients from the pool.
     */
    public void setData(ArrayList<MusicDownloadResult> arrayList){
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       try {
           view1 = LayoutInflater.from(context).inflate(R.layout.single_item_downloaded_track,parent,false);
           viewHolder1 = new ViewHolder(view1);
       }
       catch (Exception e){
           e.printStackTrace();
       }
        return viewHolder1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            MusicDownloadResult track = arrayList.get(position);
            // Once all ten gradients have been used, the pool is refilled, so no gradient repeats
            // within a cycle of ten binds.
            if(colors.size() == 0){
                colors.addAll(defaultColors);
            }
            int max = colors.size() - 1;

            Random random = new Random();
            // nextInt(max + 1) gives an index from 0 to size - 1. For example, with three numbers
            // left, max is 2 and the index is 0, 1 or 2.
            int index = random.nextInt(max + 1);
            int gradient = colors.get(index);

            // Only the values 1 to 10 are in the pool, so exactly one case runs for each bind.
            switch (gradient){

                case 1:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient1));
                    break;

                case 2:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient2));
                    break;

                case 3:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient3));
                    break;

                case 4:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient4));
                    break;

                case 5:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient5));
                    break;

                case 6:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient6));
                    break;

                case 7:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient7));
                    break;

                case 8:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient8));
                    break;

                case 9:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient9));
                    break;

                case 10:
                    holder.relativelayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient10));
                    break;

            }
            // Because index is an int, List.remove(int) removes by position, not by value. For
            // example, with the pool [4, 7, 9] and index 1, the value 7 is removed, leaving [4,
            // 9].
            colors.remove(index);
            holder.musictitle.setText(track.getName());
            // The listener captures the track from this bind and casts context to MainActivity, so
            // the adapter must be built with a MainActivity context.
            holder.relativelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).changeText(track);

                }
            });
            // A new PopupMenu is built on each tap, anchored to this row's menu icon.
            holder.menuiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, holder.menuiv);
                    popupMenu.inflate(R.menu.popupmenudownload);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()){
                                // Deleting first asks for confirmation in a dialog that uses the
                                // text_dialog layout for its message.
                                case R.id.menu_delete:
                                    LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    final View textEntryView = factory.inflate(R.layout.text_dialog, null);
                                    TextView textView = textEntryView.findViewById(R.id.messageDelete);
                                    textView.setText("Do you want remove it from download files?");
                                    AlertDialog.Builder yesno = new AlertDialog.Builder(context);
                                    yesno.setTitle("Remove the download music file");
                                    yesno.setView(textEntryView);
                                    // With cancelable set to false, the dialog closes only through
                                    // No or Yes, and No does nothing.
                                    yesno.setCancelable(false);
                                    yesno.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                                    yesno.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // position is the value captured when this row was
                                            // bound, so the entry read here depends on the list
                                            // not having shifted since then.
                                            File fdelete = new File(arrayList.get(position).getRingtone());

                                            // The list entry is removed once the file is gone from
                                            // disk, already or by this delete.
                                            if (!fdelete.exists() || fdelete.delete()) {
                                                arrayList.remove(position);
                                                notifyItemRemoved(position);
                                                // Rows from the removed position onward are rebound,
                                                // so their listeners capture the shifted positions.
                                                notifyItemRangeChanged(position, arrayList.size());
                                                Toast.makeText(context, "Operation done Successfully", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "Unable to delete this file", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    yesno.create().show();

                                    break;

                                case R.id.menu_setas:
                                    // Without permission, this only asks for it and returns, so
                                    // the user must pick the action again after granting.
                                    if(!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)){
                                        MainActivity.requestForSpecificPermission(MainActivity.activity);
                                    }
                                    else {
                                        try {
                                            // The three shared fields are set before setringtone
                                            // because it reads all of them, and it uses setOption
                                            // to pick the ringtone type.
                                            setOption = SET_AS_RINGTONE;
                                            ringtonename = track.getName();
                                            outputfile = new File(pathfile, track.getName());
                                            setringtone();
                                        } catch (Exception e) {
                                            Log.e("adslog", "onMenuItemClick: " + e.getMessage());
                                            Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // Returning true tells PopupMenu the selection was handled,
                                    // whether or not the tone was set.
                                    return true;

                                case R.id.menu_setasalarm:

                                    // This follows the ringtone branch except that setOption
                                    // becomes SET_AS_ALARM.
                                    if(!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)){
                                        MainActivity.requestForSpecificPermission(MainActivity.activity);
                                    }
                                    else {
                                        try {
                                            setOption = SET_AS_ALARM;
                                            ringtonename = track.getName();
                                            outputfile = new File(pathfile, track.getName());
                                            setringtone();
                                        } catch (Exception e) {
                                            Log.e("adslog", "onMenuItemClick: " + e.getMessage());
                                            Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    return true;
                                case R.id.menu_setasnotification:
                                    // This follows the ringtone branch except that setOption
                                    // becomes SET_AS_MSG.
                                    if(!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)){
                                        MainActivity.requestForSpecificPermission(MainActivity.activity);
                                    }
                                    else {
                                        try {
                                            setOption = SET_AS_MSG;
                                            ringtonename = track.getName();
                                            outputfile = new File(pathfile, track.getName());
                                            setringtone();
                                        } catch (Exception e) {
                                            Log.e("adslog", "onMenuItemClick: " + e.getMessage());
                                            Toast.makeText(context, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    return true;
                                case R.id.menu_share:
                                    // Sharing needs a content Uri, so the file is registered in
                                    // MediaStore the same way setringtone registers it, and the
                                    // new row's Uri is sent.
                                    if(!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)){
                                        MainActivity.requestForSpecificPermission(MainActivity.activity);
                                    }
                                    else{
                                        ringtonename = track.getName();
                                        outputfile = new File(pathfile, track.getName());
                                        ContentValues content = new ContentValues();
                                        content.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
                                        content.put(MediaStore.MediaColumns.TITLE, ringtonename);
                                        content.put(MediaStore.MediaColumns.MIME_TYPE, MainAudioAdapter.getMIMEType(outputfile.getAbsolutePath()));
                                        content.put(MediaStore.MediaColumns.SIZE, outputfile.length());
                                        content.put(MediaStore.Audio.Media.ARTIST, ringtonename);
                                        // All three tone flags are true and IS_MUSIC is false, the
                                        // same values setringtone uses.
                                        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                                        content.put(MediaStore.Audio.Media.IS_ALARM, true);
                                        content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                        ContentResolver mediacontent = context.getContentResolver();
                                        // Deleting rows with the same DATA path before inserting
                                        // means at most one entry is left for this file after the
                                        // insert.
                                        mediacontent.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                                                new String[]{outputfile.getAbsolutePath()});
                                        Uri newUri = mediacontent.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);
                                        Intent share = new Intent();
                                        share.setAction(Intent.ACTION_SEND);
                                        // The MIME type on the intent is fixed at audio/mpeg,
                                        // while the MediaStore row gets the type derived from the
                                        // path.
                                        share.setType("audio/mpeg");
                                        share.putExtra(Intent.EXTRA_STREAM, newUri);
                                        context.startActivity(Intent.createChooser(share, "Share songs..."));
                                    }

                                    return true;
                            }
                            // Menu items not matched above are reported as not handled.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
        catch (Exception e){
            Log.e("adslog", "onMenuItemClick: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

         // The count follows the current list, so it drops by one as soon as a delete removes an
         // entry.
         return arrayList.size();
    }

     /**
      * The track named by ringtonename is registered in MediaStore and set as the system default
      * for the type chosen by setOption. The SDK level decides which File object supplies the
      * path, and a missing permission stops the method before any MediaStore call.
      */
     private void setringtone() {
        String absolutePath = MainActivity.dirTarget.getAbsolutePath();
        // file is built from MainActivity.dirTarget as read now, plus ringtonename. Only the SDK
        // 33 and above branch uses it.
        File file = new File(absolutePath, ringtonename);
        Log.i("adslogr", "setringtone: k " + file.getAbsolutePath());

        // On SDK 33 and above, the entry is built from file, in dirTarget. Below 33, it is
        // built from outputfile, the same file. Both are keyed by DATA.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below SDK 33, a missing permission is requested only on SDK 30 to 32. On lower
            // levels the method returns without doing anything.
            if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    MainActivity.requestForSpecificPermission(MainActivity.activity);
                }
            } else {
                // The flags mark the entry as ringtone, notification and alarm at the same time,
                // whatever setOption is. setOption only chooses which default is changed.
                ContentValues content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, ringtonename);
                content.put(MediaStore.MediaColumns.MIME_TYPE, MainAudioAdapter.getMIMEType(outputfile.getAbsolutePath()));
                content.put(MediaStore.MediaColumns.SIZE, outputfile.length());
                content.put(MediaStore.Audio.Media.ARTIST, ringtonename);
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                content.put(MediaStore.Audio.Media.IS_ALARM, true);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                ContentResolver mediacontent = context.getContentResolver();
                mediacontent.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{outputfile.getAbsolutePath()});
                // newUri is the row just inserted, and it is passed on to RingtoneManager as the
                // new default.
                Uri newUri = mediacontent.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

                // If setOption holds none of the three constants, the file is still registered but
                // no default is changed.
                if (setOption == SET_AS_RINGTONE) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        // setActualDefaultRingtoneUri writes a system setting. If the call throws,
                        // for example because the app lacks write-settings access, the catch shows
                        // the failure toast.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("adslog", "Error "+ e.getMessage());
                        Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();

                    }

                }

                else if (setOption == SET_AS_ALARM) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        // This matches the ringtone branch but writes the alarm default.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                        Toast.makeText(context, "Alarm Tone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                    }

                }

                else if (setOption == SET_AS_MSG) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        // This matches the ringtone branch but writes the notification default.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(context, "Notification Sound Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else {
            // On SDK 33 and above, a missing permission is always requested, and nothing is
            // registered until the user tries again.
            if(!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)){
                MainActivity.requestForSpecificPermission(MainActivity.activity);
            }
            else{
                // These values match the branch below SDK 33, except that the path, MIME type and
                // size come from file instead of outputfile.
                ContentValues content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, ringtonename);
                content.put(MediaStore.MediaColumns.MIME_TYPE, MainAudioAdapter.getMIMEType(file.getAbsolutePath()));
                content.put(MediaStore.MediaColumns.SIZE, file.length());
                content.put(MediaStore.Audio.Media.ARTIST, ringtonename);
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                content.put(MediaStore.Audio.Media.IS_ALARM, true);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                ContentResolver mediacontent = context.getContentResolver();
                // The delete matches on DATA with the same absolute path stored at the put above.
                // Both must use file.getAbsolutePath() for an earlier row to be found.
                mediacontent.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                Uri newUri = mediacontent.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

                // The default-setting dispatch is the same as in the branch below SDK 33, with
                // only the log tags differing.
                if (setOption == SET_AS_RINGTONE) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("adslogr", "Error "+ e.getMessage());
                        Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();

                    }

                }

                else if (setOption == SET_AS_ALARM) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        // This writes the alarm default, using the same Uri and error handling as
                        // the ringtone case.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                        Toast.makeText(context, "Alarm Tone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                    }

                }

                else if (setOption == SET_AS_MSG) {
                    try {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        // This writes the notification default, using the same Uri and error
                        // handling as the ringtone case.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(context, "Notification Sound Set Successfully.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("adslogr", e.toString());
                        Toast.makeText(context, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
                    }
                }


            }

        }

    }

    /**
     * The holder looks up the three views a row needs once, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativelayout;
        TextView musictitle;
        ImageView menuiv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The id cardView is looked up as a RelativeLayout. This is the view that gets the
            // gradient background and the row click listener.
            relativelayout = itemView.findViewById(R.id.cardView);
            musictitle = itemView.findViewById(R.id.musictitle);
            menuiv = itemView.findViewById(R.id.menuiv);

        }
    }
}
