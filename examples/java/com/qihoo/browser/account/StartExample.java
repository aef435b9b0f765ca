/*
 * Runs the account plug-in under Robolectric the way a host would, from the server side to the
 * first page of the login sheet. It starts a local AccountServer with one registered app,
 * publishes the server's address as the account.server system property and its public key in
 * shared preferences, then drives login through an IAccountManager client bound to the plug-in's
 * package. Each activity in the chain is built from the intent the previous one started, as read
 * from the shadows: login starts LoginActivity, which starts AddAccountActivity for a result. The
 * server and the property are removed in finally, so a failing step leaves neither behind in the
 * JVM.
 */
package com.qihoo.browser.account;

import static org.robolectric.Shadows.shadowOf;

import accountx.AddAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.messenger.replugin.ReMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.AccountServer;

/**
 * The README's start: plays the host's part under Robolectric, which creates the plug-in's
 * Application from the manifest. It starts the account server stand-in, calls the account API's
 * login through Messenger as the host does, and prints what the login sheet (AddAccountActivity)
 * that opens shows on its first page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // getInstance works only because the Robolectric runner has already created the
        // Application before the test body runs.
        AccountApplication application = AccountApplication.getInstance();
        System.out.println("started: " + application.getClass().getName()
                + " (package " + application.getPackageName() + ")");

        AccountServer server = new AccountServer();
        // This app id and secret pair is the one passed to initClientAuthKey below.
        server.addApp("example_app", "example_secret");
        // The string that start returns becomes the system property, and finally clears the
        // property again.
        System.setProperty("account.server", server.start(0));
        try {
            // the server's public key, as the host sets it up
            application.getSharedPreferences("qihoo360_accounts_httprsapubkey", Context.MODE_MULTI_PROCESS)
                    .edit().putString("key", server.publicKey()).commit();

            // the host's side: the account manager the plug-in serves under its name
            IAccountManager accounts = new ReMessenger().asClient(application.getPackageName())
                    .of(IAccountManager.class);
            // The key is set up before any other account call, which is the order a host uses.
            accounts.initClientAuthKey("example_app", "example_secret", null);
            // the third-party login ways the host offers, with its app ids
            Bundle weixin = new Bundle();
            // Each platform gets its own Bundle of settings under its own name.
            weixin.putString("app_id", "wx0123456789");
            accounts.addCustomAuthPlatform("weixin", false, weixin);
            Bundle weibo = new Bundle();
            weibo.putString("app_id", "3355");
            weibo.putString("weibo_redirect_url", "https://api.weibo.example/oauth2/default.html");
            accounts.addCustomAuthPlatform("Sina", false, weibo);
            // Printed before login, so this shows the state with no account signed in.
            System.out.println("status: " + accounts.getStatus());
            // What the test goes on to check is the activity this call starts, not the callback.
            accounts.login(1, null, result -> System.out.println("login result: " + result.code));

            // Android starts what the plug-in asked for: LoginActivity, which opens the sheet
            Intent started = shadowOf(application).getNextStartedActivity();
            // If login started nothing, started is null and this line fails with a
            // NullPointerException.
            System.out.println("started: " + started.getComponent().getClassName());
            // setup drives the activity through create, start and resume, which is where it asks
            // for the sheet to be started for a result; the shadow records that request.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
            // The sheet is built from the recorded intent, so it receives whatever extras
            // LoginActivity put into that intent.
            AddAccountActivity sheet = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
            // The fragment's view exists here because setup has already made the activity visible.
            Fragment page = sheet.getCurrentFragment();
            System.out.println("login sheet opened on " + page.getClass().getSimpleName() + ":");
            printTexts(page.getView());
        } finally {
            server.stop();
            System.clearProperty("account.server");
        }
    }

    /** The texts of the shown views, in layout order; an empty input shows its hint. */
    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is hidden or detached. The whole
        // subtree is then skipped, children included.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button are subclasses of TextView, so input fields and buttons are handled
        // here too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // isEmpty treats null and "" the same, so an empty label prints nothing.
            if (!TextUtils.isEmpty(text.getText())) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && !TextUtils.isEmpty(text.getHint())) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Depth-first in child index order, so texts come out in the order they appear in the
        // layout.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
