package ru.gardavex.log.timber;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;

import timber.log.Timber;

/**
 * Appends every log line to one file in the app's external files dir (the internal files dir when
 * there is no external storage), so the logs can be handed on with prepareLogFile and wiped with
 * clearLog.
 */
public class FileTree extends Timber.Tree {

    public static final String DIR = "logs";
    private static final String FILE_NAME = "log.txt";
    /**
     * Indexed by Log priority: 2 (VERBOSE) gives 'V' up to 7 (ASSERT) giving 'A'; 0 and 1 give
     * '?', and anything above 7 throws.
     */
    private static final String PRIORITIES = "??VDIWEA";

    private final File file;
    /**
     * SimpleDateFormat is not thread-safe; it is only used under this object's lock.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    private Writer writer;

    public FileTree(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DIR);
        }
        this.file = new File(dir, FILE_NAME);
    }

    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        Thread thread = Thread.currentThread();
        // Priority 4, tag "Net", thread "main" with id 1 gives "<time> I/Net (main:1): <message>".
        String line = String.format("%s %s/%s (%s:%s): %s\n", df.format(new Date()),
                PRIORITIES.charAt(priority), tag, thread.getName(), thread.getId(), message);
        try {
            open().write(line);
            // Written through at once, so a crash does not lose the lines before it.
            writer.flush();
        } catch (IOException e) {
            // The failed line is lost; the next log call reopens the file.
            close();
        }
    }

    /**
     * Emits the log file with every line logged so far; it exists even when nothing was logged.
     */
    public Observable<File> prepareLogFile() {
        return Observable.fromCallable(() -> {
            synchronized (this) {
                // Opening creates the file, and the flush pushes out any buffered lines.
                open().flush();
                return file;
            }
        });
    }

    /**
     * Empties the log file; lines logged afterwards start it again.
     */
    public synchronized void clearLog() {
        close();
        try {
            new FileWriter(file, false).close();
        } catch (IOException ignored) {
            // Nothing to clear when the file cannot be written.
        }
    }

    private Writer open() throws IOException {
        if (writer == null) {
            // The internal fallback dir may not exist yet; a failed mkdirs shows up as an
            // IOException from FileWriter.
            file.getParentFile().mkdirs();
            writer = new FileWriter(file, true);
        }
        return writer;
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
                // The writer is dropped either way.
            }
            writer = null;
        }
    }
}
