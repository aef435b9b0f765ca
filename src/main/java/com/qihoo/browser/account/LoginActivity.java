/*
 * An activity with no page of its own. onCreate forwards its extras to AddAccountActivity, adding
 * first-page extras for login types 6, 7 and 8, and waits for the result. onActivityResult turns
 * that result into a LoginResult, stores any profile, dispatches the result and finishes.
 * ActivityTransition is applied at both the start and the finish.
 */
package com.qihoo.browser.account;

import accountx.AccountDispatcher;
import accountx.AccountSnapshot;
import accountx.AccountStorage;
import accountx.ActivityTransition;
import accountx.AddAccountActivity;
import accountx.BaseLoginActivity;
import accountx.UserProfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.account.api.model.LoginResult;

/**
 * Started by the account API for a login: opens the login sheet on the page of the login type
 * (EXTRA_LOGIN_TYPE) with the host's extras, saves the profile the sheet hands back and passes the
 * LoginResult to the login listeners. A sheet closed without a profile reports a cancel.
 */
public class LoginActivity extends BaseLoginActivity {

    /**
     * The only request code this activity uses; results carrying any other code are ignored.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, AddAccountActivity.class);
        // All caller extras, EXTRA_LOGIN_TYPE included, are passed on to the sheet.
        intent.putExtras(getIntent());
        // The carrier one-tap types open their carrier's page; the others the SMS page.
        String carrier = null;
        // A missing extra reads as 0 and falls to default. For example, type 7 picks cu_login,
        // while type 2 adds no first-page extras.
        switch (getIntent().getIntExtra("EXTRA_LOGIN_TYPE", 0)) {
            case 6:
                carrier = "cm_login";
                break;
            case 7:
                carrier = "cu_login";
                break;
            case 8:
                carrier = "ct_login";
                break;
            default:
                break;
        }
        if (carrier != null) {
            intent.putExtra("qihoo_account_first_page", "qihoo_account_umc_login_view");
            intent.putExtra("qihoo_account_umc_login_way", carrier);
        }
        startActivityForResult(intent, REQUEST_LOGIN);
        ActivityTransition.applyTransition(this, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // A result without an Intent or without a "data" extra is treated as having no profile.
        UserProfile profile = data == null ? null : (UserProfile) data.getSerializableExtra("data");
        LoginResult result = new LoginResult();
        // Both checks are needed: RESULT_OK without a profile still counts as a cancel, and so
        // does a profile with any other result code.
        if (resultCode == Activity.RESULT_OK && profile != null) {
            // The profile is stored before the login listeners hear of it.
            AccountStorage.saveProfile(getApplicationContext(), profile);
            result.code = 0;
            result.info = new AccountSnapshot(profile).toAccountInfo();
        } else {
            // Every non-success ends here with -1 and a fixed cancel message, whatever the sheet's
            // reason was.
            result.code = -1;
            result.message = "用户取消登录";
        }
        AccountDispatcher.getInstance().dispatchLoginResult(result);
        // Finishes after every result with request code 1, success or not, so the activity lasts
        // for exactly one login.
        finish();
        ActivityTransition.applyTransition(this, 0, 0);
    }
}
