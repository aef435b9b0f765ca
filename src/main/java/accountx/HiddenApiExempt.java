/*
 * On Android P and later, finds VMRuntime and its setHiddenApiExemptions method once, at class
 * load, by calling Class.forName and getDeclaredMethod reflectively instead of directly.
 * exemptApis passes signature prefixes to that method on the runtime object. exemptAllOnce applies
 * the prefix covering every class, at most once per process.
 */
package accountx;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class HiddenApiExempt {

    private static Method exemptionsMethod;
    private static Object vmRuntime;

    static {
        // On older releases both fields stay null, so exemptApis returns false there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                //反射得到一些方法
                Method forNameMethod = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethodMethod = Class.class.getDeclaredMethod(
                        "getDeclaredMethod", String.class, Class[].class);
                Class vmRuntimeClass = (Class) forNameMethod.invoke(null, "dalvik.system.VMRuntime");

                Method getRuntime = (Method) getDeclaredMethodMethod.invoke(
                        vmRuntimeClass, "getRuntime", null);
                exemptionsMethod = (Method) getDeclaredMethodMethod.invoke(
                        vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});

                vmRuntime = getRuntime.invoke(null);
            } catch (Throwable e) {
                Log.w("VMRuntimeHelper", "reflect bootstrap failed:", e);
            }
        }
    }

    public static boolean exemptAllApis() {
        // Every class type descriptor begins with L, so this single prefix matches all of them.
        return exemptApis("L");
    }

    public static boolean exemptApis(String... signaturePrefixes) {

        // Null when the static block failed or ran below P; callers then get false without any
        // attempt.
        if (vmRuntime == null || exemptionsMethod == null) {
            return false;
        }

        try {
            exemptionsMethod.invoke(vmRuntime, (Object) signaturePrefixes);
        } catch (Throwable e) {
            return false;
        }

        return true;
    }

    private static AtomicBoolean exemptAllDone = new AtomicBoolean(false);

    public static int exemptAllOnce() {
        // Below P this returns 0 without touching the once-flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // Only the first caller gets past here; every later call returns -1 even if the first
        // exemption succeeded, so -1 alone does not mean failure.
        if (exemptAllDone.compareAndSet(false, true)) {
            Log.d("VMRuntimeHelper", "exemptAll:" + exemptAllDone.get());
        } else {
            return -1;
        }
        if (exemptAllApis()) {
            return 0;
        } else {
            return -1;
        }
    }
}
