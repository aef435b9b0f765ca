/*
 * Tests SsoAccountClient and the account service it binds, with this app's own AccountService
 * answering both the test and the client through one binder. setUp clears
 * AccountRegistry.notifyPackages and ImplementHolder, then binds the service. It also tells
 * Robolectric to hand that same binder to the client's bindService. The test can then read the
 * service's list through service beside the client and ImplementHolder's mirrored copy.
 * SsoAccountClient.getInstance must come after setUp, and attach only succeeds once the client has
 * connected.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo360.accounts.sso.AccountServiceStore;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.accounts.sso.svc.ImplementHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountServer;

/**
 * SsoAccountClient finding the account service, attaching, listing (re-synced with the account
 * server stand-in) and detaching accounts, and AccountEventRegistry mirroring the service's
 * broadcasts into the app's own copy (ImplementHolder).
 */
@RunWith(RobolectricTestRunner.class)
public class SsoAccountClientTest {

    private AccountServer server;
    private Application app;
    private String pkg;
    private AccountConfig config;
    /**
     * The service as seen from the test, through the same binder the client gets.
     */
    private AccountManager2 service;
    private SsoAccountClient client;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        config = AccountConfig.getInstance();
        // Reset here and in tearDown so that no test inherits another test's list of packages to
        // notify.
        AccountRegistry.notifyPackages = null;
        ImplementHolder.init();
        // the system's part: binding the app's AccountService hands over its binder
        IBinder binder = SsoAccountServiceTest.bind(SsoAccountServiceTest.bindIntent(2));
        service = AccountManager2.Stub.asInterface(binder);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(pkg, AccountService.class.getName()), binder);
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.destroy();
        }
        // Clearing the implement keeps one test's mirrored accounts out of the next test.
        ImplementHolder.setImplement(null);
        AccountRegistry.notifyPackages = null;
        StandInServer.stop(server);
    }

    @Test
    public void attachListAndDetachThroughTheServiceWithTheListReSynced() throws Exception {
        // A real login on the server gives a qid, Q and T that the later re-sync can check.
        JSONObject user = signIn("+8613900000001");
        Bundle extras = new Bundle();
        // A nickname different from the server's, so the re-synced account shows as changed.
        extras.putString("key_nickname", "旧昵称");
        Account2 old = new Account2(user.optString("username"), user.optString("qid"),
                user.optString("q"), user.optString("t"), false, extras);

        client = SsoAccountClient.getInstance(app);
        assertTrue(attachWhenConnected(old));
        assertArrayEquals(new Account2[] {old}, service.getAccounts(pkg, null));
        assertArrayEquals(new Account2[] {old}, ImplementHolder.implement.getAccounts(app));

        // getAccounts returns the attached account at once; the server check finishes later, hence
        // the poll below.
        assertArrayEquals(new Account2[] {old}, client.getAccounts());
        // the listed account is checked with the server; the service then holds the fresh one only
        Account2 fresh = until(() -> {
            Account2[] held = service.getAccounts(pkg, null);
            // Polls until the service holds a single account that no longer equals old.
            return held.length == 1 && !held[0].equals(old) ? held[0] : null;
        });
        assertEquals(old.qid, fresh.qid);
        assertEquals(user.optString("nickname"), fresh.extras.getString("key_nickname"));
        assertArrayEquals(new Account2[] {fresh}, ImplementHolder.implement.getAccounts(app));

        assertTrue(client.detachAccount(fresh));
        assertEquals(0, service.getAccounts(pkg, null).length);
        // With no accounts left, the app's copy gives null rather than an empty array.
        assertNull(ImplementHolder.implement.getAccounts(app));
    }

    @Test
    public void changesBroadcastByTheServiceAreMirroredIntoTheAppsCopy() throws Exception {
        // Waits for SsoAccountServiceTest's scan to end before the notify list is set.
        SsoAccountServiceTest.awaitScan();
        // Only this app's package is notified, so the service's broadcasts reach ImplementHolder.
        AccountRegistry.notifyPackages = Collections.singletonList(pkg);
        Account2 a = SsoAccountServiceTest.account("13900000002", "2002");
        client = SsoAccountClient.getInstance(app);
        assertTrue(attachWhenConnected(a));

        // another app of the family logs the account out through the service
        service.logout(a, "com.example.peer", null);
        // The logout reaches the app's copy only through the broadcast, hence the poll.
        until(() -> ImplementHolder.implement.getAccounts(app) == null ? true : null);

        Account2 b = SsoAccountServiceTest.account("13900000003", "2003");
        // verifyAccount for this package adds b, which the copy then mirrors as its only account.
        assertTrue(service.verifyAccount(b, pkg, null));
        until(() -> ImplementHolder.implement.getAccounts(app) != null ? true : null);
        assertArrayEquals(new Account2[] {b}, ImplementHolder.implement.getAccounts(app));
    }

    @Test
    public void withNoAccountServiceListedTheClientStillBindsItsOwn() throws Exception {
        // With the listed service removed from the package manager, the client still binds this
        // app's own service and the attach reaches it.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(pkg, AccountService.class.getName()));
        client = SsoAccountClient.getInstance(app);
        assertTrue(attachWhenConnected(SsoAccountServiceTest.account("13900000004", "2004")));
        assertEquals(1, service.getAccounts(pkg, null).length);
    }

    @Test
    public void aSelectorThatLeavesThisAppOutNeverPicksIt() throws Exception {
        AccountServiceStore store = new AccountServiceStore(app);
        assertEquals(1, store.loadServices().size());
        // The store lists this app's service alone, and with these arguments pickNext has nothing
        // to give, so it returns null.
        assertNull(new ServiceSelector(app, store.loadServices(), null, false).pickNext());
        store.close();
    }

    /** Attaches once the client reports itself connected (attachAccount is false until then). */
    private boolean attachWhenConnected(Account2 account) throws Exception {
        // Polls attachAccount itself, so the first attach that returns true is the one that
        // counts.
        return until(() -> client.attachAccount(account) ? true : null);
    }

    private JSONObject signIn(String mobile) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        // The server issues a carrier token for the number, and the login call sends it as
        // cmtoken.
        params.put("cmtoken", server.accounts().issueCarrierToken(mobile));
        new AccountRequester(app, config, new ApiCallback() {
            public void onSuccess(GenericResponse response) {
                result.set(response.getJsonValue());
            }

            public void onError(int type, int errNo, String error, GenericResponse response) {
                // Errors are stored as a string, so the wait below ends instead of hanging, and
                // the cast to JSONObject then fails.
                result.set("error " + errNo);
            }
        }).request("UserIntf.login", params, null, null, AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT, "user");
        return (JSONObject) until(result::get);
    }
}
