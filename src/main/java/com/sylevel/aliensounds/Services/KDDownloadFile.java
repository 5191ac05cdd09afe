/*
 * Downloads one URL into a folder on a new background thread. It is configured through the nested
 * Builder, whose download call creates an instance and starts it at once. The worker takes the
 * file name from the URL path, saves the body only for an HTTP 200 reply, then posts the finish
 * toast and the listener call to the main looper. Any IOException is logged and becomes a failure
 * toast instead. The fields are final copies of the builder's values, so changing the builder
 * afterwards does not affect a download already started.
 */
package com.sylevel.aliensounds.Services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sylevel.aliensounds.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL off the main thread into a directory, under the file name the URL ends in, then
 * tells its listener on the main thread. A failed download says so and tells no listener.
 */
public class KDDownloadFile {
    private final Activity activity;
    private final String url;
    private final String directory;
    private final boolean downloadMessage;
    private final KDDownloadListener listener;

    private KDDownloadFile(Builder builder) {
        this.activity = builder.activity;
        this.url = builder.url;
        this.directory = builder.directory;
        this.downloadMessage = builder.downloadMessage;
        this.listener = builder.listener;
    }

    private void start() {
        // Bound to the main looper, so posts from the worker run on the UI thread whichever thread
        // created the Handler.
        Handler main = new Handler(Looper.getMainLooper());
        if (downloadMessage) {
            Toast.makeText(activity, "Starting download...", Toast.LENGTH_SHORT).show();
        }
        new Thread(() -> {
            try {
                URL source = new URL(url);
                String name = new File(source.getPath()).getName();
                save(source, new File(directory, name));
                // Posted only after save returns, and save returns only once both streams are
                // closed, so the listener sees a complete file.
                main.post(() -> {
                    if (downloadMessage) {
                        Toast.makeText(activity, "Download finished", Toast.LENGTH_SHORT).show();
                    }
                    if (listener != null) {
                        listener.onFinish(directory, name);
                    }
                });
            } catch (IOException e) {
                Log.e("KDDownloadFile", "download failed: " + url, e);
                main.post(() -> Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private void save(URL source, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) source.openConnection();
        try {
            // Any status other than 200 fails before the target file is opened, so no empty file
            // is left behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Creates any missing folders on the path to the target.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                MainActivity.copyFile(in, out);
            }
        } finally {
            // The finally block releases the connection on success, on a bad status and on stream
            // errors alike.
            connection.disconnect();
        }
    }

    public static class Builder {
        private final Activity activity;
        private String url;
        private String directory;
        private boolean downloadMessage;
        private KDDownloadListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setDownloadMessage(boolean downloadMessage) {
            this.downloadMessage = downloadMessage;
            return this;
        }

        public Builder setListener(KDDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Creates and starts a download at once. Calling download again on the same Builder starts
         * a second, independent download.
         */
        public void download() {
            new KDDownloadFile(this).start();
        }
    }
}
