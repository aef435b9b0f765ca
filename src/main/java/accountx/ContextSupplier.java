/*
 * Zero-argument Kotlin function that CacheConfig's lazy delegate invokes to get the application
 * context of the stored context.
 */
package accountx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;

final class ContextSupplier extends Lambda implements Function0 {

  final Context context;

  ContextSupplier(Context context) {
    super(0);
    this.context = context;
  }

  @Override
  public Object invoke() {
    return getAppContext();
  }

  public final Context getAppContext() {
    // A null context gives null instead of throwing.
    return context != null ? context.getApplicationContext() : null;
  }
}
