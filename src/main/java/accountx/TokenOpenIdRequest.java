/*
 * Supplies a third-party login with an access token and an open id. addExtraParams copies
 * "access_token" and "openid" into a fresh map, each only when non-empty, so the map is empty when
 * both are missing. getErrorCode reports 1005.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenOpenIdRequest extends ThirdPartyLogin
{

    public TokenOpenIdRequest(Context context, Bundle params, LoginCallback3 callback)
    {
        super(context, params, callback);
    }

    @Override
    protected int getErrorCode()
    {
        return 1005;
    }

    @Override
    protected Map<String, String> addExtraParams(Map<String, String> params)
    {
        Map<String, String> extraParams = new HashMap<String, String>();
        String token = params.get("access_token");
        if (!TextUtils.isEmpty(token)) {
            extraParams.put("access_token", token);
        }
        String openid = params.get("openid");
        if (!TextUtils.isEmpty(openid)) {
            extraParams.put("openid", openid);
        }
        return extraParams;
    }

}
