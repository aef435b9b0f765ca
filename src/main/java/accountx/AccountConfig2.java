package accountx;

import android.content.Context;

/**
 * Process-wide static values. The Context parameters are unused, and each setter overwrites the
 * previous value.
 */
public class AccountConfig2 {

    private static String clientId;
    private static String clientSecret;
    private static String serviceName;

    public static void setServiceName(Context mContext, String name) {
        serviceName = name;
    }

    public static void setClientId(Context mContext, String id) {
        clientId = id;
    }

    public static void setClientSecret(Context mContext, String secret) {
        clientSecret = secret;
    }

}
