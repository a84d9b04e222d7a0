/*
 * Stores arbitrary objects as Gson JSON in a disk cache kept under a "heap" subdirectory, giving
 * each entry a 12-hour refresh time and a 24-hour expiry. Every public method first calls init,
 * which creates the cache lazily and tries again after a failure. When init fails, the method
 * quietly does nothing or returns null or 0. Errors while writing or reading are printed and
 * swallowed, so callers see a missing value instead of an exception.
 */
package ru.gardavex.core.cache;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import ru.gardavex.core.IOUtil;

import rx.Observable;

public class CacheStoreImpl implements CacheStore {


    private final File cacheDir;
    private final int maxCacheSizeInBytes;
    private final Gson gson;
    /**
     * Stays null until initialize succeeds, because it is assigned only afterwards. A failed start
     * therefore leaves it null, and the next call tries again.
     */
    private Cache cache;

    public CacheStoreImpl(File cacheDir, int maxCacheSizeInBytes) {
        this.cacheDir = new File(cacheDir, "heap");
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
        this.gson = new Gson();
        init();
    }


    private boolean init() {
        try {
            if (cache == null) {
                Cache created = new DiskBasedCache(cacheDir, maxCacheSizeInBytes);
                created.initialize();
                cache = created;
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public <T> void put(String key, T value) {
        if (!init()) {
            return;
        }
        if (key == null) {
            return;
        }
        ByteArrayOutputStream outputStream = null;
        OutputStreamWriter streamWriter = null;
        try {
            outputStream = new ByteArrayOutputStream();
            streamWriter = new OutputStreamWriter(outputStream);
            // Serializes by the value's runtime class, so fields of subclasses are kept. A null
            // value throws here, and the exception is caught below.
            gson.toJson(value, value.getClass(), streamWriter);
            // Flushing moves the writer's buffered characters into the byte stream; without it,
            // toByteArray could miss the end of the JSON.
            streamWriter.flush();
            byte[] data = outputStream.toByteArray();
            long now = System.currentTimeMillis();
            Cache.Entry entry = new Cache.Entry();
            entry.data = data;
            entry.etag = null;
            // 43,200,000 ms is 12 hours and 86,400,000 ms is 24 hours, both counted from now.
            entry.softTtl = now + 43200000;
            entry.ttl = now + 86400000;
            entry.serverDate = now;
            entry.responseHeaders = null;
            cache.put(key, entry);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IOUtil.closeSilently(outputStream);
            IOUtil.closeSilently(streamWriter);
        }
    }


    @Override
    public <T> Observable<T> obtain(String key, Type type) {
        // defer postpones the disk read and parse until subscription, and repeats them for each
        // subscriber.
        return Observable.defer(() -> Observable.just((T) get(key, type)));
    }

    @Override
    public <T> T get(String key, Type type) {
        if (!init()) {
            return null;
        }

        JsonReader reader = null;
        try {
            Cache.Entry entry = cache.get(key);
            if (entry == null) {
                return null;
            }
            reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(entry.data), Charset.forName("utf-8")));
            // Passing a Type rather than a Class lets generic types such as lists deserialize with
            // their element type.
            return gson.fromJson(reader, type);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IOUtil.closeSilently(reader);
        }
        return null;
    }

    @Override
    public long size() {
        if (!init()) {
            return 0;
        }
        // Sums the sizes of the files on disk under the heap directory, recursing into subfolders,
        // rather than asking the cache for its size.
        return folderSize(cacheDir);
    }

    private static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    @Override
    public void clear() {
        if (!init()) {
            return;
        }
        cache.clear();
    }
}
