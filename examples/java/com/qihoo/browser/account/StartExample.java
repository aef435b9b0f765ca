package com.qihoo.browser.account;

import accountx.AccountConfig;
import accountx.AddAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.AccountServer;

/**
 * The README's start: plays the host's part under Robolectric, which creates the plug-in's
 * Application from the manifest. It starts the account server stand-in, opens the login sheet
 * (AddAccountActivity) and prints what its first page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AccountApplication application = AccountApplication.getInstance();
        System.out.println("started: " + application.getClass().getName()
                + " (package " + application.getPackageName() + ")");

        AccountServer server = new AccountServer();
        server.addApp("example_app", "example_secret");
        System.setProperty("account.server", server.start(0));
        try {
            // the host's app key and the server's public key, as the host sets them up
            AccountConfig.init("example_app", "example_secret");
            application.getSharedPreferences("qihoo360_accounts_httprsapubkey", Context.MODE_MULTI_PROCESS)
                    .edit().putString("key", server.publicKey()).commit();

            Intent intent = new Intent(application, AddAccountActivity.class)
                    .putExtra("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");
            AddAccountActivity sheet = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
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
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (!TextUtils.isEmpty(text.getText())) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && !TextUtils.isEmpty(text.getHint())) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
