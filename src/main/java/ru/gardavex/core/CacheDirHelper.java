package ru.gardavex.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CacheDirHelper {
    private static File cacheDir;

    public static File getCacheDir(Context context) {
        // The first directory chosen is cached for the whole process, so later changes in storage
        // state are not seen.
        if (cacheDir != null) return cacheDir;

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteAvailable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteAvailable = false;
        }

        // External storage is used only when it is both readable and writable; a read-only mount
        // falls back to the app cache.
        if (mExternalStorageAvailable && mExternalStorageWriteAvailable) {
            Log.e("CacheDirHelper", "External");
            File sdcard = new File(Environment.getExternalStorageDirectory(), ".starline");
            cacheDir = new File(sdcard, "cache");
        } else {
            Log.e("CacheDirHelper", "Internal");
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }
}
