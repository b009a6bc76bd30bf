/*
 * Runs the download off the main thread: doInBackground copies the HTTP response body to a file in
 * the given folder and returns its path, then onPostExecute, on the main thread, passes that path
 * or null to the activity.
 */
package com.dorvinex.common.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorvinex.common.ui.GamesBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PGN file given by URL into a folder, keeping the URL's file name, and hands the
 * local path to the games browser through onMessage (null when the download failed). Parameters:
 * the URL and the folder.
 */
public class UrlDownloadTask extends AsyncTask<Object, Integer, String> {
    private final GamesBrowserActivity activity;

    public UrlDownloadTask(GamesBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {
        String url = (String) params[0];
        String folder = (String) params[1];
        // The name is the URL's last path segment, e.g. ".../games/club.pgn" gives "club.pgn";
        // with no segment "download.pgn" is used. An existing file of that name is overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download.pgn";
        }
        File file = new File(folder, name);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 ends with null before a file is opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // Reached only after the whole body is copied and both streams are closed; an
            // IOException anywhere gives null instead.
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        activity.onMessage(path);
    }
}
