/*
 * Receives the media scanner's callback once a file has been scanned and writes the path and the
 * content uri it got to the log; nothing else is done with them.
 */
package app.chess.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs where the media scanner listed a saved image.
 */
public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The uri is null when the file was not added to the media store, and then the log shows
        // "null".
        Log.i("MediaScanListener", "scanned " + path + " -> " + uri);
    }
}
