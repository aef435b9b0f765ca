/*
 * Supplies a third-party login with an access token and a uid. addExtraParams copies the non-empty
 * "access_token" and "uid" values into a fresh map, and getErrorCode reports 1006.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenUidRequest extends ThirdPartyLogin
{

    public TokenUidRequest(Context context, Bundle params, LoginCallback3 callback)
    {
        super(context, params, callback);
    }

    @Override
    protected int getErrorCode()
    {
        return 1006;
    }

    @Override
    protected Map<String, String> addExtraParams(Map<String, String> params)
    {
        Map<String, String> extraParams = new HashMap<String, String>();
        String token = params.get("access_token");
        if (!TextUtils.isEmpty(token)) {
            extraParams.put("access_token", token);
        }
        String openid = params.get("uid");
        if (!TextUtils.isEmpty(openid)) {
            // The uid value is sent under the "openid" key, so the outgoing map has the same keys
            // as TokenOpenIdRequest's.
            extraParams.put("openid", openid);
        }
        return extraParams;
    }

}
