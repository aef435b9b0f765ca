/*
 * Sends show and click events only for the three operator login types, tagging each event with its
 * operator.
 */
package accountx;

import com.qihoo.browser.Common;

import java.util.HashMap;

public class LoginStats {
    public static void reportLoginShow(String name) {
        HashMap<String, String> extra = new HashMap<>(1);

        String operator;
        // A switch on a null String throws NullPointerException.
        switch (name) {
            case "cm_login":
                operator = "yidong";
                break;
            case "cu_login":
                operator = "liantong";
                break;
            case "ct_login":
                operator = "dianxin";
                break;
            // Names such as "sms_login" or "weixin" return here, so nothing is reported for them.
            default:
                return;
        }

        extra.put("yunyingshang", operator);
        Common.getQdas().report("yjdl_login_show", extra);
    }

    public static void reportLoginClick(String name) {
        HashMap<String, String> extra = new HashMap<>(1);

        String operator;
        switch (name) {
            case "cm_login":
                operator = "yidong";
                break;
            case "cu_login":
                operator = "liantong";
                break;
            case "ct_login":
                operator = "dianxin";
                break;
            default:
                return;
        }

        extra.put("yunyingshang", operator);
        Common.getQdas().report("yjdl_login_clk", extra);
    }
}
