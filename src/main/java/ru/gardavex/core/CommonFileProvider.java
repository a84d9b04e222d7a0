/*
 * Builds content URIs for files through the AndroidX FileProvider, using the package name plus
 * ".provider" as the authority.
 */
package ru.gardavex.core;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class CommonFileProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, getAuthority(context), file);
    }
}
