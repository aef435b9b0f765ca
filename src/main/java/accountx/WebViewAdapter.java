/*
 * Static hub shared by the WebView wrapper classes. It decides once whether the system WebView is
 * used instead of the loaded core, keeps two colon-separated diagnostic strings that other classes
 * append short tags to, finds the current Application through reflection, and copies files. The
 * decision is computed lazily in AdapterHolder.getInstance, and isSysWebView calls that before
 * reading useSysWebView, so the flag must be read through isSysWebView rather than taken at its
 * initial true value.
 */
package accountx;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.qihoo.webkit.CoreProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class WebViewAdapter {
    /**
     * Grown by appendDebugTrace and appendDebugLog under traceLock; no method here resets them.
     */
    public static String debugTrace = "";
    public static String debugLog = "";
    private static final Object traceLock = new Object();
    private static Application application = null;
    private static boolean applicationReady = false;
    private static final Object applicationLock = new Object();
    private static boolean useSysWebView = true;
    /**
     * Read only when AdapterHolder first builds its instance, so later changes do not alter the
     * cached decision.
     */
    private static boolean forceSysWebView = false;

    // Decides once whether the system WebView is used instead of the bundled core.
    private static class AdapterHolder {
        private static AdapterHolder instance = null;

        private AdapterHolder() {
        }

        public static synchronized AdapterHolder getInstance() {
            synchronized (AdapterHolder.class) {
                if (instance == null) {
                    instance = new AdapterHolder();
                    // The system WebView is chosen outright when forced, on devices matched by
                    // isNx403Device, or on a CPU without an ARM ABI; the core provider is
                    // consulted only in the remaining cases.
                    WebViewAdapter.useSysWebView = WebViewAdapter.forceSysWebView || WebViewAdapter.isNx403Device() || !WebViewAdapter.isArmDevice();
                    if (!WebViewAdapter.useSysWebView) {
                        try {
                            // With a provider, the core is used only when WebViewBridge reports it
                            // compatible; with no provider, or if getting one throws
                            // AndroidRuntimeException, the system WebView is used.
                            if (CoreProvider.getInstance() != null) {
                                WebViewAdapter.useSysWebView = !WebViewBridge.isCompatible();
                            } else {
                                WebViewAdapter.useSysWebView = true;
                            }
                        } catch (AndroidRuntimeException e) {
                            WebViewAdapter.useSysWebView = true;
                        }
                    }
                    Log.i("WebViewAdapter", "bUseSysWebView is " + WebViewAdapter.useSysWebView);
                }
                return instance;
            }
        }
    }

    /**
     * Fetches the application through the hidden AppGlobals.getInitialApplication by reflection
     * and caches a non-null result. On failure it prints the exception and returns null, and the
     * next call tries again.
     */
    public static Application getApplication() {
        synchronized (applicationLock) {
            if (application == null) {
                try {
                    application = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication", new Class[0]).invoke(null, new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return application;
        }
    }

    /**
     * Records only the top stack frame of e in the debug log; a null e or an empty trace adds
     * nothing.
     */
    public static void logException(Exception e) {
        if (e != null) {
            StackTraceElement[] elements = e.getStackTrace();
            if (elements != null && elements.length > 0) {
                appendDebugLog(elements[0].toString());
            }
        }
    }

    /**
     * Joins tags with colons: starting empty, appending d1 then d2 leaves d1:d2. A null tag is
     * ignored.
     */
    public static void appendDebugTrace(String tag) {
        synchronized (traceLock) {
            if (tag != null) {
                if (!TextUtils.isEmpty(debugTrace)) {
                    debugTrace += ":";
                }
                debugTrace += tag;
            }
        }
    }

    /**
     * Deletes and recreates dst, then copies src into it with a channel transfer. Returns true
     * once transferTo returns without throwing; null arguments or any exception give false, and
     * dst may then be left empty.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result = false;
        if (!(src == null || dst == null)) {
            try {
                if (dst.exists()) {
                    dst.delete();
                }
                dst.createNewFile();
                try (FileChannel srcChannel = new FileInputStream(src).getChannel();
                     FileChannel dstChannel = new FileOutputStream(dst).getChannel()) {
                    srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void appendDebugLog(String log) {
        synchronized (traceLock) {
            if (log != null) {
                if (!TextUtils.isEmpty(debugLog)) {
                    debugLog += ":";
                }
                debugLog += log;
            }
        }
    }

    public static boolean isSysWebView() {
        AdapterHolder.getInstance();
        return useSysWebView;
    }

    /**
     * True only when product, brand and SDK level, concatenated, equal one fixed string.
     */
    private static boolean isNx403Device() {
        boolean matches = true;
        String name = Build.PRODUCT + Build.BRAND + String.valueOf(Build.VERSION.SDK_INT);
        if (!"NX403Anubia17".equals(name)) {
            matches = false;
        }
        return matches;
    }

    /**
     * Before API 21 the two legacy ABI fields are used in place of SUPPORTED_ABIS; the
     * NoSuchFieldError catch covers builds that lack the field.
     */
    private static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        try {
            return Build.SUPPORTED_ABIS;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    /**
     * x86 as the primary ABI in either source means not ARM. Otherwise any listed ABI starting
     * with armeabi, such as armeabi-v7a, means ARM, so a list holding only arm64-v8a counts as not
     * ARM.
     */
    private static boolean isArmDevice() {
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            return false;
        }
        String[] abis = getSupportedAbis();
        if (abis.length > 0 && abis[0].equalsIgnoreCase("x86")) {
            return false;
        }
        for (String abi : abis) {
            if (abi.startsWith("armeabi")) {
                return true;
            }
        }
        return false;
    }
}
