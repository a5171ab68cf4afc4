package com.dalvaria.ghost.in.photo;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs each saved picture once the media scanner has added it. The activity argument is ignored.
 */
public class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {

    ScanCompletionListener(EditPhoto editPhoto) {}

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + " -> uri=" + uri);
    }
}
