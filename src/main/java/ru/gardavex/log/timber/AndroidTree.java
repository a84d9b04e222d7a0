/*
 * Timber tree that prefixes each message with the current thread name and id, then writes it to
 * the Android log, using Log.wtf for ASSERT and Log.println otherwise. Messages of 4000 characters
 * or more are split at newlines, then into chunks of at most 4000 characters.
 */
package ru.gardavex.log.timber;

import android.util.Log;

import timber.log.Timber;

public class AndroidTree extends Timber.DebugTree {

    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        message = String.format("(%s:%s) %s", Thread.currentThread().getName(), Thread.currentThread().getId(), message);
        if (message.length() < MAX_LOG_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
            return;
        }
        // Split long messages by lines, then into chunks that fit the logcat limit
        for (int i = 0, length = message.length(); i < length; ) {
            int newline = message.indexOf('\n', i);
            // The last line has no newline, so it runs to the end of the message.
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                String part = message.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);
                }
                i = end;
            } while (i < newline);
            // Skips the newline character itself, which belongs to no chunk.
            i++;
        }
    }
}
