/*
 * Hosts the account service. startIfNeeded builds the marker, registry and binder and registers
 * the connector, once per started flag and only without a stop file; stopIfStarted undoes this and
 * flushes permissions. onBind hands out the binder and scans in the background for other packages
 * answering the service action. It keeps those with version metadata, no stop file and a signature
 * whose ValidatorInfo has flag 1, and they become AccountRegistry.notifyPackages.
 */
package accountx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.qihoo360.accounts.sso.BackgroundTask;

public class AccountService3
{

    private final Context context;

    private AccountRegistry registry;
    private AccountBinder binder;
    private ServiceConnector serviceConnector;
    private List<String> servicePackages;

    /**
     * Pairs start and stop, so neither runs twice in a row.
     */
    private boolean started;

    private final ServiceConnector.ResultCallback resultCallback = new ServiceConnector.ResultCallback() {
        @Override
        public void onResult(int event, String packageName) {
            AccountService3.this.onResult(event, packageName);
        }
    };

    /**
     * Only event 3 is acted on, unbinding that package from all accounts.
     */
    private final void onResult(int event, String packageName) {
        switch (event) {
            case 3:
                this.registry.removePackage(packageName);
                return;
            default:
                return;
        }
    }

    /**
     * The signature must verify, and the resulting ValidatorInfo must carry flag 1.
     */
    private boolean isValidService(String packageName) {
        SignatureVerifier verifier = new SignatureVerifier(packageName);
        if (!verifier.verify(this.context)) {
            return false;
        }
        ValidatorInfo verifyResult = verifier.getInfo();
        if (!verifyResult.hasFlag1()) {
            return false;
        }
        return true;
    }

    private void queryServices() {
        Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        PackageManager pm = this.context.getPackageManager();
        try {
            List<ResolveInfo> resolveList = PackageQueries.queryServices(pm, intent, PackageManager.GET_META_DATA);
            Iterator<ResolveInfo> iterator = resolveList.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = iterator.next();
                ServiceInfo sInfo = resolveInfo.serviceInfo;
                // Packages already listed are skipped, so repeated binds do not add duplicates.
                if (this.servicePackages.indexOf(sInfo.packageName)>=0) {
                    continue;
                }
                checkService(pm, resolveInfo, sInfo.packageName);
            }
        } catch (Throwable e1) {
        }
    }

    private final void start() {
        InUseMarkerFiles.createInUseMarker(this.context);

        this.registry = new AccountRegistry(this.context);

        this.binder = new AccountBinder(this.context, this.registry);

        this.serviceConnector.register(this.context);
    }

    private final void stop() {
        this.serviceConnector.unregister(this.context);

        this.binder.flushPermissions();
    }

    public AccountService3(Context context) {
        this.servicePackages = new ArrayList<String>();
        this.serviceConnector = new ServiceConnector(this.resultCallback);
        this.context = context;
    }

    /**
     * The binder field stays null until startIfNeeded has run start, so binding earlier yields
     * null. A missing intent, a stop file or an sdk_version below 1 also yields null.
     */
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        File file = InUseMarkerFiles.getStopFile(this.context);
        if (file != null && file.exists()) {
            return null;
        }
        final int sdkVersion = intent.getIntExtra("sdk_version", 0);
        if (sdkVersion < 1) {
            return null;
        }

        (new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AccountService3.this.queryServices();
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                if (AccountService3.this.servicePackages != null && AccountService3.this.servicePackages.size() > 0) {
                    for (int i = 0; i < AccountService3.this.servicePackages.size(); i++) {
                    }
                }
                // The registry gets this same list object, not a copy, so later scans that add to
                // servicePackages change its broadcast targets too.
                AccountRegistry.notifyPackages = AccountService3.this.servicePackages;
            }
        }).execute(new Void[0]);
        return this.binder;
    }

    public void startIfNeeded() {
        File file = InUseMarkerFiles.getStopFile(this.context);
        if ((file == null || !file.exists()) && !this.started) {
            this.started = true;
            start();
        }
    }

    public void checkService(PackageManager pm, ResolveInfo resolveInfo, String packageName) {
        String version = null;
        try {
            Bundle bundle = resolveInfo.serviceInfo.metaData;
            // Missing metaData or an empty VERSION string skips the package.
            version = bundle.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e2) {
        }
        if (TextUtils.isEmpty(version)) {
            return;
        }
        // A package carrying a stop marker file is skipped
        try {
            PackageQueries.getPackageInfo(pm, packageName, 0);
            File stopFile = InUseMarkerFiles.getStopFileFor(this.context, resolveInfo);
            if (stopFile != null && stopFile.exists()) {
                return;
            }
        } catch (Throwable e2) {
        }

        if (isValidService(packageName)) {
            this.servicePackages.add(packageName);
        }
    }

    public void stopIfStarted() {
        if (this.started) {
            this.started = false;
            stop();
        }
    }
}
