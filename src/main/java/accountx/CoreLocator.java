/*
 * Locates the engine package a WebView core is loaded from and returns it as a CoreLocator holding
 * the package file, its version string and, for cores unpacked into a data directory, that
 * directory. findCore searches the app's native library directory for a file whose name carries
 * the version, and on API 20 and below copies that file into the data directory. resolveCore
 * instead reads the version from a properties file in a given directory, and when no version is
 * found it scans that directory through findCoreInDir. Each lookup returns null rather than
 * throwing when nothing usable is found, and several failure paths append short tags to
 * WebViewAdapter's debug trace and log.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

public class CoreLocator {
    /**
     * Engine package file; every lookup checks that it exists before building a locator.
     */
    private File apk;
    /**
     * Directory holding the unpacked core; only resolveCore and findCoreInDir set it.
     */
    private File dir;
    private String version;

    public CoreLocator(File dir, String version, File apk) {
        this.dir = dir;
        this.version = version;
        this.apk = apk;
    }

    /**
     * Returns null when the application info is missing, no native library name starts with the
     * prefix, no name yields a version, or the chosen file is absent.
     */
    public static CoreLocator findCore(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return null;
        }
        File libDir = new File(appInfo.nativeLibraryDir);
        String[] nameList = libDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("libqwv_")) {
                    return true;
                }
                return false;
            }
        });
        if (nameList == null || nameList.length <= 0) {
            return null;
        }
        String version = null;
        String soName = null;
        // Each candidate drops its last three characters and is split on underscores, and only
        // names with exactly two parts count. A later match overwrites an earlier one, so the last
        // qualifying name in list order wins. For example libqwv_123.so becomes libqwv_123, splits
        // into libqwv and 123, and gives version 123, while libqwv_1_2.so splits into three parts
        // and is skipped.
        for (String name : nameList) {
            String[] nameArr = name.substring(0, name.length() - 3).split("_");
            if (nameArr.length == 2) {
                version = nameArr[1];
                soName = name;
            }
        }
        if (TextUtils.isEmpty(soName)) {
            return null;
        }
        File coreApk = new File(libDir, soName);
        if (!coreApk.exists()) {
            return null;
        }
        // Up to API 20 the file is copied into the data directory, and the copy is what every
        // launch returns. It is copied again only when the app's lastUpdateTime differs from the
        // value stored after the last good copy, so the copy happens once per install or update.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            long lastUpdateTime = getLastUpdateTime();
            SharedPreferences prefs = context.getSharedPreferences("qihoo_webview_core_pref", Context.MODE_PRIVATE);
            // The copy goes into the version-named subdirectory of the data directory, which
            // getCoreDir creates on demand.
            File coreHome = getCoreDir(context, version);
            File apkFile = new File(coreHome, "QihooWebView.apk");
            if (lastUpdateTime != prefs.getLong("WebViewConfig.Version", 0)
                    && WebViewAdapter.copyFile(coreApk, apkFile)) {
                prefs.edit().putLong("WebViewConfig.Version", lastUpdateTime).apply();
            }
            coreApk = apkFile;
        }
        // dir stays null here, so getLibDir reports no library directory for cores found this way.
        return new CoreLocator(null, version, coreApk);
    }

    /**
     * Takes the version from the first entry whose name starts with qwv_ver_, minus that prefix,
     * so qwv_ver_1.2 gives 1.2; with several such entries the pick follows the order list returns.
     * Unlike resolveCore, it expects the package directly in coreHome rather than in a version
     * subdirectory.
     */
    private static CoreLocator findCoreInDir(File coreHome) {
        String[] nameList = coreHome.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith("qwv_ver_")) {
                    return true;
                }
                return false;
            }
        });
        WebViewAdapter.appendDebugTrace("d1");
        String version = null;
        if (nameList != null && nameList.length >= 1) {
            version = nameList[0].substring("qwv_ver_".length());
        }
        // An entry named exactly as the prefix gives an empty version and is treated like having
        // no entry.
        if (TextUtils.isEmpty(version)) {
            WebViewAdapter.appendDebugTrace("d2");
            WebViewAdapter.appendDebugLog("nv");
            return null;
        }
        File apk = new File(coreHome, "QihooWebView.apk");
        if (apk.exists()) {
            return new CoreLocator(coreHome, version, apk);
        }
        WebViewAdapter.appendDebugTrace("d3=" + version);
        WebViewAdapter.appendDebugLog("nca");
        return null;
    }

    /**
     * master selects which config file is authoritative. When true, the global file is read and
     * its version is mirrored into the renderer file; when false, the renderer file is read,
     * falling back to the global file if the renderer file is absent. A missing or empty version
     * defers to findCoreInDir; otherwise the package must sit in webViewDir/version.
     */
    public static CoreLocator resolveCore(File webViewDir, boolean master) {
        String version = null;
        File configFile = getConfigFile(webViewDir.getAbsolutePath(), master);
        if (configFile.exists()) {
            version = readProperty(configFile.getPath(), "version");
            if (master) {
                // Mirroring is best effort: any throwable, including the one Properties raises for
                // a null version, is swallowed, and the lookup continues with the version already
                // read. The renderer copy is made readable by all users.
                try {
                    configFile = getConfigFile(webViewDir.getAbsolutePath(), false);
                    writeProperty(configFile.getAbsolutePath(), "version", version);
                    configFile.setReadable(true, false);
                } catch (Throwable th) {
                }
            }
        } else if (!master) {
            File globalConfigFile = getConfigFile(webViewDir.getAbsolutePath(), true);
            if (globalConfigFile.exists()) {
                version = readProperty(globalConfigFile.getPath(), "version");
            }
        }
        if (TextUtils.isEmpty(version)) {
            return findCoreInDir(webViewDir);
        }
        WebViewAdapter.appendDebugTrace("c1");
        File coreDir = new File(webViewDir, version);
        File apk = new File(coreDir, "QihooWebView.apk");
        if (apk.exists()) {
            return new CoreLocator(coreDir, version, apk);
        }
        WebViewAdapter.appendDebugTrace("c2=" + version);
        WebViewAdapter.appendDebugLog("nca:" + version);
        return null;
    }

    /**
     * Creates the data directory and then the subdirectory named after version, or opt when
     * version is empty, one level each with mkdir. An exception before the subdirectory is chosen,
     * such as when getWebViewDataDir returns null, is printed and makes the result null.
     */
    public static File getCoreDir(Context context, String version) {
        File coreHome = null;
        try {
            File dataDir = getWebViewDataDir(context, context.getPackageName());
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }
            if (TextUtils.isEmpty(version)) {
                coreHome = new File(dataDir, "opt");
            } else {
                coreHome = new File(dataDir, version);
            }
            if (!coreHome.exists()) {
                coreHome.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coreHome;
    }

    /**
     * global picks global_config.properties and otherwise renderer_config.properties, both
     * directly inside dir.
     */
    public static File getConfigFile(String dir, boolean global) {
        if (global) {
            return new File(dir, "global_config.properties");
        }
        return new File(dir, "renderer_config.properties");
    }

    /**
     * Returns the key's value, or null when the key is absent or the file cannot be opened or
     * read; any other throwable is rethrown after the stream is closed.
     */
    private static String readProperty(String file, String key) {
        Properties properties = new Properties();
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            properties.load(inStream);
            String property = properties.getProperty(key);
            try {
                inStream.close();
                return property;
            } catch (IOException e) {
                e.printStackTrace();
                return property;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Loads the existing entries first, so storing rewrites the whole file with every other key
     * kept and only key replaced. Returns false only when writing fails; a failed read does not
     * stop the write.
     */
    private static boolean writeProperty(String file, String key, String value) {
        boolean result = true;
        Properties properties = new Properties();
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            properties.load(inStream);
        } catch (IOException e) {
            // an unreadable file is rewritten from whatever was loaded
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        properties.setProperty(key, value);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            properties.store(outStream, null);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns a fixed subdirectory of the package's data directory, or null when the package
     * manager does not know packageName.
     */
    public static File getWebViewDataDir(Context context, String packageName) {
        try {
            return new File(context.getPackageManager().getApplicationInfo(packageName, 0).dataDir, "qihoo_webview");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the install or update timestamp of the running app through WebViewAdapter's
     * application rather than a passed context; a missing package becomes an unchecked exception.
     */
    private static long getLastUpdateTime() {
        Context ctx = WebViewAdapter.getApplication();
        PackageManager pm = ctx.getPackageManager();
        try {
            return pm.getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVersion() {
        return this.version;
    }

    public File getApk() {
        return this.apk;
    }

    /**
     * Native libraries of an unpacked core sit under lib/armeabi-v7a inside dir.
     */
    public File getLibDir() {
        if (this.dir != null) {
            return new File(this.dir, "lib/armeabi-v7a");
        }
        return null;
    }

    public File getDir() {
        return this.dir;
    }
}
