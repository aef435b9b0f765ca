/*
 * Supplies a third-party login with a single code value. addExtraParams copies a non-empty "code"
 * entry into a fresh map and drops every other entry of params, and getErrorCode reports 1004.
 */
package accountx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeRequest extends ThirdPartyLogin
{

    public CodeRequest(Context context, Bundle params, LoginCallback3 callback)
    {
        super(context, params, callback);
    }

    @Override
    protected int getErrorCode()
    {
        return 1004;
    }

    @Override
    protected Map<String, String> addExtraParams(Map<String, String> params)
    {
        Map<String, String> extraParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(params.get("code"))) {
            extraParams.put("code", params.get("code"));
        }
        return extraParams;
    }

}
