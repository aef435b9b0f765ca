/*
 * Acts as an invisible relay. onCreate stores the "url" extra in a field, copies every launch
 * extra into an intent for AddAccountActivity and starts it for a result using the launch's
 * request code. When that result arrives, handleResult builds a QucWebPageResult from the two
 * codes, the stored url and the Q, T and callbackurl extras. It passes that result to the
 * WebPageManager singleton and then finishes.
 */
package com.qihoo.browser.account;

import accountx.ActivityTransition;
import accountx.AddAccountActivity;
import accountx.BaseLoginActivity;
import accountx.StatusBarHelper;
import accountx.WebPageManager;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.Common;
import com.qihoo.browser.account.api.model.QucWebPageResult;

/**
 * Forwards its launch extras to the login sheet (AddAccountActivity), reports the sheet's result
 * through WebPageManager, then finishes.
 */
public class WebPageStarterActivity extends BaseLoginActivity {

    /**
     * Set in onCreate so that the result sent later carries the url the page was opened with.
     */
    private String url;

    private void handleResult(int requestCode, int resultCode, Intent data) {
        QucWebPageResult result = new QucWebPageResult();
        result.code = 0;
        result.requestCode = requestCode;
        result.resultCode = resultCode;
        result.url = url;
        // With null data, q, t and callbackUrl stay unset; code is always 0, so success or cancel
        // shows only in resultCode.
        if (data != null) {
            result.q = data.getStringExtra("Q");
            result.t = data.getStringExtra("T");
            result.callbackUrl = data.getStringExtra("callbackurl");
        }

        WebPageManager.getInstance().dispatchResult(result);
        finish();
        ActivityTransition.applyTransition(this, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(StatusBarHelper.isImmersive()) {
            StatusBarHelper.applyImmersive(getWindow());
        }

        url = intent.getStringExtra("url");
        // Defaults to -1 when the extra is absent; startActivityForResult delivers
        // onActivityResult only for a code of 0 or more, so with -1 handleResult is not reached
        // that way.
        int requestCode = intent.getIntExtra("request_code", -1);

        Intent forward = new Intent();
        // "from" is put before putExtras, so a "from" extra in the launch intent replaces this
        // value.
        forward.putExtra("from", "WebPageStarter");
        forward.putExtras(intent);
        forward.setClass(this, AddAccountActivity.class);
        startActivityForResult(forward, requestCode);
        ActivityTransition.applyTransition(this, 0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Common.getQdas().onPageEnd(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.getQdas().onPageStart(getClass().getName());
    }
}
