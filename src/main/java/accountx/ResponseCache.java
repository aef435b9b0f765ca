/*
 * Caches decoded bitmaps in two tiers: an in-memory LRU sized to a tenth of the heap, and a
 * DiskLruCache of the encoded bytes. put() stores in both. get(), when memory is allowed, tries
 * the LRU and then weak references to entries the LRU evicted for size; otherwise it decodes from
 * disk and puts the result back into memory. All memory-tier state (the LRU, the weak-reference
 * map and the group index) is guarded by one static lock shared by every instance, while disk
 * access runs outside it. If the disk cache cannot be opened, the cache works from memory alone.
 */
package accountx;

import com.jakewharton.disklrucache.DiskLruCache;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ResponseCache {
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass( ResponseCache.class), "mLruCache", "getMLruCache()Landroid/util/LruCache;"))};
    public final static Companion Companion = new Companion(null);

    /**
     * Static, so it is shared across every ResponseCache, not held per instance.
     */
    private static final Object lock = new Object();

    /**
     * Maps a group number to the keys that belong to it, for evictGroup().
     */
    private SparseArray<List<String>> keysByGroup;
    /**
     * Holds entries the LRU pushed out for size, so a bitmap still referenced elsewhere can be
     * found until the garbage collector reclaims it.
     */
    private HashMap<String, WeakReference<CachedBitmap>> weakReferences;
    private DiskLruCache diskCache;
    private final Lazy lazyLruCache;

    public static final HashMap getWeakReferences(ResponseCache cache) {
        return cache.weakReferences;
    }

    private final LruCache<String, List<CachedBitmap>> getLruCache() {
        return (LruCache) this.lazyLruCache.getValue();
    }

    public final void evictGroup(int group) {
        synchronized (lock) {
            try {
                // Order matters: evictAll() reports each entry as evicted, which adds it to
                // weakReferences, so the map is cleared afterwards to drop those too.
                if (group == 0) {
                    /**
                     * 如果group为0，则清空全部缓存
                     */
                    if (getLruCache().size() > 0) {
                        getLruCache().evictAll();
                    }

                    weakReferences.clear();
                    keysByGroup.clear();
                } else {
                    List<String> cacheKeys = keysByGroup.get(group);
                    if (cacheKeys != null) {
                        for (String key : cacheKeys) {
                            // remove() reports the entry as not evicted, so it adds no weak
                            // reference; the explicit remove on the next line drops any older one.
                            getLruCache().remove(key);
                            weakReferences.remove(key);
                        }

                        keysByGroup.remove(group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bitmap stored under key: from memory (the LRU, then the weak references of evicted
     * entries) when useMemory is set, else decoded from the disk cache and kept in memory again.
     * Null when neither holds it.
     */
    public final Bitmap get(String key, boolean useMemory) {
        if (useMemory) {
            synchronized (lock) {
                List<CachedBitmap> cached = getLruCache().get(key);
                // Only single-bitmap lists count as a hit; an empty or longer list falls through
                // to the weak references.
                CachedBitmap hit = cached != null && cached.size() == 1 ? cached.get(0) : null;
                if (hit == null) {
                    WeakReference<CachedBitmap> ref = weakReferences.get(key);
                    hit = ref != null ? ref.get() : null;
                }
                // A recycled bitmap is treated as a miss and falls through to disk.
                if (hit != null && !hit.isRecycled()) {
                    return hit.getBitmap();
                }
            }
        }
        if (diskCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(key));
            if (snapshot == null) {
                return null;
            }
            byte[] data;
            try {
                // The snapshot is closed even when reading fails; an IOException makes get()
                // return null.
                data = readAll(snapshot.getInputStream(0));
            } finally {
                snapshot.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                putMemory(key, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Keeps the bitmap in memory and its encoded bytes on disk; the disk entry's second value is
     * the key, the name of the bitmap.
     */
    public final void put(String key, byte[] data, Bitmap bitmap) {
        putMemory(key, bitmap);
        if (diskCache == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = diskCache.edit(diskKey(key));
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // The cache is opened with two values per entry, so index 1 is filled alongside the
            // bytes at index 0.
            editor.set(1, key);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void putMemory(String key, Bitmap bitmap) {
        synchronized (lock) {
            // Replacing an existing key reports the old list as not evicted, so it does not land
            // in weakReferences.
            getLruCache().put(key, Collections.singletonList(new CachedBitmap(bitmap)));
            // Drops a stale weak entry for the key, so the map does not hold an older bitmap
            // alongside the new one.
            weakReferences.remove(key);
        }
    }

    // DiskLruCache keys are limited to [a-z0-9_-], so the key is stored as its MD5 in hex.
    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, which gives
            // a 32-character key.
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public ResponseCache(File saveDir, long saveLimit) {
        Intrinsics.checkParameterIsNotNull(saveDir, "saveDir");
        weakReferences = new HashMap();
        keysByGroup = new SparseArray();
        lazyLruCache = LazyKt.lazy(new Function0() {
            @Override
            public java.lang.Object invoke() {
                return create();
            }

            public final LruCache<String, List<CachedBitmap>> create() {
                // Sizes are in kilobytes: with a 256 MB heap, maxMemory is 262144 KB and the cache
                // holds 26214 KB.
                int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                int cacheSize = maxMemory / 10;
                return new LruCache(cacheSize) {
                    protected int weigh(String key, List<CachedBitmap> value) {
                        Intrinsics.checkParameterIsNotNull(key, "key");
                        Intrinsics.checkParameterIsNotNull(value, "value");
                        int result = 0;

                        CachedBitmap it;
                        for (Iterator iter = value.iterator(); iter.hasNext(); result += it.getByteSize()) {
                            it = (CachedBitmap) iter.next();
                        }

                        // Divides the summed byte sizes of the list by 1024 to match the kilobyte
                        // limit; a bitmap under 1 KB weighs 0.
                        return result / 1024;
                    }

                    protected void onEntryEvicted(boolean evicted, String key, List<CachedBitmap> oldValue, List<CachedBitmap> newValue) {
                        Intrinsics.checkParameterIsNotNull(key, "key");
                        // Only size-driven evictions of a single, unrecycled bitmap are kept as
                        // weak references; removals and replacements are dropped.
                        if (evicted) {
                            if (oldValue != null) {
                                if (oldValue.size() == 1 && !oldValue.get(0).isRecycled()) {
                                    ResponseCache.getWeakReferences(ResponseCache.this).put(key, new WeakReference(oldValue.get(0)));
                                }
                            }
                        }

                    }

                    public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                        onEntryEvicted(evicted, (String) key, (List) oldValue, (List) newValue);
                    }

                    public int sizeOf(Object key, Object value) {
                        return this.weigh((String) key, (List) value);
                    }
                };
            }
        });

        try {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // App version 1, two values per entry (the encoded bytes and the key) and saveLimit
            // bytes on disk; if opening fails, diskCache stays null.
            this.diskCache = DiskLruCache.open(saveDir, 1, 2, saveLimit);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
