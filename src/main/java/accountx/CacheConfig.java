/*
 * Holds cache settings fixed at construction: 50 MiB disk and memory limits, a base directory
 * taken from the context's cache directory, and the subdirectory names "/cache" and "/image". The
 * context is resolved lazily through ContextSupplier, so getContext returns the passed context's
 * application context, or null when none was given.
 */
package accountx;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.File;

public final class CacheConfig {

  /**
   * Kotlin reflection metadata for the lazily delegated sContext property.
   */
  static final KProperty[] delegatedProperties = {Reflection.property1(
      new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CacheConfig.class),
          "sContext",
          "getSContext()Landroid/content/Context;"))};


  /**
   * Runs ContextSupplier once, on the first getContext call, and keeps its result for later calls.
   */
  private final Lazy contextLazy;

  private long maxDiskSize;
  private long maxMemorySize;
  private String cacheDirPath;
  private String cacheSubDir;
  private String imageSubDir;

  /**
   * False unless the two-argument constructor sets it.
   */
  private boolean debugMode;

  public CacheConfig(Context context) {
    this.contextLazy = LazyKt.lazy(new ContextSupplier(context));
    // 52428800 bytes is 50 × 1024 × 1024, i.e. 50 MiB; the private size and path fields are
    // assigned only in this constructor.
    this.maxDiskSize = 52428800L;
    this.maxMemorySize = 52428800L;
    String path = null;
    if (context != null) {
      File file = context.getCacheDir();
      if (file != null) {
        path = file.getAbsolutePath();
      }
    }
    // Reached when context is null or getCacheDir returns null, so cacheDirPath is never null.
    if (path == null) {
      path = "/storage/emulated/0/box";
    }

    this.cacheDirPath = path;
    this.cacheSubDir = "/cache";
    this.imageSubDir = "/image";
  }

  /**
   * The flag only sets debugMode; everything else matches the one-argument constructor.
   */
  public CacheConfig(Context context, boolean debugMode) {
    this(context);
    this.debugMode = debugMode;
  }

  public final Context getContext() {
    return (Context) this.contextLazy.getValue();
  }

  public final boolean isDebugMode() {
    return this.debugMode;
  }

  public final long getMaxDiskSize() {
    return this.maxDiskSize;
  }

  public final long getMaxMemorySize() {
    return this.maxMemorySize;
  }

  public final String getCacheDirPath() {
    return this.cacheDirPath;
  }

  public final String getCacheSubDir() {
    return this.cacheSubDir;
  }

  public final String getImageSubDir() {
    return this.imageSubDir;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * Companion has no members; this single shared instance is made through the marker constructor.
   */
  public static final Companion COMPANION = new Companion(null);
}
