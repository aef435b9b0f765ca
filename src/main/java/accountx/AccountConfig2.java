/*
 * Keeps a login email, password and mail host URL in static fields, so each setter call replaces
 * the one value shared across the whole process.
 */
package accountx;

import android.content.Context;

public class AccountConfig2 {

    private static String loginEmail;
    private static String password;
    private static String mailHostUrl;

    public static void setMailHostUrl(Context context, String url) {
        mailHostUrl = url;
    }

    public static void setLoginEmail(Context context, String email) {
        loginEmail = email;
    }

    public static void setPassword(Context context, String pwd) {
        password = pwd;
    }

}
