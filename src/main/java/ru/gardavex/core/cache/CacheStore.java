/*
 * Declares a typed object cache: values are stored by key and read back by a reflective Type,
 * either directly or as an Observable.
 */
package ru.gardavex.core.cache;

import java.lang.reflect.Type;

import rx.Observable;

public interface CacheStore {

    <T> void put(String key, T value);

    <T> T get(String key, Type type);

    <T> Observable<T> obtain(String key, Type type);

    long size();

    void clear();
}
