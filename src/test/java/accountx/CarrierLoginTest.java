/*
 * Drives CarrierLogin, AuthApiProxy and VerifyManager against the account and carrier servers that
 * StandInServer starts, once for each SIM operator code. Each test sets the SIM through
 * Robolectric's TelephonyManager shadow and registers a carrier client for this package. It then
 * starts a login or verify and pumps: registered network callbacks are told the network is
 * available and the main looper is idled until a listener answers. Listener results are kept as
 * text, success plus number or message, so the assertions compare strings.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.AccountServer;

/**
 * Carrier one-tap login with a SIM of that operator: the server's switch, the masked number from
 * the carrier, then AuthApiProxy.verify against the SDK stand-ins, the carriers' gateway and the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierLoginTest {

    private AccountServer server;
    private Activity activity;
    private ConnectivityManager connectivity;
    /**
     * Filled by listener() and read oldest first by await; tests clear or remove entries before
     * waiting for a new one.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Every carrier reports this number, and both the masked 139****0002 and the token's full
        // mobile are checked against it.
        server.carriers().setSubscriber("13900000002");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // playNetwork fires the callbacks registered with this manager, and one test checks that
        // none was registered.
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // Each test starts and stops its own server.
        StandInServer.stop(server);
    }

    @Test
    public void chinaMobile() {
        assertEquals("cm_login 139****0002", prefetch("46000", "cm_login", "cm-app", "cm-key"));
        assertLogsIn("cm_login");
    }

    @Test
    public void chinaTelecom() {
        assertEquals("ct_login 139****0002", prefetch("46003", "ct_login", "ct-app", "ct-secret"));
        assertLogsIn("ct_login");
    }

    @Test
    public void chinaUnicom() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // mobile data on, for the default data subscription
        shadowOf(telephony).setDataEnabled(true);
        // Only the cu flows set these: the default data subscription maps to this TelephonyManager
        // and the calling uid resolves to this package.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(activity.getPackageManager()).setNameForUid(Binder.getCallingUid(), activity.getPackageName());
        assertEquals("cu_login 139****0002", prefetch("46001", "cu_login", "cu-app", "cu-secret"));
        assertLogsIn("cu_login");
    }

    @Test
    public void serverSwitchAndWrongKeyStopTheCarrier() {
        // With this server switch off, prefetch still succeeds, but its carrier set must lack
        // ct_login, recorded as the string false.
        server.accounts().setAppConfig("ctLoginShow", false);
        CarrierLogin.prefetch(activity, new PrefetchListener() {
            @Override public void onStart() { results.add("none"); }
            @Override public void onSuccess(HashSet<String> carriers) { results.add(String.valueOf(carriers.contains("ct_login"))); }
            @Override public void onError(int type, int code, String msg) { results.add("error " + code); }
        });
        await(1);
        // remove(0) empties the list, so the next await waits for the wrong-key login's own
        // result.
        assertEquals("false", results.remove(0));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        server.carriers().addClient("cm-app", "cm-key", activity.getPackageName());
        // The client was registered with cm-key but the login sends another key, so the listener
        // reports failure with the code in its message.
        CarrierLogin.login(activity, new LoginInfo("cm_login", "cm-app", "wrong-key"), listener());
        assertEquals("false [101]", await(1));
    }

    @Test
    public void unicomWithoutSimFailsWithoutAskingForTheNetwork() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(activity.getPackageManager()).setNameForUid(Binder.getCallingUid(), activity.getPackageName());
        CarrierLogin.login(activity, new LoginInfo("cu_login", "cu-app", "cu-secret"), listener());
        // Without a SIM the login fails early: no network callback was registered, so no network
        // was asked for.
        assertTrue(await(1).startsWith("false "));
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    /** The sheet releases the login before China Mobile's refusal reaches the main thread. */
    @Test
    public void chinaMobileRefusalAfterReleaseIsDropped() {
        // The SIM carries the operator code of the ct test while the platform is cm_login.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        AuthApiProxy.getInstance().registerPlatform(activity, "cm_login", "cm-app", "cm-key", false);
        AuthApiTest.Recorder recorder = new AuthApiTest.Recorder();
        AuthApiProxy.getInstance().verify(activity, "cm_login", new Bundle(), recorder);
        long end = System.currentTimeMillis() + 20000;
        // Spins until work is posted to the main looper, which then stops being idle, or until 20
        // s pass, without running that work.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // release runs before the looper is idled, so the refusal that is already posted must be
        // dropped and never reach recorder.
        AuthApiProxy.getInstance().release(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.calls.isEmpty());
    }

    /** No connected network: the config request of init still answers its callback. */
    @Test
    public void unicomInitWithoutNetworkAnswersItsCallback() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        // With no active network, init still has to answer its callback with the single JSON
        // result asserted below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VerifyManager.getInstance().init(activity, "cu-secret", "cu-app", json -> results.add(json));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"result\":1}]", results.toString());
    }

    /** The SIM's operator, the carrier's app, then the masked number as SimLoginHelper asks for it. */
    private String prefetch(String simOperator, String platform, String appId, String secret) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        server.carriers().addClient(appId, secret, activity.getPackageName());
        // The login's first result is the success string, e.g. "true 139****0002".
        CarrierLogin.login(activity, new LoginInfo(platform, appId, secret), listener());
        String number = await(1);
        // Cleared so the assertions that follow see only their own results.
        results.clear();
        assertTrue(AuthApiProxy.getInstance().registerPlatform(activity, platform, appId, secret, false));
        // Keeps what follows the first space: "true 139****0002" gives "139****0002", returned as
        // "cm_login 139****0002" in the cm case.
        return platform + " " + number.substring(number.indexOf(' ') + 1);
    }

    private void assertLogsIn(String platform) {
        AuthApiTest.Recorder recorder = new AuthApiTest.Recorder();
        AuthApiProxy.getInstance().verify(activity, platform, new Bundle(), recorder);
        // verify must report the request for the platform first, then its success.
        assertEquals("[request " + platform + " 1, success " + platform + "]", awaitRecorder(recorder, 2));
        assertEquals("13900000002", recorder.token.mobile);
    }

    private LoginResultListener listener() {
        return new LoginResultListener() {
            @Override
            public void onResult(boolean success, String key, String number, String msg) {
                // e.g. "true 139****0002" on success, "false [101]" when the key is wrong.
                results.add(success + " " + (success ? number : msg));
            }
        };
    }

    /**
     * Pumps until count results exist, fails after 20 s, and returns the oldest result.
     */
    private String await(int count) {
        long end = System.currentTimeMillis() + 20000;
        while (results.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no result");
            }
            playNetwork();
        }
        return results.get(0);
    }

    /**
     * Same loop over the recorder's calls; the failure message lists the calls seen so far.
     */
    private String awaitRecorder(AuthApiTest.Recorder recorder, int count) {
        long end = System.currentTimeMillis() + 20000;
        while (recorder.calls.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no callback: " + recorder.calls);
            }
            playNetwork();
        }
        return recorder.calls.toString();
    }

    /** The system's part: the mobile network asked for becomes available; queued work runs. */
    private void playNetwork() {
        // Walks a copy, so a callback that unregisters itself inside onAvailable doesn't change
        // the list being iterated.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // A short real pause lets the server and background threads move on between pumps.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
