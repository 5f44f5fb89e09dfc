/*
 * Keeps one process-wide bitmap cache behind a lazily created singleton. getInstance is
 * synchronized, so two first calls cannot create two caches.
 */
package com.ixvivik.qihua.collect;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * App-wide memory cache of bitmaps by key, using an eighth of the heap; the least recently used go
 * first.
 */
public class LruCacheUtil {

    private static LruCacheUtil instance;
    private final LruCache<String, Bitmap> cache;

    private LruCacheUtil() {
        // Sizes are counted in KB. With a 256 MB heap the limit is 32768 KB, and sizeOf charges
        // each bitmap its byte count divided by 1024.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized LruCacheUtil getInstance() {
        if (instance == null) {
            instance = new LruCacheUtil();
        }
        return instance;
    }

    public Bitmap getBitmapFromCache(String key) {
        return cache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so a second put for the same key does not replace the cached
        // bitmap.
        if (getBitmapFromCache(key) == null) {
            cache.put(key, bitmap);
        }
    }
}
