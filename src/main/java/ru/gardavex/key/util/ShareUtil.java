package ru.gardavex.key.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import ru.gardavex.core.CommonFileProvider;
import ru.gardavex.key.R;

/**
 * Hands a file to another app through a chooser, as a content URI of CommonFileProvider that the
 * receiver may read.
 */
public class ShareUtil {

    public static void share(Activity activity, File file) {
        Uri uri = CommonFileProvider.getUriForFile(activity, file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser opens every time, titled with the share_logs string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_logs)));
    }
}
