/*
 * Shows a promotion as a dialog on top of an activity whose own content is the same layout. The
 * dialog loads its image from SettingAds.IMAGE_PROMOTE_FLOATING with Picasso. Tapping the image
 * opens SettingAds.LINK_PROMOTE_FLOATING with an ACTION_VIEW intent and finishes the activity,
 * while the close button only dismisses the dialog.
 */
package com.sylevel.aliensounds.isConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sylevel.aliensounds.R;
import com.squareup.picasso.Picasso;

public class InterPromoteActivity extends Activity {

    /**
     * Static, so the values are shared across instances and overwritten from SettingAds each time
     * a dialog is built.
     */
    static String LINK, GAMBAR;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_inters);
        myCustomAlertDialog alertDialog = new myCustomAlertDialog(InterPromoteActivity.this);
        alertDialog.show();
    }

    /**
     * A non-static inner class, so startActivity and finish below resolve to the enclosing
     * activity, not to the dialog.
     */
    private class myCustomAlertDialog extends AlertDialog {
        protected myCustomAlertDialog(final Context context) {
            super(context);

            final View content = getLayoutInflater().inflate(R.layout.activity_promote_inters, null);
            setView(content);
            final ImageView image = content.findViewById(R.id.promoteImage);
            Button close = content.findViewById(R.id.closeAds);

            LINK = SettingAds.LINK_PROMOTE_FLOATING;
            GAMBAR = SettingAds.IMAGE_PROMOTE_FLOATING;
            Picasso.get().load(GAMBAR).into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(LINK);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    finish();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only the dialog; the activity stays open behind it.
                    dismiss();
                }
            });
        }
    }
}
