/*
 * Provides static helpers for text files and streams. Write replaces a file's contents with a
 * string, the read methods return contents as one string or null, and copy moves bytes between
 * streams. The remaining methods truncate a file and close resources. Most methods log an
 * IOException through android.util.Log and return instead of throwing; copy alone passes it to the
 * caller.
 */
package ru.gardavex.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Основные функции для работы с файлами.
 */
public class IOUtil {

    private static final String TAG = "IOUtil";

    private static final int BUFFER_SIZE = 4096;

    public static void write(String filePath, String line) {
        write(new File(filePath), line);
    }

    public static void write(File file, String line) {
        BufferedWriter bufferedWriter = null;
        try {
            // Creates the file if it is absent; an existing file is still overwritten, because
            // FileWriter without append truncates it.
            file.createNewFile();

            bufferedWriter = new BufferedWriter(new FileWriter(file), BUFFER_SIZE);
            bufferedWriter.write(line);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Flush and close run even after a failed write, but only if the writer was opened.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Line terminators are dropped, so a file holding the lines a and b reads as "ab". Returns
     * null for a missing or unreadable file and for an empty one.
     */
    public static String read(File file) {
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            reader = new BufferedReader(new FileReader(file), BUFFER_SIZE);
            sb = new StringBuilder();

            while (reader.ready()) {
                sb.append(reader.readLine());
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return sb == null || sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Same rules as read(File), but reads to the end of the stream, since ready() is false while
     * data is still on its way. The stream is closed here, not by the caller.
     */
    public static String read(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuilder sb = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream), BUFFER_SIZE);
            sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return sb == null || sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Returns the number of bytes copied. Neither stream is closed here.
     */
    public static long copy(final InputStream is, final OutputStream os) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long filesize = 0L;
        for (; ; ) {
            int rd = is.read(buf);
            if (rd == -1) {
                break;
            }
            os.write(buf, 0, rd);
            // Flushing after every chunk of up to 4096 bytes pushes data out as it arrives, at the
            // cost of extra write calls.
            os.flush();
            filesize += rd;
        }
        return filesize;
    }

    /**
     * Truncates the file to zero length, creating it if it is absent. Returns false only when the
     * file cannot be opened for writing, such as when the path is a directory.
     */
    public static boolean clearFile(File file) {
        try {
            PrintWriter writer = new PrintWriter(file);
            writer.print("");
            writer.close();

            return true;
        } catch (FileNotFoundException e) {
        }
        return false;
    }

    /**
     * Null entries are skipped and close errors are swallowed, so one failing resource does not
     * stop the rest from closing.
     */
    public static void closeSilently(Closeable... c) {
        for (Closeable closeable : c) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                // ошибки закрытия игнорируются
            }
        }
    }
}
