package accountx;

import android.util.LruCache;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ResponseCache {
    static final wf[] delegatedProperties = new wf[]{(wf) vm.a(new vk(vm.a( ResponseCache.class), "mLruCache", "getMLruCache()Landroid/util/LruCache;"))};
    public final static Companion Companion = new Companion((vb) null);

    private static final Object lock = new Object();

    private SparseArray<List<String>> keysByGroup;
    private HashMap<String, WeakReference<CachedBitmap>> weakReferences;
    private bf diskCache;
    private final to lazyLruCache;

    /**
     * Lets the anonymous LruCache subclass reach the weak-reference map when an entry is evicted.
     */
    public static final HashMap getWeakReferences(ResponseCache cache) {
        return cache.weakReferences;
    }

    /**
     * The LruCache is created on first use, not in the constructor.
     */
    private final LruCache<String, List<CachedBitmap>> getLruCache() {
        to lazyLruCache = this.lazyLruCache;
        wf prop = delegatedProperties[0];
        return (LruCache) lazyLruCache.a();
    }

    /**
     * Group 0 clears the whole cache. Any other group removes only the keys recorded for it from
     * both the LRU and the weak map. An unknown group does nothing. The lock is static, so it is
     * shared by every instance. Exceptions are printed and swallowed.
     */
    public final void evictGroup(int group) {
        synchronized (lock) {
            try {
                if (group == 0) {
                    /**
                     * 如果group为0，则清空全部缓存
                     */
                    if (getLruCache().size() > 0) {
                        getLruCache().evictAll();
                    }

                    weakReferences.clear();
                    keysByGroup.clear();
                    tv unit = tv.a;
                } else {
                    List<String> cacheKeys = keysByGroup.get(group);
                    if (cacheKeys != null) {
                        for (String key : cacheKeys) {
                            getLruCache().remove(key);
                            weakReferences.remove(key);
                        }

                        keysByGroup.remove(group);
                        tv unit = tv.a;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv unit = tv.a;
            }
        }
    }

    public ResponseCache(File saveDir, long saveLimit) {
        vd.b(saveDir, "saveDir");
        weakReferences = new HashMap();
        keysByGroup = new SparseArray();
        lazyLruCache = tp.a( (ut) (new ut() {
            @Override
            public java.lang.Object a() {
                return create();
            }

            public final LruCache<String, List<CachedBitmap>> create() {
                // The budget is a tenth of the max heap, in KB. For example, a 256 MB heap gives
                // 262144 KB, so the cap is 26214 KB.
                int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                int cacheSize = maxMemory / 10;
                return (LruCache) (new LruCache(cacheSize) {
                    protected int weigh(String key, List<CachedBitmap> value) {
                        vd.b(key, "key");
                        vd.b(value, "value");
                        int result = 0;

                        CachedBitmap it;
                        // Sums the byte size of every bitmap in the list.
                        for (Iterator iter = value.iterator(); iter.hasNext(); result += it.getByteSize()) {
                            it = (CachedBitmap) iter.next();
                        }

                        // Weight is in KB to match the budget and is truncated, so a list under
                        // 1024 bytes weighs 0.
                        return result / 1024;
                    }

                    protected void onEntryEvicted(boolean evicted, String key, List<CachedBitmap> oldValue, List<CachedBitmap> newValue) {
                        vd.b(key, "key");
                        // Only true evictions count, not replacements or explicit removes. A
                        // single bitmap that is not recycled stays reachable by weak reference
                        // under the same key. Lists of several bitmaps are dropped.
                        if (evicted) {
                            if (oldValue != null) {
                                if (oldValue.size() == 1 && !((CachedBitmap) oldValue.get(0)).isRecycled()) {
                                    ResponseCache.getWeakReferences(ResponseCache.this).put(key, new WeakReference(oldValue.get(0)));
                                }
                            }
                        }

                    }

                    // Android LruCache calls this hook; it forwards to the typed version.
                    public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                        onEntryEvicted(evicted, (String) key, (List) oldValue, (List) newValue);
                    }

                    // Android LruCache calls this to weigh entries against the KB budget.
                    public int sizeOf(Object key, Object value) {
                        return this.weigh((String) key, (List) value);
                    }
                });
            }
        }));

        try {
            // The directory is created before the disk cache opens. If opening fails with
            // IOException, diskCache stays null.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            this.diskCache = bf.a(saveDir, 1, 2, saveLimit);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(vb marker) {
            this();
        }
    }
}
