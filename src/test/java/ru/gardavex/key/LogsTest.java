/*
 * Checks sharing and clearing of logs from the start screen's menu. With the storage permission
 * granted, a logged line reaches the file behind the shared content URI, and clearing removes it.
 * Without the permission, the menu only asks for it and, once the request is denied, starts
 * nothing.
 */
package ru.gardavex.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.gardavex.core.CommonFileProvider;
import ru.gardavex.key.di.DIContext;
import ru.gardavex.log.SLog;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /**
     * Shares the logs from the start screen's menu; returns the text of the file that the shared
     * content URI stands for, after checking that the provider serves it.
     */
    private static String shareAndRead(Activity start) throws Exception {
        shadowOf(start).clickMenuItem(R.id.action_share_logs);
        // nextIntent polls for about two seconds, so the chooser may be started from the app's
        // background thread.
        Intent chooser = AppStartTest.nextIntent(start);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(CommonFileProvider.getAuthority(start), uri.getAuthority());

        // prepareLogs is called again to get the file behind the URI; the cursor checks below
        // confirm that the provider serves a file of the same name and length.
        File file = DIContext.instance().app().logInteractor().prepareLogs().toBlocking().first();
        try (Cursor cursor = start.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Reads the prepared file directly as UTF-8 instead of going through the provider.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Activity startScreenWithStorage() throws Exception {
        // Granting the storage permission first keeps the share action from stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return StartScreenActivityTest.startScreen();
    }

    @Test
    public void loggedLinesAreSharedThroughProvider() throws Exception {
        Activity start = startScreenWithStorage();
        SLog.i("LogsTest", "line %s", 42);

        String log = shareAndRead(start);
        assertTrue(log.contains("I/LogsTest"));
        assertTrue(log.contains("line 42"));
    }

    @Test
    public void clearEmptiesTheLog() throws Exception {
        Activity start = startScreenWithStorage();
        SLog.i("LogsTest", "line %s", 42);

        // Clearing comes between logging and sharing, so the shared file must no longer hold the
        // line.
        shadowOf(start).clickMenuItem(R.id.action_clear_logs);

        assertFalse(shareAndRead(start).contains("line 42"));
    }

    @Test
    public void withoutStoragePermissionAsksAndSharesNothing() throws Exception {
        Activity start = StartScreenActivityTest.startScreen();

        shadowOf(start).clickMenuItem(R.id.action_share_logs);

        // requestPermissions starts an intent with ACTION_REQUEST_PERMISSIONS, so the request
        // shows up as the next started intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppStartTest.nextIntent(start).getAction());
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Hands back PERMISSION_DENIED for the request, as Android does after the user refuses.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // nextIntent returns null after about two seconds of polling, which shows that no chooser
        // followed the denial.
        assertNull(AppStartTest.nextIntent(start));
    }
}
