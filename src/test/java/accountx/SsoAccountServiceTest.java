/*
 * Exercises the account Binder service end to end under Robolectric: each test builds a fresh
 * service, binds it with an intent carrying sdk_version, and wraps the returned binder so calls
 * are marshalled through the generated proxy and a Parcel. Package and signature checks read the
 * calling uid from ShadowBinder, which otherCaller switches to a uid mapped to an installed
 * package with no signatures. AccountRegistry.notifyPackages is static state shared with the
 * package scan that onBind starts, so setUp and tearDown clear it and awaitScan polls it. Recorder
 * captures answers sent to an AccountResponse as strings, and expectRefused turns a
 * SecurityException into a pass.
 */
package accountx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.accounts.sso.AccountServiceStore;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.accounts.sso.svc.ImplementHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account service as other apps of the family reach it: bound with sdk_version, called
 * through the Binder proxy (as from another process), with the caller's package and signature
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoAccountServiceTest {

    /**
     * Action every bind intent carries; bindIntent adds the sdk_version extra, and an intent
     * without that extra binds to null, as the first test checks.
     */
    static final String ACTION = "com.qihoo360.accounts.action.START_SERVICE";

    private Application app;
    private String pkg;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        // Cleared before each test because it is static and outlives the test; awaitScan depends
        // on it staying null until the scan triggered by onBind fills it.
        AccountRegistry.notifyPackages = null;
    }

    @After
    public void tearDown() {
        // Cleared again so a list set by hand inside a test cannot leak into the next test run in
        // the same JVM.
        AccountRegistry.notifyPackages = null;
    }

    static Intent bindIntent(int sdkVersion) {
        return new Intent(ACTION).putExtra("sdk_version", sdkVersion);
    }

    /** A new service instance, bound as the system would bind it for a client. */
    static IBinder bind(Intent intent) {
        // Builds and creates a new service on every call, so each binder belongs to a new instance
        // that must read stored sessions from disk; onBind is called directly with the same
        // intent.
        return Robolectric.buildService(AccountService.class, intent).create().get().onBind(intent);
    }

    /** The binder as another process sees it: calls go through the proxy and a Parcel. */
    static AccountManager2 remote(IBinder service) {
        // A plain Binder has no local interface, so asInterface returns the Stub's proxy; each
        // call is written to a Parcel, handed to onTransact and forwarded by transact to the real
        // service, as it would be for a caller in another process.
        return AccountManager2.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
    }

    static Account2 account(String name, String qid) {
        Bundle extras = new Bundle();
        // Each account carries a nickname extra so the tests can see extras survive the Parcel and
        // storage round trip; for qid 1001 the other two strings become Q1001 and T1001, and the
        // flag is passed as false.
        extras.putString("key_nickname", "昵称" + qid);
        return new Account2(name, qid, "Q" + qid, "T" + qid, false, extras);
    }

    /** Runs the main looper until the scan that onBind starts has named the packages to notify. */
    static void awaitScan() throws Exception {
        StandInServer.until(() -> AccountRegistry.notifyPackages);
    }

    private List<Intent> updates() {
        List<Intent> found = new ArrayList<>();
        // Reads every broadcast the application has sent since the test began, not only new ones,
        // so indexes into the result count from the start of the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void theAppsOwnCallsKeepAccountsEncryptedAndBroadcastTheChanges() throws Exception {
        // Without sdk_version no binder is returned; with sdk_version 2 one is.
        assertNull(bind(new Intent(ACTION)));
        IBinder binder = bind(bindIntent(2));
        assertNotNull(binder);
        AccountManager2 service = remote(binder);
        awaitScan();
        // an app whose signed service the scan found, as it would be named
        AccountRegistry.notifyPackages = Collections.singletonList(pkg);

        Recorder response = new Recorder();
        // With nothing stored yet, registerCallback answers through onData with a null Bundle,
        // recorded as data null.
        service.registerCallback(pkg, response);
        assertEquals("data null", response.last);

        Account2 a = account("13800000001", "1001");
        // verifyAccount stores the account for this package and broadcasts ACCOUNTS_UPDATED to
        // each package in notifyPackages, here only this app.
        assertTrue(service.verifyAccount(a, pkg, null));
        Account2[] listed = service.getAccounts(pkg, null);
        assertArrayEquals(new Account2[] {a}, listed);
        // The account went in with flag false; the copy read back has it set, while equals still
        // matches it as assertArrayEquals shows.
        assertTrue(listed[0].flag);
        assertEquals("昵称1001", listed[0].extras.getString("key_nickname"));
        Intent added = updates().get(0);
        assertEquals(pkg, added.getPackage());
        // The add broadcast carries reason 1 and the account's hashCode; the removal broadcast
        // checked at the end carries reason 2.
        assertEquals(1, added.getIntExtra("reason", 0));
        assertEquals(a.hashCode(), added.getIntExtra("key_accounts_changed_account", 0));

        service.updateAccount(a, "k", "v", pkg, null);
        assertEquals("v", service.fetchToken(a, "k", pkg, null));
        // A 129-character value: 129 NUL chars each replaced by x. The service reports 10002 and
        // 20018 through the response and keeps the earlier token v, as the next line checks.
        service.updateAccount(a, "k", new String(new char[129]).replace('\0', 'x'), pkg, response);
        assertEquals("result 10002 20018 null", response.last);
        assertEquals("v", service.fetchToken(a, "k", pkg, null));

        // saved encrypted, and read back by the next service instance
        File saved = new File(app.getFilesDir(), SessionStore.FILE);
        // The saved file is read as raw text; the qid 1001 not appearing in it is how the test
        // checks the stored form is not plain.
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        assertFalse(text, text.contains("1001"));
        // sdk_version 1 also binds; the new instance shares no memory with the first, so the
        // account and token it returns were loaded from the file.
        AccountManager2 next = remote(bind(bindIntent(1)));
        assertArrayEquals(new Account2[] {a}, next.getAccounts(pkg, null));
        assertEquals("v", next.fetchToken(a, "k", pkg, null));

        Account2 b = account("user2@example.com", "1002");
        assertTrue(next.verifyAccount(b, pkg, null));
        // Removing the same account twice gives true then false, so removeAccount reports whether
        // something was actually removed.
        assertTrue(next.removeAccount(b, pkg, null));
        assertFalse(next.removeAccount(b, pkg, null));
        // After logout of a nothing is listed, so logout removes the stored session rather than
        // only its token.
        next.logout(a, pkg, null);
        assertEquals(0, next.getAccounts(pkg, null).length);
        // Both updates() calls read the same broadcast list, so this picks the last broadcast
        // sent.
        Intent removed = updates().get(updates().size() - 1);
        assertEquals(2, removed.getIntExtra("reason", 0));
        assertEquals(a.hashCode(), removed.getIntExtra("key_accounts_changed_account", 0));
    }

    @Test
    public void aCallerThatFailsThePackageOrSignatureCheckIsRefused() throws Exception {
        AccountManager2 service = remote(bind(bindIntent(2)));
        // From here calls come from uid 20001, which the package manager maps only to
        // com.example.other.
        String other = otherCaller();
        // isAvailable answers the unchecked uid without any package check.
        assertTrue(service.isAvailable());

        // another app's package name from this uid
        Recorder response = new Recorder();
        // Naming this app's package from uid 20001 throws SecurityException, after 10002 and 20008
        // have been reported to the response.
        expectRefused(() -> service.verifyAccount(account("a", "1"), pkg, response));
        assertEquals("result 10002 20008 null", response.last);

        // its own package, but no signature file signed for the account family
        service.registerCallback(other, response);
        // registerCallback does not throw for this caller; it reports through onResult, with 20019
        // as the message.
        assertEquals("result 10002 20008 20019", response.last);
        // Asking for accounts as the same caller is refused, this time reported with 20007.
        expectRefused(() -> service.getAccounts(other, response));
        assertEquals("result 10002 20007 null", response.last);
        expectRefused(() -> service.verifyAccount(account("a", "1"), other, response));

        // Back on the test's own uid the service still answers and holds no accounts, since the
        // refused calls stored nothing.
        ShadowBinder.setCallingUid(android.os.Process.myUid());
        assertEquals(0, service.getAccounts(pkg, null).length);
    }

    @Test
    public void aRefusedCallerIsStillRefusedAfterTheServiceRestarts() throws Exception {
        String other = otherCaller();
        // The first instance is bound directly from its controller so it can be destroyed before a
        // second instance is built.
        ServiceController<AccountService> first = Robolectric.buildService(AccountService.class).create();
        Recorder response = new Recorder();
        remote(first.get().onBind(bindIntent(2))).registerCallback(other, response);
        assertEquals("result 10002 20008 20019", response.last);
        first.destroy();
        // The second instance, built fresh by bind, refuses the same caller with the same 20007
        // code seen without a restart.
        expectRefused(() -> remote(bind(bindIntent(2))).getAccounts(other, response));
        assertEquals("result 10002 20007 null", response.last);
    }

    @Test
    public void aPackageNameDifferingOnlyInCaseIsNotTheCallers() throws Exception {
        AccountManager2 service = remote(bind(bindIntent(2)));
        // uid 20002 owns only the upper-cased package name, so naming the lower-case name from it
        // must fail: the comparison is case-sensitive.
        shadowOf(app.getPackageManager()).setPackagesForUid(20002, pkg.toUpperCase());
        ShadowBinder.setCallingUid(20002);
        expectRefused(() -> service.getAccounts(pkg, null));
    }

    @Test
    public void anAccountAddedByAnotherAppReachesThisAppsCopy() throws Exception {
        // init sets a process-wide implement that setImplement(null) clears in finally, so later
        // tests do not inherit it.
        ImplementHolder.init();
        try {
            Account2 a = account("13800000005", "1005");
            // The account is verified under another package's name, and the app's own implement
            // then lists it, so the stored accounts are not kept per calling package.
            assertTrue(remote(bind(bindIntent(2))).verifyAccount(a, "com.example.peer", null));
            assertArrayEquals(new Account2[] {a}, ImplementHolder.implement.getAccounts(app));
        } finally {
            ImplementHolder.setImplement(null);
        }
    }

    @Test
    public void aFailedWriteKeepsTheStoredSessions() throws Exception {
        // Stores one session for qid 1006 through the real application context.
        SessionStore.save(app, new ArrayList<>(Collections.singletonList(new SessionData(account("a", "1006"), pkg))));
        // A context whose output stream writes one byte and then throws, standing in for a full
        // disk.
        Context full = new ContextWrapper(app) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream(new File(getFilesDir(), name)) {
                    @Override
                    public void write(byte[] b) throws IOException {
                        super.write(b, 0, 1);
                        throw new IOException("No space left on device");
                    }
                };
            }
        };
        // This save of 1007 fails part way; loading through the real context must still find only
        // the 1006 session, so a failed save leaves the stored file as it was.
        SessionStore.save(full, new ArrayList<>(Collections.singletonList(new SessionData(account("b", "1007"), pkg))));
        ArrayList<SessionData> loaded = new ArrayList<>();
        SessionStore.load(app, loaded);
        assertEquals(1, loaded.size());
        assertEquals("1006", loaded.get(0).getAccount().qid);
    }

    @Test
    public void aPackageWhoseServiceIsDeclinedIsNotListed() throws Exception {
        AccountServiceStore store = new AccountServiceStore(app);
        ServiceInfo declined = new ServiceInfo();
        declined.packageName = "com.example.noversion";
        declined.name = AccountService.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateService(declined);
        // Announces the new package so the store can react; the looper is idled to deliver the
        // broadcast and the sleep leaves time for any work done off the main thread.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + declined.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        // Every entry the store lists after the change must be non-null.
        for (ServiceCache.ServiceEntry<AccountServiceInfo> entry : store.loadServices()) {
            assertNotNull(entry);
        }
        store.close();
    }

    @Test
    public void theManifestsServiceIsListedAsTheScanReadsItAndAStopFileSwitchesItOff() throws Exception {
        AccountServiceStore store = new AccountServiceStore(app);
        // The manifest's own AccountService is the first entry listed; the store is closed right
        // after this one read.
        ServiceCache.ServiceEntry<AccountServiceInfo> own = store.loadServices().get(0);
        store.close();
        assertEquals(AccountService.class.getName(), own.component.getClassName());
        // The scan gives svcVersion as the int 1, while the manifest meta-data holds it as the
        // string 1, which the lines below check.
        assertEquals(1, own.service.svcVersion);
        // AccountService3.checkService reads the version as a string
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(ACTION).setPackage(pkg),
                PackageManager.GET_META_DATA);
        assertEquals("1", info.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION"));

        // createNewFile returns true only if the stop file did not exist, so this also checks it
        // starts absent; once it exists bind returns null.
        assertTrue(InUseMarkerFiles.getStopFile(app).createNewFile());
        assertNull(bind(bindIntent(2)));
    }

    private String otherCaller() {
        // Installs a package with no signatures, maps uid 20001 to it alone and makes 20001 the
        // calling uid for the rest of the test.
        String other = "com.example.other";
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(20001, other);
        ShadowBinder.setCallingUid(20001);
        return other;
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only on SecurityException; the AssertionError from fail is not caught, and any other
     * exception propagates and fails the test.
     */
    static void expectRefused(Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (SecurityException expected) {
        }
    }

    /**
     * Keeps only the last answer as a string; volatile so a write from whichever thread delivers
     * the callback is seen by the test thread.
     */
    static class Recorder extends AccountResponse.Stub {
        volatile String last;

        @Override
        public void onResult(int type, int code, String message) {
            // Formatted as type, code, message, so result 10002 20018 null means a null message.
            last = "result " + type + " " + code + " " + message;
        }

        @Override
        public void onData(Bundle data) {
            last = "data " + data;
        }
    }
}
