package com.dorvinex.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtils {

    private static final String[] permissions = {
            "android.permission.INTERNET",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
    };

    /**
     * @param context used to check the permission.
     * @return boolean. True if the application can access the SD card.
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission to read/write to the SD card.
     *
     * @param activity Instance of the calling AppCompatActivity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestStoragePermission(AppCompatActivity activity, int requestCode) {
        // Activity.requestPermissions exists only from API 23, so callers must check the SDK
        // version first; the answer arrives in onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

}
