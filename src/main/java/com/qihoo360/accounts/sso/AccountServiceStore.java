/*
 * Keeps an up-to-date list of installed services that answer the action passed to ServiceCache.
 * createService decides which resolved service becomes an AccountServiceInfo and fills in its
 * version and time fields. loadServices returns the current entries, and close() unregisters the
 * cache.
 */
package com.qihoo360.accounts.sso;

import accountx.AccountServiceInfo;
import accountx.InUseMarkerFiles;
import accountx.PackageQueries;
import accountx.ServiceCache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.File;
import java.util.List;

/**
 * The account services on the device (action START_SERVICE with the VERSION meta-data), kept up
 * to date as packages come and go.
 */
public class AccountServiceStore extends ServiceCache<AccountServiceInfo> {

    public AccountServiceStore(Context context) {
        // The intent action that account services declare and that ServiceCache matches against.
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    public List<ServiceEntry<AccountServiceInfo>> loadServices() {
        return getEntries();
    }

    public void close() {
        unregister();
    }

    @Override
    public AccountServiceInfo createService(PackageManager pm, ResolveInfo info, String packageName) {
        Bundle meta = info.serviceInfo.metaData;
        // A service without meta-data, or without the VERSION key, yields null, which marks it as
        // not an account service.
        Object version = meta == null ? null : meta.get("com.qihoo360.accounts.service.VERSION");
        if (version == null) {
            return null;
        }
        AccountServiceInfo service = new AccountServiceInfo();
        service.packageName = packageName;
        try {
            // The meta-data value may be an int or a string, so it goes through toString().trim():
            // " 3 " parses to 3. Text that cannot be parsed leaves svcVersion unchanged, and the
            // service is still returned.
            service.svcVersion = Integer.parseInt(version.toString().trim());
        } catch (NumberFormatException e) {
        }
        try {
            // If the package cannot be found, the version-code and time fields stay unset, but the
            // service is still returned.
            PackageInfo pkg = PackageQueries.getPackageInfo(pm, packageName, 0);
            service.rv = pkg.versionCode;
            // firstSeen and fit always receive the same install time, and lastUpdated and fmt the
            // same update time.
            service.firstSeen = service.fit = getFirstInstallTime(pkg);
            service.lastUpdated = service.fmt = pkg.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // lastChecked and fct are set only when a marker file is returned; File.lastModified gives
        // 0 when that file does not exist on disk.
        File inUse = InUseMarkerFiles.getInUseFileFor(info);
        if (inUse != null) {
            service.lastChecked = service.fct = inUse.lastModified();
        }
        return service;
    }
}
