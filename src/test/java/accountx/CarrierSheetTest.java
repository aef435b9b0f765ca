/*
 * Runs the one-tap carrier login through the AddAccountActivity sheet against the carrier and
 * account servers from StandInServer. setUp fills the static AppConfig2 ids and keys and registers
 * the same pairs as carrier clients for this package. simOf then sets the SIM operator and waits
 * for checkSimLogin to report the carrier available, before open builds the activity. Each test
 * reaches the carrier page, as the first page or through the entry on the SMS or password page,
 * checks its licence text and logs in through logInAndFinish. until drives network callbacks and
 * the main looper while results arrive.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.server.AccountServer;

/**
 * One-tap carrier login in the sheet: a SIM of the operator, the server's switch on, the carrier's
 * page with the masked number and its licence, then the SDK stand-in, the account server and
 * VerifyFlow to the sheet's result.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierSheetTest {

    private AccountServer server;
    private Context app;
    private AddAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.carriers().setSubscriber("13900000002");
        app = RuntimeEnvironment.getApplication();
        // AppConfig2 holds these as static fields, so every test sets them again; each id and key
        // matches a client registered below.
        AppConfig2.cmAppId = "cm-app";
        AppConfig2.signKey = "cm-key";
        AppConfig2.ctAppId = "ct-app";
        AppConfig2.secretKey = "ct-secret";
        AppConfig2.cuAppId = "cu-app";
        AppConfig2.secretToken = "cu-secret";
        for (String id : new String[]{"cm-app/cm-key", "ct-app/ct-secret", "cu-app/cu-secret"}) {
            // Each entry splits on the slash, e.g. "cm-app/cm-key" gives app id "cm-app" and key
            // "cm-key".
            server.carriers().addClient(id.split("/")[0], id.split("/")[1], app.getPackageName());
        }
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void chinaMobileAsTheFirstPage() throws Exception {
        simOf("46000");
        // The extras pick the carrier page as the first page and cm_login as its way.
        open(new Intent().putExtra("qihoo_account_first_page", "qihoo_account_umc_login_view")
                .putExtra("qihoo_account_umc_login_way", "cm_login"));
        assertTrue(activity.getCurrentFragment() instanceof CmUmcLoginFragment);
        // The licence line names the operator's own terms, so the wrong carrier page fails here.
        assertTrue(text(AccountResources.IdRes.protocol_content).contains("中国移动认证服务条款"));
        logInAndFinish();
    }

    @Test
    public void chinaTelecomFromTheSmsPage() throws Exception {
        simOf("46003");
        open(new Intent().putExtra("qihoo_account_first_page", "qihoo_account_sms_phone_login_view"));
        tapCarrierEntry();
        assertTrue(activity.getCurrentFragment() instanceof CtLoginFragment);
        assertTrue(text(AccountResources.IdRes.protocol_content).contains("天翼帐号服务条款"));
        logInAndFinish();
    }

    @Test
    public void chinaUnicomFromThePasswordPage() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), app.getPackageName());
        simOf("46001");
        open(new Intent().putExtra("qihoo_account_first_page", "qihoo_account_sms_phone_login_view"));
        // The account-login button leads from the SMS page to the password page; idle runs the
        // fragment change before the type check.
        activity.getCurrentFragment().getView().findViewById(AccountResources.IdRes.account_login_btn).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        tapCarrierEntry();
        assertTrue(activity.getCurrentFragment() instanceof CuLoginFragment);
        assertTrue(text(AccountResources.IdRes.protocol_content).contains("联通统一认证服务条款"));
        logInAndFinish();
    }

    /** The carrier reports the user's cancel (status 2, reaching onNotice) while the loading shows. */
    @Test
    public void aCancelFromTheCarrierTakesTheLoadingAway() throws Exception {
        simOf("46000");
        open(new Intent().putExtra("qihoo_account_first_page", "qihoo_account_umc_login_view")
                .putExtra("qihoo_account_umc_login_way", "cm_login"));
        Fragment page = activity.getCurrentFragment();
        ((CheckBox) page.getView().findViewById(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        page.getView().findViewById(AccountResources.IdRes.login_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ((UmcLoginFragment) page).simLoginTask.onNotice("cm_login");
        assertFalse(loading.isShowing());
    }

    /** The SIM's operator, then the check the account API runs when the host adds the carrier. */
    private void simOf(String operator) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        // Holds the callback's availability; until gets null while the list is empty, and
        // assertTrue needs the value to be true.
        final ArrayList<Boolean> result = new ArrayList<>();
        SimLoginHelper.checkSimLogin(app, new AuthCallback() {
            @Override
            public void onAuthResult(boolean available, LoginInfo info, String message) {
                result.add(available);
            }
        });
        assertTrue(until(() -> result.isEmpty() ? null : result.get(0)));
    }

    private void open(Intent intent) {
        // An explicit target class; setup then takes the activity through create, start and
        // resume.
        intent.setClass(app, AddAccountActivity.class);
        activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
    }

    private void tapCarrierEntry() {
        ViewGroup entries = activity.getCurrentFragment().getView().findViewById(AccountResources.IdRes.auth_login_input_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            TextView title = entry.findViewById(AccountResources.IdRes.auth_login_text);
            // Only a visible entry whose title is exactly the one-tap text counts; hidden entries
            // are passed over.
            if (entry.getVisibility() == View.VISIBLE && title.getText().toString().equals("本机号码一键登录")) {
                entry.performClick();
                idle();
                return;
            }
        }
        fail("no carrier entry");
    }

    /** The masked number is shown; agree, log in, and the sheet hands back the profile. */
    private void logInAndFinish() throws Exception {
        assertEquals("139****0002", text(R.id.qihoo_accounts_umc_phone_number));
        Fragment page = activity.getCurrentFragment();
        ((CheckBox) page.getView().findViewById(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        page.getView().findViewById(AccountResources.IdRes.login_btn).performClick();
        // Waits for the sheet to finish; the result intent then carries the profile under "data".
        until(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        // The mobile is the subscriber number from setUp, and qid and qToken have to come back
        // filled.
        assertEquals("13900000002", profile.mobile);
        assertFalse(profile.qid.isEmpty());
        assertFalse(profile.qToken.isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, as the mobile network asked for comes up and queued work runs. */
    private <T> T until(Callable<T> value) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        T result;
        // value is called before any pumping, so a result that is already there returns at once.
        while ((result = value.call()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing came");
            }
            // Walks a copy of the registered callbacks and tells each one that the active network
            // is available.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            idle();
            // A real 5 ms pause lets background work move on between passes; after 20 s the test
            // fails.
            Thread.sleep(5);
        }
        return result;
    }
}
