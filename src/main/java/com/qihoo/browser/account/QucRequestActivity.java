/*
 * Runs one account request carried in the launching intent, then finishes once the result has been
 * passed on. onCreate reads a QucReqParams parcel from the "EXTRA_REQ_PARAMS" extra and hands it
 * to handleRequest. handleRequest routes on the method string to an AccountApi2 call, with this
 * activity as the listener. onResult gives the QucRespResult to the UserInfoDispatcher singleton,
 * finishes the activity and applies the transition.
 */
package com.qihoo.browser.account;

import accountx.AccountApi2;
import accountx.ActivityTransition;
import accountx.BaseLoginActivity;
import accountx.StatusBarHelper;
import accountx.UserInfoDispatcher;

import android.os.Bundle;

import com.qihoo.browser.Common;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucRespResult;

public class QucRequestActivity extends BaseLoginActivity implements IQucUserInfoListener {

    /**
     * Three method strings share editUserInfo, and any string not listed falls to default.
     */
    private void handleRequest(QucReqParams params) {
        boolean isHandled = true;
        switch (params.method) {
            case "CommonAccount.getUserCustomInfo":
                AccountApi2.getUserInfo(params, this);
                break;
            case "CommonAccount.modifyUserCustomInfo":
            case "UserIntf.modifyUserName":
            case "UserIntf.modifyNickName":
                AccountApi2.editUserInfo(params, this);
                break;
            case "UserIntf.modifyUserHeadShot":
                AccountApi2.uploadHeadPic(params, this);
                break;
            default:
                isHandled = false;
                break;
        }
        // An unsupported method is still answered through onResult, so the caller gets a result
        // and the activity still finishes; method "X.y", for example, yields a result with method
        // "X.y", code -1 and a fixed message.
        if (!isHandled) {
            QucRespResult result = new QucRespResult();
            result.method = params.method;
            result.code = -1;
            result.message = "Method is not supported";
            onResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(StatusBarHelper.isImmersive()) {
            StatusBarHelper.applyImmersive(getWindow());
        }

        // When the extra is missing there is nothing to run, so the activity finishes without
        // dispatching any result.
        QucReqParams params = getIntent().getParcelableExtra("EXTRA_REQ_PARAMS");
        if (params != null) {
            handleRequest(params);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end here pairs with the page start in onResume, both keyed by the class name.
        Common.getQdas().onPageEnd(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Common.getQdas().onPageStart(getClass().getName());
    }

    @Override
    public void onResult(QucRespResult respResult) {
        UserInfoDispatcher.getInstance().handleResult(respResult);
        finish();
        ActivityTransition.applyTransition(this, 0, 0);
    }
}
