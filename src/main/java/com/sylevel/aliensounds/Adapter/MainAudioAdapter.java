/*
 * Shows Music items in a RecyclerView: items of type 1 become native ad rows, and the rest become
 * track rows with a random gradient, a title, and controls to play, favorite, download or open a
 * popup menu. A Share or set-as menu choice copies a bundled asset (copyAssets) or fetches a URL
 * (download) into MainActivity.dirTarget, named from the title plus a short random suffix.
 * setringtone then registers that copy in MediaStore and sets it as ringtone, alarm or
 * notification sound according to setOption, and share sends it through a chooser. MainActivity's
 * static player, database helper, permission helpers, loader and directory are used throughout.
 */
package com.sylevel.aliensounds.Adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.aliensounds.MainActivity;
import com.sylevel.aliensounds.Modules.Music;
import com.sylevel.aliensounds.R;
import com.sylevel.aliensounds.Services.KDDownloadFile;
import com.sylevel.aliensounds.Services.KDDownloadListener;
import com.sylevel.aliensounds.isConfig.isAdsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class MainAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Codes stored in setOption to pick which default sound setringtone changes. The menu handler
     * resets setOption to 0 before each choice, and 0 matches none of these codes, so a Share sets
     * no tone.
     */
    public static final int SET_AS_RINGTONE = 1;
    public static final int SET_AS_ALARM = 2;
    public static final int SET_AS_MSG = 3;
    /**
     * Every element is cast to Music by getItemViewType and onBindViewHolder, so the list must
     * hold only Music objects, ad placeholders included, which are marked by getType() == 1.
     */
    ArrayList<Object> itemsList;
    Context context;
    /**
     * View types returned by getItemViewType: 0 for a track row and 1 for a native ad row.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Target file of the current menu choice, set by each menu handler to
     * pathfile/ringtonename.mp3 and overwritten by share; the pre-API-33 branch of setringtone
     * reads it for the MediaStore row.
     */
    File outputfile;
    /**
     * Captured from MainActivity.dirTarget once, at construction, while copyAssets, download and
     * setringtone read dirTarget directly, so both name the same file only while dirTarget keeps
     * the path it had when the adapter was built.
     */
    File pathfile;
    /**
     * ringtonename, outputfile, setOption and share belong to the whole adapter, not to one row.
     * Each menu choice first clears share and setOption, then its handler sets them just before
     * calling download or copyAssets, and those methods, setringtone and share read them
     * afterwards. So the last menu choice on any row decides the file name and the target.
     */
    public String ringtonename;
    int setOption;
    String type;
    View view1;
    ViewHolder viewHolder1;
    /**
     * Gradient numbers 1 to 10 that have not yet been drawn; defaultColors keeps the full set so
     * the pool can be refilled once every number has been used.
     */
    List<Integer> colors =new ArrayList<>();
    List<Integer> defaultColors =new ArrayList<>();
    /**
     * True only while a Share menu choice is in progress; it silences the start and finish toasts
     * in copyAssets and makes copyAssets and download call share once the file is written.
     */
    boolean share = false;

    /**
     * Starts with an empty list of its own, so items arrive later through add, addAll or setData.
     */
    public MainAudioAdapter(Context context) {
        try {
            itemsList = new ArrayList<Object>();
            this.context = context;
            pathfile = MainActivity.dirTarget;
            Collections.addAll(colors,1,2,3,4,5,6,7,8,9,10);
            this.defaultColors.addAll(colors);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
     * show up in the adapter but trigger no notify call.
     */
    public MainAudioAdapter(Context context, ArrayList<Object>itemsList) {
        try {
            this.itemsList = itemsList;
            this.context = context;
            pathfile = MainActivity.dirTarget;
            Collections.addAll(colors,1,2,3,4,5,6,7,8,9,10);
            this.defaultColors.addAll(colors);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Appends without notifying RecyclerView; the caller has to notify, as addAll does once for
     * the whole batch.
     */
    public void add(Object object) {
        this.itemsList.add(object);
    }

    public void removeAll() {
        this.itemsList.clear();
        notifyDataSetChanged();
    }

    public void addAll(final List<Object> mcList) {
        for (int i = 0; i < mcList.size(); i++) {
            this.add(mcList.get(i));
        }
        // The inserted range starts at the old size: with 5 items and 3 added, getItemCount() is 8
        // and the notified range is (5, 3).
        notifyItemRangeInserted(this.getItemCount() - mcList.size(), mcList.size());
    }
    /**
     * Replaces the list reference and redraws every row, since no finer change information is
     * available.
     */
    public void setData(ArrayList<Object> mcList) {
        this.itemsList = mcList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Java matches case labels by value, not by the order they are written in, so viewType 1
        // reaches the ad case even though default comes before it; 0 and any other value get a
        // track row.
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                View itemView = LayoutInflater.from(context).inflate(R.layout.single_item_track, parent, false);
                return new ViewHolder(itemView);
            // Builds the same track row as case 0, but keeps the holder in viewHolder1 and returns
            // that field.
            default:
                try {
                    View view = LayoutInflater.from(context).inflate(R.layout.single_item_track, parent, false);
                    viewHolder1 = new ViewHolder(view);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return viewHolder1;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                View nativeAdLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admob_native_ad, parent, false);
                return new NativeExpressAdViewHolder(nativeAdLayoutView); }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView.Adapter's default implementation ignores the payloads and calls the
        // two-argument onBindViewHolder, so a partial update rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }
    /**
     * Treats two tracks as equal when their titles match by String.equals; ids and sources are not
     * compared.
     */
    public boolean check(Music v1, Music v2) {
        boolean result = false;
        if (v1.getTitle().equals(v2.getTitle())) {
            result = true;
        }
        return result;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Ad rows get no binding here because NativeExpressAdViewHolder loads its ad in its
        // constructor.
        if (viewType != UNIFIED_NATIVE_AD_VIEW_TYPE){
            try {
                // An exception anywhere in the binding below, including a failed cast, is printed
                // by the outer catch, and the rest of that row's binding is skipped.
                Music track = (Music) itemsList.get(position);

                // pick a random gradient not used since the pool was last refilled
                if (colors.size()==0){
                    colors.addAll(this.defaultColors);
                }
                // max - min + 1 equals the pool size, so this is nextInt(size): with 10 gradients
                // left the index is 0 to 9, and with 1 left it is always 0.
                int min = 0;
                int max = colors.size()-1;
                int index = new Random().nextInt((max - min) + 1) + min;

                // The pool only ever holds 1 to 10, each mapped to its own drawable, so default is
                // not reached. The gradient follows the order of binds rather than the track, so a
                // recycled or rebound row can get a different one.
                switch (colors.get(index)){
                    case 1:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient1));
                        break;
                    case 2:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient2));
                        break;
                    case 3:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient3));
                        break;
                    case 4:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient4));
                        break;
                    case 5:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient5));
                        break;
                    case 6:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient6));
                        break;
                    case 7:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient7));
                        break;
                    case 8:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient8));
                        break;
                    case 9:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient9));
                        break;
                    case 10:
                        ((ViewHolder)holder).relativelayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient10));
                        break;
                    default:
                        break;
                }
                // colors holds boxed Integers but index is a primitive int, so this calls
                // remove(int index). It drops the gradient just used, not the value equal to the
                // index. That removal is what keeps a gradient from repeating until the pool is
                // refilled.
                colors.remove(index);
                ((ViewHolder) holder).musictitle.setText(track.getTitle());
                ((ViewHolder)holder).relativelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the player panel, sizes the sliding panel to the player layout's
                        // current height, resets the shared MediaPlayer and hands the track to
                        // changeText; context must be a MainActivity for that cast.
                        MainActivity.layoutPlayer.setVisibility(View.VISIBLE);
                        MainActivity.slidingUpPanelLayout.setPanelHeight(MainActivity.layoutPlayer.getHeight());
                        try {
                            MainActivity.mp.reset();
                            ((MainActivity) context).changeText(track);
                        }catch (Exception e){
                            Log.i("adslog", "onClick: err or "+e.getMessage());
                        }
                    }
                });

                // isFavorite() == 1 means favorited; any other value shows the empty icon.
                if (track.isFavorite()==1){
                    ((ViewHolder) holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorited));
                }else {
                    ((ViewHolder) holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorites));
                }

                ((ViewHolder) holder).btnfav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View v1 = li.inflate(R.layout.text_dialog, null);
                        TextView tv = v1.findViewById(R.id.messageDelete);

                        // The text and title follow the state at the moment the button is tapped,
                        // while the Yes handler checks the state again when it is pressed.
                        if (track.isFavorite()==1){
                            tv.setText("Do you want remove it from favorites music");
                        }else {
                            tv.setText("Do you want add if to favorites music");
                        }

                        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);


                        if (track.isFavorite()==1){
                            myAlertDialog.setTitle("Remove from favorites music");
                        }else {
                            myAlertDialog.setTitle("Add to favorite music");
                        }
                        myAlertDialog.setView(v1);
                        myAlertDialog.setCancelable(false);
                        myAlertDialog.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        myAlertDialog.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Writes the new flag to the database first and only then
                                        // to the in-memory track and the icon. If adding throws,
                                        // the exception is caught, and the track and icon keep
                                        // their old state.
                                        if (track.isFavorite()==1){
                                            MainActivity.mDBHelper.updateMusicFavorite(0, track.getId());
                                            track.setFavorite(0);
                                            ((ViewHolder) holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorites));
                                        }else {
                                            try {
                                                MainActivity.mDBHelper.updateMusicFavorite(1, track.getId());
                                                track.setFavorite(1);
                                                ((ViewHolder) holder).btnfav.setImageDrawable(context.getResources().getDrawable(R.drawable.favorited));
                                            }catch (Exception e){

                                            }
                                        }
                                        Toast.makeText(context, "Operation done Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });

                        myAlertDialog.create().show();
                    }
                });

                ((ViewHolder) holder).btndown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without storage permission a tap only requests it, and the user must tap
                        // again after granting. These are MainActivity's static download and
                        // copyAssets, distinct from this adapter's methods of the same names.
                        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                            MainActivity.requestForSpecificPermission(MainActivity.activity);
                        } else {
                            // Sources starting with "http" are fetched over the network; any other
                            // value is opened as an asset path.
                            if (track.getSrc().startsWith("http")){
                                MainActivity.download(track);
                            }else {
                                MainActivity.copyAssets(track.getSrc());
                            }
                        }

                    }
                });

                ((ViewHolder)holder).menuiv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context,((ViewHolder)holder).menuiv);
                        popupMenu.inflate(R.menu.popupmenu);



                        // Made each time the menu opens from the first five characters of a random
                        // UUID, so a track titled "Rain" might be saved as "Rain - 3f9a1.mp3", and
                        // each new opening of the menu gives a new file name.
                        String suffix = UUID.randomUUID().toString().substring(0, 5);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()  {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Clearing both flags first keeps a choice from inheriting Share
                                // or a set-as target from an earlier choice on any row, since both
                                // fields are shared by the whole adapter.
                                share = false;
                                setOption = 0;
                                switch (item.getItemId()){
                                    case R.id.menu_share:
                                        // copyAssets gets false, so no tone is set and the copy
                                        // goes only to share. share must already be true here
                                        // because copyAssets and download read it once the file is
                                        // ready.
                                        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                            MainActivity.requestForSpecificPermission(MainActivity.activity);
                                        } else {
                                            try {
                                               ringtonename=track.getTitle()+" - "+suffix;
                                                share = true;
                                            outputfile = new File(pathfile,ringtonename+ ".mp3");
                                            if(track.getSrc().startsWith("http")){
                                               download(track);
                                            }else {
                                               copyAssets(track.getSrc(), false);
                                            }

                                        }catch (Exception e){

                                        }
                                    }
                                        return true;

                                    case R.id.menu_setas:
                                        // Below API 33 the storage permission is checked before
                                        // copying; from API 33 the copy starts without that check,
                                        // and its exceptions are logged.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                                            if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                                MainActivity.requestForSpecificPermission(MainActivity.activity);
                                            } else {
                                                try {
                                                    setOption = SET_AS_RINGTONE;
                                                    ringtonename=track.getTitle()+" - "+suffix;
                                                    outputfile = new File(pathfile,ringtonename+ ".mp3");
                                                    if(track.getSrc().startsWith("http")){
                                                       download(track);
                                                    }else {
                                                        copyAssets(track.getSrc(),true);
                                                    }

                                                }catch (Exception e){

                                                }
                                            }
                                        }else {
                                            try {
                                                setOption = SET_AS_RINGTONE;
                                                ringtonename=track.getTitle()+" - "+suffix;
                                                outputfile = new File(pathfile,ringtonename+ ".mp3");
                                                if(track.getSrc().startsWith("http")){
                                                  download(track);
                                                }else {
                                                    copyAssets(track.getSrc(),true);
                                                }

                                            }catch (Exception e){
                                               Log.i("adslog", "onMenuItemClick: xception "+e.getMessage());
                                            }
                                        }
                                        return true;

                                    // Same steps as the ringtone choice, but with SET_AS_ALARM,
                                    // which setringtone turns into RingtoneManager.TYPE_ALARM.
                                    case R.id.menu_setasalarm:
                                        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                            MainActivity.requestForSpecificPermission(MainActivity.activity);
                                        } else {
                                            setOption = SET_AS_ALARM;
                                            ringtonename=track.getTitle()+" - "+suffix;
                                            outputfile = new File(pathfile,ringtonename+ ".mp3");
                                            if(track.getSrc().startsWith("http")){
                                               download(track);
                                            }else {
                                                copyAssets(track.getSrc(),true);
                                            }

                                        }
                                        return true;

                                    case R.id.menu_setasnotification:
                                        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                                            MainActivity.requestForSpecificPermission(MainActivity.activity);
                                        } else {
                                            try {
                                                // SET_AS_MSG makes setringtone write the uri as the
                                                // default notification sound (TYPE_NOTIFICATION).
                                                setOption = SET_AS_MSG;
                                                ringtonename=track.getTitle()+" - "+suffix;
                                                outputfile = new File(pathfile,ringtonename+ ".mp3");
                                                if(track.getSrc().startsWith("http")){
                                                   download(track);
                                                }else {
                                                    copyAssets(track.getSrc(),true);
                                                }

                                            }catch (Exception e){

                                            }
                                        }
                                        return true;

                                    // Returning false reports the item as not handled by this
                                    // listener.
                                    default:
                                        return false;
                                }
                            }
                        });

                        popupMenu.show();


                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is cast to Music, ad rows included; a type of 1 marks an ad row.
        if ( ((Music)itemsList.get(position) ).getType() == 1 ) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Loads its ad as soon as it is created by passing the container and two small native layout
     * ids to isAdsConfig.bukaNative; the adapter's context must be an Activity for that cast.
     */
    class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        boolean loaded;
        RelativeLayout layNative;
        NativeExpressAdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.native_ad_container);
            layNative = view.findViewById(R.id.layAds);

            layoutMax = R.layout.max_small_native;
            layoutNAdmob = R.layout.admob_small_native;
            isAdsConfig.bukaNative((Activity) context, layNative, layoutNAdmob, layoutMax);

        }
        /**
         * These fields are assigned in the constructor; they can be declared after it because they
         * carry no initializers.
         */
        int layoutMax;
        int layoutNAdmob;


    }

    /**
     * Static, so it holds only the row's views and no link to the adapter; all listeners are
     * attached in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativelayout;
        TextView musictitle;
        ImageView btndown,menuiv,btnfav;
        public ViewHolder(View itemView) {
            super(itemView);

            this.relativelayout = itemView.findViewById(R.id.cardView);
            this.musictitle = itemView.findViewById(R.id.musictitle);
            this.btndown = itemView.findViewById(R.id.download_btn);
            this.btnfav = itemView.findViewById(R.id.favorite_btn);
            this.menuiv = itemView.findViewById(R.id.menuiv);

        }
    }

    /**
     * The extension is everything after the last dot, so "/x/Rain - 3f9a1.mp3" gives "mp3", which
     * MimeTypeMap maps to "audio/mpeg". With no dot, lastIndexOf returns -1 and the whole string
     * is looked up. An unknown extension returns null.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = url.substring(url.lastIndexOf(".") + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime != null) {
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Registers the copied file as an audio row in MediaStore and, when setOption holds one of the
     * SET_AS codes, makes it the default sound of that kind. The row is flagged as ringtone,
     * notification and alarm whatever the choice. download calls it after every finished download,
     * so after a Share it only inserts the row.
     */
    private void setringtone() {

        Log.i("ringtoon", "setringtone: entri ");
        // The copy that copyAssets or download wrote into dirTarget. Only the branch for API 33 and
        // above reads this file; the older branch uses the outputfile set by the menu handler.
        String absolutePath = MainActivity.dirTarget.getAbsolutePath();
        File file = new File(absolutePath, ringtonename + ".mp3");
        Log.i("ringtoon", "setringtone: k "+file.getAbsolutePath());

        Uri uri;

        // In this branch the storage permission is checked again; if it is missing, only the
        // request is made, and no row is inserted and no tone is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
                MainActivity.requestForSpecificPermission(MainActivity.activity);
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, ringtonename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(outputfile.getAbsolutePath()));
                values.put(MediaStore.MediaColumns.SIZE, outputfile.length());
                values.put(MediaStore.Audio.Media.ARTIST, ringtonename);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                ContentResolver resolver = context.getContentResolver();

                Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Deleting any row with the same path before inserting keeps repeated sets of the
                // same file from piling up duplicate MediaStore rows. The uri of the new row is
                // what RingtoneManager receives below.
                resolver.delete(audioUri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{outputfile.getAbsolutePath()});
                uri = resolver.insert(audioUri, values);

                // Each target writes the same uri into a different system setting, and setOption 0
                // matches none of them, so nothing is set.
                if (setOption == SET_AS_RINGTONE) {
                    Log.i("ringtoon", "setringtone: setOption == SET_AS_RINGTONE ");
                    // Setting the ringtone
                    try {
                        // When WRITE_SETTINGS is not granted, checkSystemWritePermission opens the
                        // system screen and returns false. This attempt then ends with a toast,
                        // and the user has to pick the menu item again after allowing it.
                        if (checkSystemWritePermission()) {
                            Log.i("ringtoon", "setringtone: checsytem true ");

                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                            Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();

                        } else {
                            Log.i("ringtoon", "setringtone: checsytem true ");
                            Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
                    }
                } else if (setOption == SET_AS_ALARM) {
                    // Setting Alarm
                    try {
                        if (checkSystemWritePermission()) {
                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                            Toast.makeText(context, "Alarm Tone Set Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                    }

                } else if (setOption == SET_AS_MSG) {
                    // Setting the message tone
                    try {
                        if (checkSystemWritePermission()) {
                            Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                            Toast.makeText(context, "Notification Sound Set Successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.i("ringtoon", e.toString());
                        Toast.makeText(context, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else {

            // From API 33 the row points at the file rebuilt from dirTarget and ringtonename
            // rather than at outputfile, and any exception from the insert or the dispatch below
            // is caught by the outer catch and logged.
            String volumeName = MediaStore.getExternalVolumeNames(context).iterator().next();
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, ringtonename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(file.getAbsolutePath()));
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.Audio.Media.ARTIST, ringtonename);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                ContentResolver resolver = context.getContentResolver();

                Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                resolver.delete(audioUri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
                uri = resolver.insert(audioUri, values);


            if (setOption == SET_AS_RINGTONE) {
                try {
                    if (checkSystemWritePermission()) {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                        Toast.makeText(context, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    Log.i("ringtoon", e.toString());
                    Toast.makeText(context, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
                }
            } else if (setOption == SET_AS_ALARM) {
                try {
                    if (checkSystemWritePermission()) {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                        Toast.makeText(context, "Alarm Tone Set Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.i("ringtoon", e.toString());
                    Toast.makeText(context, "Unable to set as Alarm Tone ", Toast.LENGTH_SHORT).show();
                }
            } else if (setOption == SET_AS_MSG) {
                try {
                    if (checkSystemWritePermission()) {
                        Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG).show();
                         RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                        Toast.makeText(context, "Notification Sound Set Successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    Log.i("ringtoon", e.toString());
                    Toast.makeText(context, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
                }
            }
            }catch (Exception e){
                Log.e("adslog", "setringtone: exception 683MAA "+e.getMessage());
            }}
    }

    /**
     * Settings.System.canWrite tells whether the app may change system settings, which
     * setActualDefaultRingtoneUri needs; when it may not, the settings screen opens as a side
     * effect and false comes back.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = Settings.System.canWrite(context);
        if (!retVal) {
            openAndroidPermissionsMenu();
        }
        return retVal;
    }

    /**
     * The package: uri opens the write-settings page for this app instead of the general list.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Copies the asset at filename into dirTarget as ringtonename.mp3, so ringtonename must be set
     * first. It then optionally sets the copy as a tone and, if share is true, shares it. Without
     * storage permission it only requests it and copies nothing. The copy runs on the calling
     * thread.
     */
    public void copyAssets(String filename, Boolean setringtone) {
        if (!MainActivity.checkIfAlreadyhavePermission(MainActivity.activity)) {
            MainActivity.requestForSpecificPermission(MainActivity.activity);
        }else {
            // A Share runs quietly; only set-as choices show the start and finish toasts.
            if (!share) {
                Toast.makeText(MainActivity.activity, "Starting download...", Toast.LENGTH_SHORT).show();
            }

        MainActivity.progressLoader.show();
        AssetManager assetManager = MainActivity.activity.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {

            in = assetManager.open(filename);
            String path = MainActivity.dirTarget.getAbsolutePath();
            File outputDir = new File(path);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // The same name the menu handler gave outputfile, but built from dirTarget instead of
            // pathfile.
            File outFile = new File(path, ringtonename + ".mp3");
            out = new FileOutputStream(outFile);
            MainActivity.copyFile(in, out);

            in.close();
            out.flush();
            out.close();
            // The loader is dismissed 3000 ms after the copy, not when the tone or share step
            // ends. share is read when the runnable runs, so a menu choice made within those 3 s
            // decides whether the toast shows. new Handler() binds to the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!share) {
                        Toast.makeText(MainActivity.activity, "Download finished", Toast.LENGTH_SHORT).show();
                    }
                    MainActivity.progressLoader.dismiss();
                }
            }, 3000);

            // Runs only after the streams are closed, so setringtone sees the whole file and its
            // full length for the SIZE column.
            if (setringtone) {
                Log.i("ringtoon", "setringtone: ");
                setringtone();
            }
            if (share) {

                share(ringtonename+ ".mp3");
            }
        } catch (IOException e) {
            // When opening or writing fails, the loader is dismissed at once, the streams are
            // closed, and no tone or share step follows.
            Log.e("ringtoon", "Failed to copy asset file: " + filename, e);
            MainActivity.progressLoader.dismiss();
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            }
        }
    }

    /**
     * Hands the track's URL to KDDownloadFile with dirTarget as the directory. The rename,
     * setringtone and share happen later in onFinish, reading ringtonename, setOption and share as
     * they stand then, so a menu choice made before it fires decides the name and target.
     */
    public void download(Music track){
        new KDDownloadFile.Builder(MainActivity.activity).setUrl(track.getSrc())
                .setDirectory(MainActivity.dirTarget + "").setDownloadMessage(false).setListener(new KDDownloadListener() {
            @Override
            public void onFinish(String path, String name) {

                //rename the mp3 file
                File from      = new File(pathfile,name);
                // The downloaded file, looked up as pathfile/name, is renamed to ringtonename.mp3
                // in the directory passed to onFinish, so the later steps find it under the name
                // the menu chose.
                File to        = new File(path,ringtonename+ ".mp3");
                from.renameTo(to);

                // setringtone sets a tone only for a set-as choice; after a Share, setOption is 0.
                setringtone();
                // share looks the file up in pathfile, so the directory passed to onFinish must be
                // pathfile for it to find the renamed file.
                if (share) {
                share(ringtonename+ ".mp3");
                }
            }
        }).download();
    }

    /**
     * Sets outputfile to pathfile/name, registers the file in MediaStore with the same
     * delete-then-insert steps as setringtone, and offers the new content uri in an ACTION_SEND
     * chooser typed audio/mpeg.
     */
    public void share(String name) {
        outputfile = new File(pathfile,name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outputfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtonename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(outputfile.getAbsolutePath()));
        values.put(MediaStore.MediaColumns.SIZE, outputfile.length());
        values.put(MediaStore.Audio.Media.ARTIST, ringtonename);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        ContentResolver resolver = context.getContentResolver();

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        resolver.delete(audioUri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{outputfile.getAbsolutePath()});
        Uri uri = resolver.insert(audioUri, values);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("audio/mpeg");
        // The receiving app gets the MediaStore content uri from the insert above, not a file
        // path.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share songs..."));
    }

}
