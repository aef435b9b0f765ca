/*
 * Receives WeChat's result intents and hands them to the "weixin" session: handleIntent passes
 * each intent to that session's IWXAPI with this activity as handler, and onReq and onResp forward
 * to the session's callback.
 */
package accountx;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调专用Activity, 需实现IWXAPIEventHandler接口获取接口调用结果
 */
public class WeixinCallbackActivity extends BaseLoginActivity implements IWXAPIEventHandler {
    private WeixinLoginService handler;

    /**
     * Looks the session up on every intent, and getHandler also re-runs init. Any failure,
     * including a missing session, is printed and the activity finishes.
     */
    private void handleIntent(Intent intent) {
        // The cast assumes the "weixin" key was registered with WeixinLoginService.
        handler = (WeixinLoginService) AuthPlatformRegistry.getInstance(getApplicationContext()).getHandler("weixin");
        try {
            handler.getApi().handleIntent(intent, this);
        } catch (Throwable th) {
            th.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if (handler != null) {
            handler.getCallback().onReq(req);
        }
        // Finishes whether or not a session was found, so the activity closes after each event.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (handler != null) {
            handler.getCallback().onResp(resp);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent before it is handled.
        setIntent(intent);
        handleIntent(intent);
    }

}
